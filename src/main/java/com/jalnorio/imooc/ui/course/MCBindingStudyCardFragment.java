/*
 * Binds a study card in two server round trips. A save tap, after a network check, reads the
 * trimmed card number and password and sends a "BindCardAttes" query; the first result fills a
 * confirm dialog describing the card. Confirming sends "BindCard" with the values captured in
 * card_Strnum and pwd_Strnum at query time, not the fields' text at confirm time. It then
 * dismisses the dialog and, on success, empties both fields. Views are wired in onActivityCreated,
 * and a bundle given to the constructor prefills the two fields.
 */
package com.jalnorio.imooc.ui.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalnorio.imooc.logic.model.MCBindCardAttesModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.utils.LoadingDialogUtil;
import com.zaldevo.imooc.ui.base.BaseV4Fragment;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

public class MCBindingStudyCardFragment extends BaseV4Fragment  implements
														View.OnClickListener {
	private EditText card_num, pwd_num;
	private MCCommonService service;
	private Button clear_bnt, save_bnt;
	private ConfirmDialog warningDialog;
	private DialogFactory dialogFactory = new DialogFactory();
	private Handler mHandler = new Handler();
	MCBindCardAttesModel bindInfoModel;
	Bundle bundle;
	String card_Strnum,pwd_Strnum;
	public MCBindingStudyCardFragment() {
	}
	/**
	 * The bundle is kept in a field rather than as fragment arguments, so an instance rebuilt
	 * through the no-argument constructor has a null bundle and initView empties the fields
	 * instead of prefilling them.
	 */
	public MCBindingStudyCardFragment(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.credit_card_act_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * Views are found through getActivity(), not the inflated view, so this needs the fragment's
	 * layout already attached to the activity, as it is by the time onActivityCreated calls it.
	 */
	private void initView() {
		card_num = (EditText) getActivity().findViewById(R.id.card_num);
		pwd_num = (EditText) getActivity().findViewById(R.id.pwd_num);
		service = new MCCommonService();
		clear_bnt = (Button) getActivity().findViewById(R.id.clear_bnt);
		save_bnt = (Button) getActivity().findViewById(R.id.save_bnt);
		clear_bnt.setOnClickListener(this);
		save_bnt.setOnClickListener(this);
		if(bundle != null){
			// Prefilling goes through the handler, so the bundle values are written on a later
			// pass of the main looper rather than inside this call.
			handler.sendEmptyMessage(1);
		}else{
			card_num.setText("");
			pwd_num.setText("");
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 copies the "card_code" and "card_pwd" entries into the two fields; the
			// password is masked in the log while the card code is logged in full.
			if(msg.what == 1){
				card_num.setText(bundle.getString("card_code"));
				pwd_num.setText(bundle.getString("card_pwd"));
				Logger.debug("MCBindingStudyCardFragment", "MCBindingStudyCardFragment card_code = " + bundle.getString("card_code"));
				Logger.debug("MCBindingStudyCardFragment", "MCBindingStudyCardFragment card_pwd = ***");
			}
		}
	};
	/**
	 * @Description:(绑定学习卡)
	 */
	private void bindEvent() {
		card_Strnum = card_num.getText().toString().trim();
		pwd_Strnum = pwd_num.getText().toString().trim();
		// Both trimmed values must be non-empty; otherwise only a toast is shown and no request is
		// made.
		if (!TextUtils.isEmpty(card_Strnum) && !TextUtils.isEmpty(pwd_Strnum)) {
			LoadingDialogUtil.getInstance().showLoading(getActivity(), "");
			service.YiaiBindCardAttes(getActivity(),
					"BindCardAttes", card_Strnum, pwd_Strnum,new AnalyzeCallback() {
						
						@Override
						public void OnAnalyzeBackBlock(MCServiceResult mcResult, List analyzeResultList) {
							LoadingDialogUtil.getInstance().dismissLoading();
							// Error code 1 is the only case that builds the confirm dialog; any
							// other code shows the server's result description.
							switch (mcResult.getErrorcode()) {
							case 1:
								bindInfoModel = (MCBindCardAttesModel) analyzeResultList.get(0);
								int score = 0;
								if(bindInfoModel != null && bindInfoModel.getCommonScore() != null){
									// commonScore arrives as a string; for "5" the score becomes 5
									// and the branch below builds the credits message with 5 in
									// it.
									score = Integer.parseInt(bindInfoModel.getCommonScore());
								}
								
								String msg = null;
								if(bindInfoModel != null && score > 0){
									msg = bindInfoModel.getCardCode() + "将绑定至您的账户，本卡包含：学分" + score + "分 可用于申请国家一类、远程二类学分";
								}else{
									if(bindInfoModel != null && bindInfoModel.getCardType().equals("")){
										msg = bindInfoModel.getCardCode() + "将绑定至您的账户，本卡包含：";
									}else if(bindInfoModel != null && bindInfoModel.getCardType().equals("")){
										msg = bindInfoModel.getCardCode() + "将绑定至您的账户，本卡可以让您进入"+bindInfoModel.getCardClassName()+"，其中包含：";
									}else if(bindInfoModel != null && bindInfoModel.getCardType().equals("") && bindInfoModel.getCardSum() != null){
										msg = bindInfoModel.getCardCode() + "将绑定至您的账户，本卡面值" + bindInfoModel.getCardSum() + "";
									}
									if(bindInfoModel != null && !bindInfoModel.getCardType().equals("")){
										if(!TextUtils.isEmpty(bindInfoModel.getCardCmeScore1())){
										   msg += "\n国家一类学分" + bindInfoModel.getCardCmeScore1() + "";
										}
										if(!TextUtils.isEmpty(bindInfoModel.getCardCmeScore2())){
										   msg += "\n远程二类学分" + bindInfoModel.getCardCmeScore2() + "";
										}
									}
								}
								/**
								 * Dialog的调用
								 */
								warningDialog = new ConfirmDialog("",msg,  R.layout.okcancel_dialog1);
								warningDialog.show(
										dialogFactory.getFragmentManager(getActivity()), "");
								// setCancelable(false) keeps back presses and outside taps from
								// dismissing the dialog.
								warningDialog.setCancelable(false);
								// The confirm listener is attached 200 ms after show() through
								// mHandler, so it is only in place once that delay has passed.
								mHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										warningDialog.setOnConfirmListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												if(NetworkManager.isNetworkAvailable(getActivity())){
													// The network is checked again at confirm time;
													// without it the dialog stays open and a toast is
													// shown.
													confirmBindCard(warningDialog,card_Strnum,pwd_Strnum);
												}else{
													ToastUtil.show(getActivity(), "");
												}
											}
										});
									}
								}, 200);
								break;
							default:
								ToastUtil.show(getActivity(), mcResult.getResultDesc());
								break;
							}
						}
					});
		} else {
			ToastUtil.show(getActivity(), "");
		}
	}

	/**
	 * @Description:(对话框确认绑定学习卡接口)
	 */
	private void confirmBindCard(final ConfirmDialog commonDialog,String card_code,String card_pwd) {
		service.YiaiBindCardAttes(getActivity(),
				"BindCard", card_code, card_pwd, new AnalyzeCallback() {
					
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult mcResult, List analyzeResultList) {
						// The dialog is dismissed whatever the outcome; on error code 1 both input
						// fields are emptied, otherwise the server's description is shown.
						commonDialog.dismiss();
						if(mcResult.getErrorcode()==1){
							card_num.setText("");
							pwd_num.setText("");
							ToastUtil.show(getActivity(), "");
						}else{
							ToastUtil.show(getActivity(), mcResult.getResultDesc());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clear_bnt:
			card_num.setText("");
			pwd_num.setText("");
			break;
		case R.id.save_bnt:
				if(NetworkManager.isNetworkAvailable(getActivity())){
					bindEvent();
				}else{
					ToastUtil.show(getActivity(), "");
				}
			break;
		}
	}
}
