/*
 * Account screen: a pull-to-refresh list whose header holds three radio buttons, each showing one
 * of three tab fragments in the fl_main container through the fragment manager that holds this
 * fragment. onCreateView sets up mListView, and onActivityCreated then runs initView, so the
 * header and adapter attach to a list that already exists. Pulling the header resets the page to 1
 * and pulling the footer advances it. Both then call requestData, which asks the account service
 * for that page and posts message 2 to mHandler two seconds later; that message reloads the
 * adapter and every added tab and ends the refresh indicators. OnAnalyzeBackBlock switches the
 * list between content and network-error states and steps the page back on a network failure.
 */
package com.jalnorio.imooc.ui.course;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.ui.adapter.MCMyAccountListAdapter;
import com.jalnorio.yiai.R;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.ui.base.BaseV4Fragment;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户
 */
public class MCMyAccountFragment2 extends BaseV4Fragment implements RadioGroup.OnCheckedChangeListener, AnalyzeCallback, MCPullToRefreshView.OnFooterRefreshListener, MCPullToRefreshView.OnHeaderRefreshListener{
    private RadioGroup radio_group;
    private RadioButton get_credit;
    private RadioButton credit_card_balance;
    private RadioButton prepaid_card_balance;
    private MCGetCreadFragement getCreadFragement;//获得学分
    private MCCreditCardBalanceFragement1 creditCardBalanceFragment;//我的消费记录
    private MCPrePaidCardBalanceFragment prePaidCardBalanceFragment;//我的充值记录
    private FrameLayout fl_main;
    /**
     * Last tab chosen in onCheckedChanged, paired with radioButton, and kept between calls.
     */
    Fragment selectedFragment; 
    private FragmentManager mFragmentManager;
    private List<Fragment> fragmentList;
    private View view;
    RadioButton radioButton;
	/**
	 * Built with the handler given to the second constructor; with the no-arg constructor that
	 * handler stays null.
	 */
	public MCMyAccountListAdapter accountListAdapter;
    public MCPullToRefreshView mListView;
    /**
     * One-based page number: the header pull resets it to 1, the footer pull raises it, and a
     * network failure lowers it again.
     */
    public int mCurrentPage = 1;
    Handler handler;
    public MCMyAccountFragment2(){
    }
    public MCMyAccountFragment2(Handler handler){
    	this.handler = handler;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.my_account_layout2, null);
        mListView = (MCPullToRefreshView) view.findViewById(R.id.mListView);
        // This fragment is both the header and the footer listener, so either pull ends in
        // requestData.
        mListView.setOnHeaderRefreshListener(this);  
        mListView.setOnFooterRefreshListener(this); 
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs mListView from onCreateView and the activity's views, so it runs here and
        // not earlier.
        initView();
    }

    @Override
    public void onDestroyView() {
        // The tabs live in the activity's manager: they leave with this screen, so that the next
        // initView does not add a second set beside them.
        if (isRemoving() && fragmentList != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (Fragment tab : fragmentList) {
                if (tab.isAdded()) {
                    transaction.remove(tab);
                }
            }
            transaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    private void initView() {
        // Tabs go into the manager that holds this fragment, not into a child manager, which is
        // why onDestroyView removes them itself.
        mFragmentManager = getFragmentManager();
        accountListAdapter = new MCMyAccountListAdapter(getActivity(),handler);
		view = LayoutInflater.from(getActivity()).inflate(R.layout.my_account_head_layout, null);
            radio_group = (RadioGroup) view.findViewById(R.id.radio_group);
            get_credit = (RadioButton) view.findViewById(R.id.get_credit);
            credit_card_balance = (RadioButton) view.findViewById(R.id.credit_card_balance);
            prepaid_card_balance = (RadioButton) view.findViewById(R.id.prepaid_card_balance);
            fl_main = (FrameLayout) getActivity().findViewById(R.id.fl_main);
            // Every call builds a fresh list and three new tab instances; switchFragment only
            // hides or shows fragments held in this list.
            fragmentList = new ArrayList<Fragment>();
            getCreadFragement = new MCGetCreadFragement();
            creditCardBalanceFragment = new MCCreditCardBalanceFragement1();
            prePaidCardBalanceFragment = new MCPrePaidCardBalanceFragment();
            fragmentList.add(getCreadFragement);
            fragmentList.add(creditCardBalanceFragment);
            fragmentList.add(prePaidCardBalanceFragment);
            //初始化fragment
            switchFragment(getCreadFragement, get_credit);
            radio_group.setOnCheckedChangeListener(this);
             mListView.addHeaderView(view);//列表头
        
        mListView.setDataAdapter(accountListAdapter);
	}
	/***
	 * 切换fragment
	 * 
	 * @param fragment
	 * @param button
	 */
	private void switchFragment(Fragment fragment, RadioButton button) {
		// Button styling is updated before the transaction, whatever its outcome.
		changeLayoutColor(button);
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Every visible tab is hidden, the target included, and the show below reveals the target
		// again in the same transaction. For example, moving from credit to consumption hides
		// credit and then adds or shows consumption.
		for (int i = 0; i < fragmentList.size(); i++) {
			if (!fragmentList.get(i).isHidden()) {
				transaction.hide(fragmentList.get(i));
			}
		}
		// The first selection adds the tab to fl_main, and later ones only show it, so each tab
		// keeps its state between switches.
		if (!fragment.isAdded()) {
			// commit() is not allowed once the host has saved its state, unlike the
			// commitAllowingStateLoss used in onDestroyView.
			transaction.add(R.id.fl_main, fragment).show(fragment).commit();
		} else {
			transaction.show(fragment).commit();
		}
	}

	/**
	 * 改变选中按钮的文字颜色和下划线
	 * 
	 * @param button
	 *            选中的按钮
	 */
	private void changeLayoutColor(RadioButton button) {
		// All three buttons are reset to black with no drawables, and then the chosen one gets the
		// theme colour and, in the bottom slot, the underline drawable.
		int colorRed = getResources().getColor(R.color.theme_color);
		int colorBlack = getActivity().getResources().getColor(R.color.black);
		Drawable drawable = getResources().getDrawable(R.drawable.radio_blow_line);
		get_credit.setTextColor(colorBlack);
		get_credit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		credit_card_balance.setTextColor(colorBlack);
		credit_card_balance.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		prepaid_card_balance.setTextColor(colorBlack);
		prepaid_card_balance.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		button.setTextColor(colorRed);
		button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
	}

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case reuses the tab built in initView; a new instance is made only when that field
        // is still null.
        switch (checkedId) {
            case R.id.get_credit://获取学分
                if(getCreadFragement == null){
                    selectedFragment = new MCGetCreadFragement();
                }else{
                    selectedFragment = getCreadFragement;
                }
                radioButton = get_credit;
                break;
            case R.id.credit_card_balance://消费记录
                if(creditCardBalanceFragment == null){
                    selectedFragment = new MCCreditCardBalanceFragement1();
                }else{
                    selectedFragment = creditCardBalanceFragment;
                }
                radioButton = credit_card_balance;
                break;
            case R.id.prepaid_card_balance://预付卡
                if(prePaidCardBalanceFragment == null){
                    selectedFragment = new MCPrePaidCardBalanceFragment();
                }else{
                    selectedFragment = prePaidCardBalanceFragment;
                }
                radioButton = prepaid_card_balance;
                break;
        }
        // An id outside the three cases leaves selectedFragment and radioButton at their previous values.
        switchFragment(selectedFragment, radioButton);
    }
	/**
	 * what 1 shows a bind prompt and expects msg.obj to be a String. what 2 reloads the adapter
	 * and each of the three tabs already added, then ends both refresh indicators. what 3 marks a
	 * network failure and ends them.
	 */
	public Handler mHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The cast fails unless the sender put a String in obj.
					String tip = (String) msg.obj;
					ToastUtil.show(getActivity(), "请先去绑定"+tip);
					break;
				case 2:
					// The adapter is null until initView has run.
					if(accountListAdapter != null){
						accountListAdapter.purChaseRequestData();
						accountListAdapter.conSumeRequestData();
					}
					// A tab that has never been selected has not been added, so its requestData is
					// skipped.
					if(getCreadFragement != null && getCreadFragement.isAdded())
						getCreadFragement.requestData();
					if(creditCardBalanceFragment != null && creditCardBalanceFragment.isAdded())
						creditCardBalanceFragment.requestData();
					if(prePaidCardBalanceFragment != null && prePaidCardBalanceFragment.isAdded())
						prePaidCardBalanceFragment.requestData();
					// Both indicators end here, whichever pull started the request.
					mListView.onHeaderRefreshComplete();
					mListView.onFooterRefreshComplete();
					break;
				case 3:
					mListView.showNetworkError();
					mListView.onHeaderRefreshComplete();
					mListView.onFooterRefreshComplete();
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onFooterRefresh(MCPullToRefreshView view) {
		// The page is raised before the request. If a network failure follows, OnAnalyzeBackBlock
		// takes it back; for example, 3 becomes 4 and then returns to 3.
		mCurrentPage++;
		requestData(); 
	}

	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		mCurrentPage = 1;
		requestData(); 
	}
	private void requestData() {
		MCCommonService service = new MCCommonService();
		service.GetUserAccountInfo("MCPrePaidCardBalanceFragment", ServerUrls.getInstance().myAccountInfoUrl, mCurrentPage, getActivity(), this);
		// Message 2 is posted two seconds after every request, whatever the service returns, and
		// it is the only place where a successful refresh ends the indicators.
		mHandler.sendEmptyMessageDelayed(2, 2000);
	}
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
		// Success shows the content. A network failure steps the page back and shows the error.
		// Any other result code leaves the list as it is.
		if(result.getResultCode()==MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS)
		{
			mListView.showContent();
		}
		else if(result.getResultCode()==MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE)
		{
			// The guard keeps the page at 1 or above; a failed header refresh stays on page 1.
			if (mCurrentPage > 1) {
				mCurrentPage--;
			}
			mListView.showNetworkError();
		}
	}
}
