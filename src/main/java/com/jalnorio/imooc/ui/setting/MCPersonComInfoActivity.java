/*
 * Collects and submits a user's profile: name, gender, ID and IC card numbers, profession,
 * specialty, detailed address, region, work unit, department and education. initView fills the
 * fields from a model passed in the launching intent and picks an avatar source. Taps open
 * pickers: each one loads its list through MCCommonService and shows a SelectAddressDialog. Every
 * dialog reports back through setAreaString, which tells them apart by title text and stores the
 * chosen codes in fields. savePersonInfo reads those codes and the edit texts, stops at the first
 * empty required value, and posts the rest. A region must be chosen before the work-unit list can
 * load, because that list is queried by district code.
 */
package com.jalnorio.imooc.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.common.util.BitmapUtil;
import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.common.MCCommoContants;
import com.jalnorio.imooc.logic.model.MCGetPersonInfoModel;
import com.jalnorio.imooc.logic.model.MCPersonInfoKeShiModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.logic.service_.WebtrnUserInfoService;
import com.jalnorio.imooc.ui.course.MCItemListActivity;
import com.jalnorio.imooc.ui.index.MCInitInformation;
import com.jalnorio.imooc.ui.view.LimitInputTextWatcher;
import com.jalnorio.imooc.ui.wheelview.SelectAddressDialog;
import com.jalnorio.imooc.ui.wheelview.SelectAddressInterface;
import com.jalnorio.yiai.R;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.preference.PreferenceHelper;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.UserInfoApi;
import com.zaldevo.imooc.logic.service.UserInfoApiImpl;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.LoadingDialogUtil;
import com.zaldevo.imooc.logic.utils.BitmapUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passed as the SelectAddressInterface to every picker dialog, so all picker choices arrive back
 * in setAreaString on this instance.
 */
public class MCPersonComInfoActivity extends MCBaseActivity implements View.OnClickListener, SelectAddressInterface, AnalyzeCallback {
	private RelativeLayout Rela_hand;
	private EditText personname_edit;
	private EditText phone_edit;
	private EditText idcard_edit;
	private EditText iccard_edit;
	private CircleImageView avatarImage;
	private EditText detail_addr_edit;
	private EditText specialty_edit;
	private RadioGroup gender_readioGrop;
	private RadioButton gender_boy;
	private RadioButton gender_girl;
	private Button save_personinfo_bnt; // 保存按钮
	private TextView area_content;
	public SelectAddressDialog selectAddressDialog;
	private TextView keshi_edit;
	private TextView profess_edit;
	public SelectAddressDialog keShiselectAddressDialog;
	private TextView xueli_content;
	SelectAddressDialog xueLiselectAddressDialog;
	SelectAddressDialog professselectAddressDialog;
	private TextView work_unit_edit;
	public SelectAddressDialog workUnitselectAddressDialog;

	/**
	 * These titles do two jobs: they are shown as dialog titles and they are the keys
	 * setAreaString compares against to route a result, so changing one text changes both.
	 */
	public static String areaTitle = "请选择所在地区";
	public static String workeTitle = "请选择工作单位";
	public static String keShiTitle = "请选择科室";
	public static String professTitle = "请选择职业";
	public static String xueliTitle = "请选择学历";
	/**
	 * Gender codes compared against the loaded model's gender and sent to the server as sexComm.
	 */
	public static String SEX_BOY = "1";
	public static String SEX_GIRL = "0";
	private BaseTitleView baseTitleView;

	// 学历数据源
	String[] xueLisData = null;
	// 职业数据源
	String[] professData = null;
	// 工作单位数据源
	String[] workUnitData = null;

	private MCGetPersonInfoModel getPersonInfoModel;
	private UserInfoApi userInfoService;
	private String orientation = null;
	private Context context;
	private String userLocalAvatar;
	private Dialog dialog = null;
	private DialogFactory dialogFactory = new DialogFactory();

	private MCCommonService service;

	/**
	 * Region codes as first loaded from the model; setAreaString compares a newly picked region
	 * against them to decide whether the chosen work unit must be cleared.
	 */
	String proviceCodeTemp;
	String cityCodeTemp;
	String districtCodeTemp;

	/**
	 * Current region codes; sent on save, and districtCode is the key used to query the work-unit
	 * list.
	 */
	String proviceCode;
	String cityCode;
	String districtCode;

	/**
	 * Filled from the two-level department picker; savePersonInfo prefers keShiId and falls back
	 * to keShiPId when it is empty.
	 */
	String keShiPId;
	String keShiId;
	String workCode;
	/**
	 * Stays null until a gender is loaded or tapped; save refuses to proceed while it is empty.
	 */
	public String sexComm;
	String careerId;
	private ConfirmDialog exitDialog;
	private ConfirmDialog listDialog;
	private Bitmap newHandPhoto;
	private ConfirmDialog loadingDialog;

	/**
	 * When the screen was reached from the login or welcome screen, back shows the exit dialog and
	 * returns false; otherwise it finishes and reports the key as handled. Other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean use = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("MCNewLoginActivity".equals(orientation)) {// 新的登录页点击返回键时退出程序
				createCommonDialog(null, R.layout.normal_exit_dialog);
			}else if("WelcomeActivity".equals(orientation)){
				createCommonDialog(null, R.layout.normal_exit_dialog);
			}else {
				this.finish();
				use = true;
			}
		}else{
			use = super.onKeyUp(keyCode,event);
		}
		return use;
	}

	/**
	 * Shows an exit dialog with the given layout whose confirm button logs the user out of the app
	 * and dismisses it.
	 */
	public void createCommonDialog(String message, int layoutId) {
		// Each call builds a new dialog and replaces the field, so the delayed runnable below
		// attaches its listener to the latest instance.
		exitDialog = new ConfirmDialog("", "", layoutId);

		ConfirmDialog.showDialog(this, exitDialog, "");

		// The confirm listener is attached 200 ms after showDialog, on the main-thread handler,
		// not at construction time.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				exitDialog.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MCCommoContants.loginOutApp(MCPersonComInfoActivity.this, MCPersonComInfoActivity.this);
						exitDialog.dismiss();
					}				
				});
			}	
		}, 200);
	}

	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks every view up with findViewById.
		setContentView(R.layout.persion_complete_info_layout);
		initView();
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		baseTitleView = (BaseTitleView) findViewById(R.id.rl_titile);
		userInfoService = new UserInfoApiImpl(); 
		// This value selects both the back-button behaviour and the screen opened after a
		// successful save.
		orientation = getIntent().getStringExtra("orientation"); // 获得跳转到完善个人信息界面的来源
		// May be null; in that case every field starts empty and all picker codes stay null.
		getPersonInfoModel = (MCGetPersonInfoModel) getIntent().getSerializableExtra("getPersonInfoModel");
		Rela_hand = (RelativeLayout) findViewById(R.id.relative_hand);
		avatarImage = (CircleImageView) findViewById(R.id.hand_image);
		personname_edit = (EditText) findViewById(R.id.personname_edit);
		gender_readioGrop = (RadioGroup) findViewById(R.id.gender_readioGrop);
		gender_boy = (RadioButton) findViewById(R.id.gender_boy);
		gender_girl = (RadioButton) findViewById(R.id.gender_girl);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		profess_edit = (TextView) findViewById(R.id.profess_edit);
		specialty_edit = (EditText) findViewById(R.id.specialty_edit);
		area_content = (TextView) findViewById(R.id.area_content);
		save_personinfo_bnt = (Button) findViewById(R.id.save_personinfo_bnt);
		xueli_content = (TextView) findViewById(R.id.xueli_content);
		keshi_edit = (TextView) findViewById(R.id.keshi_edit);
		work_unit_edit = (TextView) findViewById(R.id.work_unit_edit);

		idcard_edit = (EditText) findViewById(R.id.idcard_edit);
		iccard_edit = (EditText) findViewById(R.id.iccard_edit);
		detail_addr_edit = (EditText) findViewById(R.id.detail_addr_edit);

		service = new MCCommonService();
		Rela_hand.setOnClickListener(this);
		area_content.setOnClickListener(this);
		keshi_edit.setOnClickListener(this);
		profess_edit.setOnClickListener(this);
		xueli_content.setOnClickListener(this);
		work_unit_edit.setOnClickListener(this);
		save_personinfo_bnt.setOnClickListener(this);
		personname_edit.addTextChangedListener(new LimitInputTextWatcher(personname_edit));

        // The title-bar back arrow repeats the onKeyUp rule: exit dialog when coming from login or
        // welcome, plain finish otherwise.
        baseTitleView.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("MCNewLoginActivity".equals(orientation)) {// 新的登录页点击返回键时退出程序
                    createCommonDialog(null, R.layout.normal_exit_dialog);
                }else if("WelcomeActivity".equals(orientation)){
                    createCommonDialog(null, R.layout.normal_exit_dialog);
                }else {
                    finish();
                }
            }
        });

		// Registered before the pre-fill below, so setChecked(true) there also runs this listener
		// and sets sexComm to the same value.
		gender_readioGrop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.gender_boy == checkedId) {
					sexComm = SEX_BOY;
				} else if (R.id.gender_girl == checkedId) {
					sexComm = SEX_GIRL;
				}
			}
		});

		if (getIntent() != null){
			if (getPersonInfoModel != null){
				personname_edit.setText(getPersonInfoModel.getUserName());
				if (MCPersonComInfoActivity.SEX_BOY.equals(getPersonInfoModel.getGender())) {
					gender_boy.setChecked(true);
					sexComm = SEX_BOY;
				} else if (MCPersonComInfoActivity.SEX_GIRL.equals(getPersonInfoModel.getGender())) {
					gender_girl.setChecked(true);
					sexComm = SEX_GIRL;
				}else{
					gender_boy.setChecked(false);
					gender_girl.setChecked(false);
				}
				idcard_edit.setText(getPersonInfoModel.getIdCard());
				// Masks characters at index 3 to 6 for display, e.g. "13812345678" becomes
				// "138****5678". Numbers of six characters or fewer leave the field empty.
				// savePersonInfo never reads phone_edit.
				if(!TextUtils.isEmpty(getPersonInfoModel.getMobile())&& getPersonInfoModel.getMobile().length() > 6){
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < getPersonInfoModel.getMobile().length(); i++) {
						char c = getPersonInfoModel.getMobile().charAt(i);
						if (i >= 3 && i <= 6) {
							sb.append('*');
						} else {
							sb.append(c);
						}
					}
					phone_edit.setText(sb.toString());
				}
				profess_edit.setText(getPersonInfoModel.getCareerName());
				specialty_edit.setText(getPersonInfoModel.getMajor());
				detail_addr_edit.setText(getPersonInfoModel.getWorkspace());
				iccard_edit.setText(getPersonInfoModel.getIcCard());
				work_unit_edit.setText(getPersonInfoModel.getCompanyGroup());
				keshi_edit.setText(getPersonInfoModel.getDepartmentName());
				area_content.setText(getPersonInfoModel.getProName() + " " + getPersonInfoModel.getCityName() + " " + getPersonInfoModel.getCountName());
				xueli_content.setText(getPersonInfoModel.getEducation());
				// Current and Temp copies start equal, so a later region pick can be compared with
				// the originally loaded region.
				proviceCode = getPersonInfoModel.getProId();
				cityCode = getPersonInfoModel.getCityId();
				districtCode = getPersonInfoModel.getCountyId();
				proviceCodeTemp = getPersonInfoModel.getProId();
				cityCodeTemp = getPersonInfoModel.getCityId();
				districtCodeTemp = getPersonInfoModel.getCountyId();
				// Pre-filling these codes lets a save succeed without reopening the pickers;
				// keShiPId stays null, so the department relies on keShiId here.
				workCode = getPersonInfoModel.getCompanyGroupId();
				keShiId = getPersonInfoModel.getDepartment();
				careerId = getPersonInfoModel.getCareer();
			}
		}
		// The application context is kept for ConfigStore and preference access, including inside
		// the save callback.
		context = getApplicationContext();
		// 完善个人信息界面设置用户头像
		String isLoginFlag = ConfigStore.getValue(AppConstants.KEY_LOGIN_FLAG, getApplicationContext()).toString();
		if (isLoginFlag != null && !"".equals(isLoginFlag)) {
			userLocalAvatar = ConfigStore.getLocalAvatarPath(context);
			String userId = ConfigStore.getValue(AppConstants.KEY_USER_ID, context).toString().replace("", "");
			// A cached local avatar file is used only if its path contains the current user id.
			// Otherwise the stored head URL is used, then the value cached under "headUrl".
			if (userLocalAvatar != null && !"".equals(userLocalAvatar) && userLocalAvatar.contains(userId)) {
				Bitmap bitmap = BitmapFactory.decodeFile(userLocalAvatar);
				avatarImage.setImageBitmap(bitmap);
			} else {
				String headUrl = ConfigStore.getHeadUrl(context);
				if (!TextUtils.isEmpty(headUrl)) {
					avatarImage.setImageUrl(headUrl);
				} else {
					String cacheHeadUrl = ConfigStore.getString(context, "headUrl", "headUrl");
					avatarImage.setImageUrl(cacheHeadUrl);
				}
			}
		}
	}

	// 点击完善个人信息界面的控件效果
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relative_hand:// 头像
				// Request code 0 is the one onActivityResult checks for the returned photo.
				Intent handImage = new Intent(this, SettingUserPhotoMoocActivity.class);
				startActivityForResult(handImage, 0);
				break;
			case R.id.keshi_edit: // 科室
				getKeShiInfo();
				break;
			case R.id.profess_edit: // 职业
				getPersonProfess();
				break;
			case R.id.area_content:// 所在地区
				try {
					// The first tap only constructs the dialog with the current region codes, with
					// no showDialog call here. Later taps reuse and show that same instance.
					if (selectAddressDialog == null) {
						selectAddressDialog = new SelectAddressDialog(
								proviceCode, cityCode,
								districtCode,
								this, this,
								SelectAddressDialog.STYLE_THREE, null, areaTitle,null);
					} else {
						selectAddressDialog.showDialog();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case R.id.work_unit_edit:// 工作单位
				// The work-unit list is keyed by the chosen district; with no district the method
				// only shows a hint.
				getWorkUnitInfo(districtCode);
				break;
			case R.id.xueli_content:// 学历
				getXueLi();
				break;
			case R.id.save_personinfo_bnt:// 保存个人信息
				// Saving is attempted only with a network connection; otherwise a toast is shown
				// and nothing is validated.
				if (NetworkManager.isNetworkAvailable(this)) {
					savePersonInfo();
				} else {
					ToastUtil.show(this, "");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 科室信息
	 */
	private void getKeShiInfo() {
		// The loading dialog shown here is dismissed first thing in the callback, before the
		// result is checked.
		LoadingDialogUtil.getInstance().showLoading(this, "");
		service.YiaiGetPersonInfoKeshi(this, new AnalyzeCallback() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult sr, List list) {
                LoadingDialogUtil.getInstance().dismissLoading();
                // Once the dialog exists it is only re-shown, so a later fetch does not change the
                // entries, which come from the first list.
                if (list.size() > 0 ) {
					workUnitData = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						MCPersonInfoKeShiModel model = (MCPersonInfoKeShiModel) list
								.get(i);
						workUnitData[i] = model.getName();
					}
					try {
						if (keShiselectAddressDialog == null) {
							// STYLE_TWO is a two-level picker built from the model list; its
							// result arrives with the parent code as proviceCode and the child
							// code as cityCode.
							keShiselectAddressDialog = new SelectAddressDialog(
									workCode, null, null,
									MCPersonComInfoActivity.this,
									MCPersonComInfoActivity.this, SelectAddressDialog.STYLE_TWO,
									null, keShiTitle, list);
							keShiselectAddressDialog.showDialog();
						} else {
							keShiselectAddressDialog.showDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(MCPersonComInfoActivity.this,"所选地区暂无科室");
				}

			}
		});
	}

	/**
	 * 职业
	 */
	private void getPersonProfess() {
        // Loads professions from careerUrl with no section code; the chosen id comes back in the
        // proviceCode slot and becomes careerId.
        LoadingDialogUtil.getInstance().showLoading(this, "");
		service.YiaiGetPersonInfoWorkUnit(
				ServerUrls.getInstance().careerUrl, this, null,
				new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult sr, List list) {
                        LoadingDialogUtil.getInstance().dismissLoading();
                        if (list.size() > 0 ) {
							professData = new String[list.size()];
							for (int i = 0; i < list.size(); i++) {
								MCGetPersonInfoModel model = (MCGetPersonInfoModel) list
										.get(i);
								professData[i] = model.getWorkName();
							}

							try {
								// The dialog is built from the name array plus the model list and
								// is cached after the first successful load.
								if (professselectAddressDialog == null) {
									professselectAddressDialog = new SelectAddressDialog(
											null, null, null,
											MCPersonComInfoActivity.this,
											MCPersonComInfoActivity.this, SelectAddressDialog.STYLE_ONE,
											professData, professTitle,list);
									professselectAddressDialog.showDialog();
								} else {
									professselectAddressDialog.showDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.show(MCPersonComInfoActivity.this, "");
						}

					}
				});
	}

	/**
	 * 工作单位
	 */
	
	private void getWorkUnitInfo(String sectionCode) {
		// The loading dialog is shown before the district check, so both branches must dismiss it.
		Logger.debug(getTag(), getTag()+sectionCode);
        LoadingDialogUtil.getInstance().showLoading(this, "");
		if (!TextUtils.isEmpty(sectionCode)) {
			service.YiaiGetPersonInfoWorkUnit(
					ServerUrls.getInstance().areaUrl, this, sectionCode,
					new AnalyzeCallback() {
						@Override
						public void OnAnalyzeBackBlock(MCServiceResult sr, List list) {
							LoadingDialogUtil.getInstance().dismissLoading();
                            if (list.size() > 0) {
								workUnitData = new String[list.size()];
								for (int i = 0; i < list.size(); i++) {
									MCGetPersonInfoModel model = (MCGetPersonInfoModel) list.get(i);
									workUnitData[i] = model.getWorkName();
								}
								try {
									// setAreaString sets this field to null after every region
									// pick, so the next tap builds a fresh dialog from the new
									// district's list instead of reusing an old one.
									if (workUnitselectAddressDialog == null) {
										workUnitselectAddressDialog = new SelectAddressDialog(workCode,
												null, null,
												MCPersonComInfoActivity.this,
												MCPersonComInfoActivity.this, SelectAddressDialog.STYLE_ONE,
												workUnitData, workeTitle,list);
										workUnitselectAddressDialog.showDialog();
									} else {
										workUnitselectAddressDialog.showDialog();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								ToastUtil.show(MCPersonComInfoActivity.this,"所选地区暂无信息");
							}

						}
					});
		}else{
            LoadingDialogUtil.getInstance().dismissLoading();
			ToastUtil.show(MCPersonComInfoActivity.this,"请先选择地区");
		}
	}
	
	/**
	 * 学历
	 */
	private void getXueLi() {
        LoadingDialogUtil.getInstance().showLoading(this, "");
		service.YiaiGetPersonInfoWorkUnit(ServerUrls.getInstance().educationUrl, this, null,
				new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult sr, List list) {
                        LoadingDialogUtil.getInstance().dismissLoading();
                        List<MCGetPersonInfoModel> educationContentList = null;
                        if (list.size() > 0) {
							// Each model's education list overwrites the previous one, so only the
							// last model's list feeds the picker.
							for (Object object : list) {
								MCGetPersonInfoModel model = (MCGetPersonInfoModel) object;
								educationContentList = model.getEducationContentList();
							}
							// The display array and the list given to the dialog have the same
							// length and order, index for index.
							xueLisData = new String[educationContentList.size()];
							for (int i = 0; i < educationContentList.size(); i++) {

								MCGetPersonInfoModel model = educationContentList.get(i);
								xueLisData[i] = model.getEducationContent();
							}
							try {
								if (xueLiselectAddressDialog == null) {
									xueLiselectAddressDialog = new SelectAddressDialog(null,
											null, null, MCPersonComInfoActivity.this,
											MCPersonComInfoActivity.this, SelectAddressDialog.STYLE_ONE, xueLisData,
											xueliTitle, educationContentList);
									xueLiselectAddressDialog.showDialog();
								} else {
									xueLiselectAddressDialog.showDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.show(MCPersonComInfoActivity.this, "");
						}

					}
				});
	}

	/**
	 * 个人信息的--所在地区
	 * 
	 * @param textView
	 * @param proviceCode
	 * @param cityCode
	 * @param districtCode
	 * @param areaTitle
	 */
	@Override
	public void setAreaString(String textView, String proviceCode,
			String cityCode, String districtCode, String areaTitle) {
		// Routes a picker result by the title it returns; the code parameters mean different
		// things per picker, as the branches below show.
		if (MCPersonComInfoActivity.areaTitle.equals(areaTitle)) {
			area_content.setText(textView);
			this.proviceCode = proviceCode;
			this.cityCode = cityCode;
			this.districtCode = districtCode;
			// Dropped on every region pick so the work-unit picker reloads for the new district on
			// its next tap.
			workUnitselectAddressDialog = null;
			// Clears the work unit only when all three loaded codes exist and the new triple
			// differs. For example, loaded P1/C1/D1 and picked P1/C1/D2 clears it and sets
			// workCode to null, so save stops until a unit is picked again. If any loaded code is
			// empty, nothing is cleared.
			if (!TextUtils.isEmpty(proviceCodeTemp)
					&& !TextUtils.isEmpty(cityCodeTemp)
					&& !TextUtils.isEmpty(districtCodeTemp)) {
				if (!(proviceCodeTemp.equals(proviceCode)
						&& cityCodeTemp.equals(cityCode) && districtCodeTemp
							.equals(districtCode))) {
					work_unit_edit.setText("");
					workCode = null;
				}
			}
			Logger.debug(getTag(),getTag()+" proviceCode = " + proviceCode
					+ " cityCode = " + cityCode + " districtCode = "
					+ districtCode);
		} else if (MCPersonComInfoActivity.workeTitle.equals(areaTitle)) {
			work_unit_edit.setText(textView);
			// The work-unit picker returns its code in the proviceCode slot.
			this.workCode = proviceCode;
			Logger.debug(getTag(),getTag()+" ***workCode = " + workCode);
		} else if (MCPersonComInfoActivity.keShiTitle.equals(areaTitle)) {
			keshi_edit.setText(textView);
			// The department picker returns parent and child ids in the first two code slots.
			this.keShiPId = proviceCode;
			this.keShiId = cityCode;
			Logger.debug(getTag(),getTag()+keShiPId + keShiId);
		} else if (MCPersonComInfoActivity.professTitle.equals(areaTitle)) {
			profess_edit.setText(textView);
			this.careerId = proviceCode;
			Logger.debug(getTag(),getTag()+" ***careerId = " + careerId);
		} else if (MCPersonComInfoActivity.xueliTitle.equals(areaTitle)) {
			// Only the text is kept for education; savePersonInfo sends this displayed text, not
			// an id.
			xueli_content.setText(textView);
		}

	}

	private void savePersonInfo() {
        // Every validation failure goes through hintIsEmpty, which dismisses this loading dialog
        // again.
        LoadingDialogUtil.getInstance().showLoading(this, "");
		// This local variable shadows the field: the child department id is used when present, the
		// parent id otherwise.
		String keShiId;
		if (!TextUtils.isEmpty(this.keShiId) && this.keShiId.length() > 0) {
			 keShiId = this.keShiId;
		}else{
			 keShiId = this.keShiPId;
		}
		
		String workCode = this.workCode;
		String idCard = idcard_edit.getText().toString().trim();
		String icCard = iccard_edit.getText().toString().trim();
		String workSpace = detail_addr_edit.getText().toString().trim();

		String career = this.careerId;
        String major = specialty_edit.getText().toString().trim();
        String username = personname_edit.getText().toString().trim();
		String education = xueli_content.getText().toString().trim();

		// Checks run in a fixed order: name, gender, ID card, department, address, career, major,
		// all three region codes, work unit, education. The first empty one stops the save. The IC
		// card is not required.
		if (TextUtils.isEmpty(username)) {
			hintIsEmpty("");
		} else if (TextUtils.isEmpty(sexComm)) {
			hintIsEmpty("");
		} else if (TextUtils.isEmpty(idCard)) {
			hintIsEmpty("");
		} else if (TextUtils.isEmpty(keShiId)) {
			hintIsEmpty("");
		} else if (TextUtils.isEmpty(workSpace)) {
			hintIsEmpty("");
		} else if (TextUtils.isEmpty(career)) {
			hintIsEmpty("");
		} else if (TextUtils.isEmpty(major)) {
			hintIsEmpty("");
		} else if (!(!TextUtils.isEmpty(proviceCode)
				&& !TextUtils.isEmpty(cityCode) && !TextUtils
					.isEmpty(districtCode))) {
			hintIsEmpty("");
		} else if (TextUtils.isEmpty(workCode)) {
			hintIsEmpty("");
		} else if (TextUtils.isEmpty(education)) {
			hintIsEmpty("");
		}else if(!TextUtils.isEmpty(proviceCode)
				&& !TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(districtCode) &&
				!TextUtils.isEmpty(keShiId) && !TextUtils.isEmpty(workCode) && !TextUtils.isEmpty(idCard) &&
				!TextUtils.isEmpty(workSpace) && !TextUtils.isEmpty(sexComm) && !TextUtils.isEmpty(career)&&
				!TextUtils.isEmpty(major) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(education)){
			// Region and work-unit codes are taken from the fields, while the department id is the
			// local choice made above.
			service.YiaiSavePersonInfo(this.proviceCode, this.cityCode,
					this.districtCode, idCard, icCard, this.workCode, keShiId,
					workSpace, sexComm, career, major,education, username,this,
					new AnalyzeCallback() {
						@Override
						public void OnAnalyzeBackBlock(MCServiceResult sr, List list) {
							LoadingDialogUtil.getInstance().dismissLoading();
                            // Error code 1 means success and 2008 has its own message; any other
                            // code shows the server's description.
                            if (sr.getErrorcode() == 1) {
								// 保存所在地区名称到缓存中
								ConfigStore.putString(MCPersonComInfoActivity.this,"cityName", "cityName", area_content.getText().toString());
								// Only the exact value "orientation" closes this screen. Any other
								// value, or none, opens the item list tagged with this class name
								// and leaves this activity on the stack.
								if (MCPersonComInfoActivity.this.orientation != null
										&& !TextUtils.isEmpty(MCPersonComInfoActivity.this.orientation)) {
									if ("orientation".equals(MCPersonComInfoActivity.this.orientation)) {
										MCPersonComInfoActivity.this.finish();
									} else {
										Intent registThird = new Intent(MCPersonComInfoActivity.this, MCItemListActivity.class);
										registThird.putExtra("classType", "MCPersonComInfoActivity");
										startActivity(registThird);
										MCPersonComInfoActivity.this.overridePendingTransition(R.anim.slide_in_from_right,
												R.anim.slide_out_from_left);
									}
								} else {
									Intent registThird = new Intent(MCPersonComInfoActivity.this, MCItemListActivity.class);
									registThird.putExtra("classType","MCPersonComInfoActivity");

									startActivity(registThird);
									MCPersonComInfoActivity.this.overridePendingTransition(R.anim.slide_in_from_right,
											R.anim.slide_out_from_left);
								}
								// The saved name is written to the user preferences, and
								// ACTION_USER_INFO_UPDATED is broadcast so other screens can
								// refresh.
								PreferenceHelper.getInstance(context, AppConstants.PREF_USER_INFO).putString(AppConstants.KEY_USER_NAME, username);

								ConfigStore.getValue(AppConstants.KEY_USER_NAME, MCPersonComInfoActivity.this).toString();
								Intent i = new Intent();
								i.setAction(AppConstants.ACTION_USER_INFO_UPDATED);
								sendBroadcast(i);
								ToastUtil.show(MCPersonComInfoActivity.this, "");
							} else if (sr.getErrorcode() == 2008) {
								ToastUtil.show(MCPersonComInfoActivity.this, "身份证号码不存在");
							} else {
								ToastUtil.show(MCPersonComInfoActivity.this, sr.getResultDesc());
							}

						}
					});
		}
	}

	/**
	 * Shows the given hint and closes the loading dialog that savePersonInfo opened before
	 * validating.
	 */
	private void hintIsEmpty(String msg) {
		ToastUtil.show(this, msg + "");
        LoadingDialogUtil.getInstance().dismissLoading();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles request 0 with result 0 in two forms. If a "bundle2" extra is present, the image
		// path is read from the "photo" bundle. Otherwise raw image bytes are read from "bitmap".
		if (requestCode == 0 && resultCode == 0 && null != data) {
			Bundle extras = data.getBundleExtra("bundle2");
			byte[] bitmap = data.getByteArrayExtra("bitmap");
			if (extras != null) {
				Bundle photoBundle  = data.getBundleExtra("photo");
				if(photoBundle != null){
					String urlPath = photoBundle.getString("url");
					Bitmap bitmap2 = getLocalBitmap(urlPath);
					avatarImage.setImageBitmap(bitmap2);
					// Storing the path lets initView pick up this file as the local avatar next
					// time, provided the path contains the user id.
					ConfigStore.setLocalAvatarPath(urlPath,context);

					Intent i = new Intent();
					i.setAction(AppConstants.ACTION_AVATAR_UPDATED);
					sendBroadcast(i);
				}


			} else if (bitmap != null && null != data) {
				Bitmap returnedBitmap = null;
				if (data != null) {
					byte[] bitmapData = data.getByteArrayExtra("bitmap");
					if (bitmapData != null)
						returnedBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
				}
				if (returnedBitmap != null) {
					avatarImage.setImageBitmap(returnedBitmap);
					// The decoded image is uploaded with the avatar URL constant, and the local
					// avatar path is then set to a fixed temp file.
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("url", MCInitInformation.SET_WEBTRN_USER_Avatar);
					Bitmap photo = returnedBitmap;
					paramMap.put("bitmap", photo);
					new WebtrnUserInfoService().settingAvatar(paramMap, context);

					ConfigStore.setLocalAvatarPath("/mnt/sdcard/temp.jpg", context);

					Intent i = new Intent();
					i.setAction(AppConstants.ACTION_AVATAR_UPDATED);
					sendBroadcast(i);

				}
			}
		}
		// Result code 8 is handled for any request code and loads the avatar from the returned
		// "url" extra.
		if (8 == resultCode && null != data) {
			String avatarUrl = data.getStringExtra("url");
			Bitmap returnedBitmap = BitmapUtil.getBitmap(avatarUrl);
			if (returnedBitmap != null) {
				avatarImage.setImageBitmap(returnedBitmap);

				ConfigStore.setLocalAvatarPath(avatarUrl, context);

				Intent i = new Intent();
				i.setAction(AppConstants.ACTION_AVATAR_UPDATED);
				sendBroadcast(i);
			}
		}

		// The superclass is called after the local handling, whatever the codes were.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Thin static delegate to BitmapUtils for loading an image from a local path.
	 */
	public static Bitmap getLocalBitmap(String url) {
		return BitmapUtils.getLocalBitmap(url);
	}

	/**
	 * Intentionally empty for this activity: each of the five service calls in this class passes
	 * its own anonymous callback instead.
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult sr, List list) {

	}
}
