/*
 * Drives a side menu of twelve rows whose views live in the host activity. onActivityCreated looks
 * those views up, wires the clicks, sets the login header, registers a broadcast receiver and
 * caches a first content fragment. Each row tap highlights its row with four reset-then-highlight
 * helpers, reuses or creates the content fragment cached under the row id, retitles the activity's
 * SlidingTitileView and hands the fragment to MCMainActivity.switchContent. Handler messages and
 * broadcasts either follow that same path or refresh the header. onActivityCreated must run before
 * any click, because it fills every view field and mSlidingTitle.
 */
package com.jalnorio.imooc.ui.index;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.imooc.logic.common.MCCommoContants;
import com.jalnorio.imooc.logic.model.WebtrnUserInfoModel;
import com.jalnorio.imooc.logic.service_.WebtrnUserInfoService;
import com.jalnorio.imooc.ui.course.MCBindingStudyCardFragment;
import com.jalnorio.imooc.ui.course.MCMyAccountFragment2;
import com.jalnorio.imooc.ui.course.WebtrnCourseFragment;
import com.jalnorio.imooc.ui.pay.MCMyOrderFragment;
import com.jalnorio.imooc.ui.pay.MCStoreFragment;
import com.jalnorio.imooc.ui.setting.MCSettingFragment;
import com.jalnorio.yiai.R;
import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.login.LoginCallback;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.init.LogicInitializer;
import com.zaldevo.imooc.logic.login.LoginManager;
import com.zaldevo.imooc.logic.model.CategoryModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCUserModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.ui.course.CourseListFragment;
import com.zaldevo.imooc.ui.download.DownloadFragment;
import com.zaldevo.imooc.ui.mymooc.MyMoocFragment;
import com.zaldevo.imooc.ui.note.NoteFragment;
import com.zaldevo.imooc.ui.question.QuestionFragment;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.search.MCAllCourseSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyNoteSearchActivity;
import com.zaldevo.imooc.ui.search.MCMyQuestionSearchActivity;
import com.zaldevo.imooc.ui.view.AllCourseTypeView;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.imooc.ui.view.SlidingTitileView;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单页
 */
@SuppressLint("ValidFragment")
public class MCMenuItemFragment extends Fragment implements OnClickListener,
								LoginCallback, AnalyzeCallback ,AllCourseTypeView.OnCourseTypeItemClickListener{

	/**
	 * Login button shown in the header while no user is stored. Tapping it starts
	 * LoginManager.login.
	 */
	private ImageView login_ic;
	
	/**
	 * Row labels. changeTextColor paints all of them black and then paints the selected one in the
	 * highlight color.
	 */
	private TextView label_mycourse;
	private TextView label_allcourse;
	private TextView label_download;
	private TextView label_mynote;
	private TextView label_setting;
	private TextView label_myquestion;
	private TextView label_mymessage;
	private TextView label_mytest;
	private TextView label_synrecord;
	private TextView label_mycredit;
	private TextView label_store;  
	private TextView label_myorder;

	/**
	 * Row icons. changeImageResource resets each one to its normal drawable before it applies the
	 * highlight drawable.
	 */
	private ImageView mycourse_icon;
	private ImageView allcourse_icon;
	private ImageView download_icon;
	private ImageView mynote_icon;
	private ImageView myquestion_icon;
	private ImageView mymessage_icon;
	private ImageView setting_icon;
	private ImageView mytest_icon;
	private ImageView synrecord_icon;
	private ImageView mycredit_icon;
	private ImageView store_icon;
	private ImageView myorder_icon;
	
	private ImageView arrowImageView;
	

	/**
	 * Clickable row containers. Their view ids are also the keys of the fragments cache and the
	 * f_id passed to switchFragment.
	 */
	private RelativeLayout allcourse_layout;
	private RelativeLayout mycourse_layout;
	private RelativeLayout download_layout;
	private RelativeLayout mymessage_layout;
	private RelativeLayout mynote_layout;
	private RelativeLayout setting_layout;
	private RelativeLayout myquestion_layout;
	private RelativeLayout mytest_layout;
	private RelativeLayout synrecord_layout;
	private RelativeLayout mycredit_layout;
	private RelativeLayout store_layout;
	private RelativeLayout myorder_layout;
	

	/**
	 * Selection markers. At most one is VISIBLE at a time after changeImageLabel runs.
	 */
	private ImageView allcourse_img;
	private ImageView mycourse_img;
	private ImageView download_img;
	private ImageView mymessage_img;
	private ImageView mynote_img;
	private ImageView setting_img;
	private ImageView myquestion_img;
	private ImageView mytest_img;
	private ImageView synrecord_img;
	private ImageView mycredit_img;
	private ImageView store_img;
	private ImageView myorder_img;


	/**
	 * Unread badge. updateNewMsgImage shows or hides it; it stays null when onActivityCreated
	 * skipped setup.
	 */
	private ImageView newmessage_img;
	
	/**
	 * Read from ConfigStore in onActivityCreated. The value "EEDS" hides the message and credit
	 * rows and changes the course titles.
	 */
	private String typeCode;

	private FrameLayout mCourseTypeLayout;
	
	private AllCourseTypeView mCourseTypeView;
	
	/**
	 * Fragment chosen by the latest navigation. It is reset to null before each navigation, so a
	 * path that picks nothing never reaches switchFragment.
	 */
	private Fragment newContent;
	/**
	 * Cache of content fragments keyed by row layout id, shared with whoever passed it to the
	 * constructor. A cached fragment is reused on every later tap of the same row.
	 */
	private SparseArray fragments;
	private CircleImageView mHeadImageView;
	private String tag;

	private TextView name;
	private LinearLayout nickname_layout;
	private Context context;
	/**
	 * Category models picked in AllCourseTypeView, stored under the key given by the click
	 * callback.
	 */
	private Map types;
	private String uid;
	private int teacher_flag;
	/**
	 * Set by courseTypeViewAnim. onClick uses it to hide the course-type overlay before it
	 * navigates.
	 */
	private boolean isCourseTypeViewShow;
	/**
	 * Current direction of the title arrow. arrowAnim flips it on every call, so the next rotation
	 * starts from wherever the last one ended.
	 */
	private boolean arrowDown;
	private boolean isClick;
	/**
	 * Name of the last category picked. The all-courses row shows it as the title instead of the
	 * default string.
	 */
	private String currentCourseTypeName;
	
	/**
	 * Runs on the thread that created the fragment. It is passed to CourseListFragment and
	 * MCMyAccountFragment2 and routes messages 1, 966 and 967 to the study-card or account
	 * screens.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				
			    // Message 1 carries a Bundle with "card_code". Since the bundle is non-null,
			    // getBindingStudyCardInfo builds a fresh fragment from it rather than reusing the
			    // cached one.
			    Bundle bundle = msg.getData();
			    String  card_code = bundle.getString("card_code");
			    
			    Logger.debug("MCMenuItemFragment", "MCMenuItemFragment card_code = "+card_code);
			    
		    	getBindingStudyCardInfo(bundle);	

			}else if(msg.what == 966){
				// 切换到绑定学习卡页面
				getBindingStudyCardInfo(null);	
			}else if(msg.what == 967){
				// 切换到我的账户页面
				newContent = null;
				// Repeats the mycredit_layout branch of onClick, so the account screen looks the
				// same whether the user taps the row or a child fragment posts 967.
				changeTextColor(label_mycredit);
				changeImageLabel(mycredit_img);
				changeImageResource(mycredit_icon,R.drawable.sliding_mycredit_icon_on);
				changeLayoutColor(mycredit_layout);
				mSlidingTitle.setRightViewVisibility(false);
				mSlidingTitle.setMidViewText(getString(R.string.mycredit));
				newContent = (Fragment) fragments.get(R.id.mycredit_layout);
				mSlidingTitle.setArrowImageVisibility(false);
				mSlidingTitle.setOnMidListener(null);
				if (newContent == null) {
					newContent = new MCMyAccountFragment2(handler);
					fragments.put(R.id.mycredit_layout, newContent);
				}
				if (newContent != null) {
					switchFragment(newContent,R.id.mycredit_layout);
				}
				
			}
		}
	};
	
	private SlidingTitileView mSlidingTitle;

	/**
	 * Search button in the title bar. It opens the search activity that matches the type of the
	 * fragment now shown; for any other type the tap does nothing.
	 */
	private SlidingTitileView.OnRightListener rightListener = new SlidingTitileView.OnRightListener() {

		@Override
		public void onRightListener() {
			if(newContent instanceof NoteFragment){
				getActivity().startActivity(
						new Intent(getActivity(),
								MCMyNoteSearchActivity.class));
			}else if(newContent instanceof WebtrnCourseFragment || newContent instanceof CourseListFragment){
				getActivity().startActivity(
						new Intent(getActivity(),
								MCAllCourseSearchActivity.class));
			}else if(newContent instanceof QuestionFragment){
				getActivity().startActivity(
						new Intent(getActivity(),
								MCMyQuestionSearchActivity.class));
			}
		}
	};	
	
	/**
	 * Installed on the title for the course lists. Its handler is empty, so a tap on the title
	 * text has no effect.
	 */
	private SlidingTitileView.OnMidListener midListener = new SlidingTitileView.OnMidListener() {

		@Override
		public void onMidListener() {
		}
	};

	/**
	 * The array passed in becomes the shared fragments cache. For a new empty array, newContent
	 * starts as null.
	 */
	public  MCMenuItemFragment(SparseArray f) {
		types = new HashMap();
		tag = "";
		newContent = (Fragment) f.get(R.id.allcourse_layout);
		uid = AppConstants.NO_USER;
		arrowDown = true;
		isClick = false;
		this.fragments = f;
	}
	
    public MCMenuItemFragment(){
    	this(new SparseArray());
    }
	
	
	/**
	 * Rotates the arrow 180 degrees around its own center over 200 ms. The first call after
	 * construction goes 0 to -180, the next goes -180 back to 0. fillAfter keeps the final angle
	 * after the animation ends. Clearing any running animation first keeps the two directions from
	 * overlapping.
	 */
	protected void arrowAnim(ImageView arrowImageView) {
		RotateAnimation animation;
		// 箭头向上
		if (arrowDown) {
			animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			arrowDown = false;
		} else {
			animation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			arrowDown = true;
		}
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);
		arrowImageView.clearAnimation();
		arrowImageView.startAnimation(animation);
	}

	/**
	 * Only records whether the course-type overlay counts as shown. Showing it also clears
	 * isClick. No animation is started here, and a null layout throws.
	 */
	protected void courseTypeViewAnim(boolean b , FrameLayout mCourseTypeLayout2 , Fragment newContent2) {
		if (mCourseTypeLayout2 == null) {
			throw new IllegalArgumentException("frame param can not be null");
		}
		if (b) {
				isCourseTypeViewShow = true;
				if(isClick){
					isClick = false;
				}
		} else {
			isCourseTypeViewShow = false;
		}
	}

	/**
	 * Reads the stored user id again on each call rather than using the uid field. If the read
	 * throws, uid keeps "0". Returns true whenever the id differs from AppConstants.NO_USER.
	 */
	private boolean isLogined() {
		String uid = "0";
		try {
			uid = ConfigStore.getValue(AppConstants.KEY_USER_ID,
					getActivity()).toString();
		} catch (Exception e) {

		}
		return !uid.equals(AppConstants.NO_USER);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity rather than this fragment's own view, so they
		// are found only once the inflated menu is attached to the activity. Without info_layout,
		// the whole setup below is skipped.
		if (getActivity().findViewById(R.id.info_layout) != null) {
			context = getActivity().getApplicationContext();
			typeCode = ConfigStore.getString(context,AppConstants.KEY_TYPE_CODE,AppConstants.KEY_TYPE_CODE);
			
			label_mycourse = (TextView) getActivity().findViewById(R.id.label_mycourse);
			label_allcourse = (TextView) getActivity().findViewById(R.id.label_allcourse);
			label_download = (TextView) getActivity().findViewById(R.id.label_download);
			label_mynote = (TextView) getActivity().findViewById(R.id.label_mynote);
			label_mymessage = (TextView) getActivity().findViewById(R.id.label_mymessage);
			label_setting = (TextView) getActivity().findViewById(R.id.label_setting);
			label_myquestion = (TextView) getActivity().findViewById(R.id.label_myquestion);
			label_mytest = (TextView) getActivity().findViewById(R.id.label_mytest);
			label_synrecord = (TextView) getActivity().findViewById(R.id.label_synrecord);
			label_mycredit = (TextView) getActivity().findViewById(R.id.label_mycredit);
			label_store = (TextView) getActivity().findViewById(R.id.label_store);
			label_myorder = (TextView) getActivity().findViewById(R.id.label_myorder);
			

			setting_icon = (ImageView) getActivity().findViewById(R.id.setting_icon);
			mycourse_icon = (ImageView) getActivity().findViewById(R.id.mycourse_icon);
			allcourse_icon = (ImageView) getActivity().findViewById(R.id.allcourse_icon);
			download_icon = (ImageView) getActivity().findViewById(R.id.download_icon);
			mymessage_icon = (ImageView) getActivity().findViewById(R.id.mymessage_icon);
			mynote_icon = (ImageView) getActivity().findViewById(R.id.mynote_icon);
			myquestion_icon = (ImageView) getActivity().findViewById(R.id.myquestion_icon);
			mytest_icon = (ImageView) getActivity().findViewById(R.id.mytest_icon);
			synrecord_icon = (ImageView) getActivity().findViewById(R.id.synrecord_icon);
			mycredit_icon = (ImageView) getActivity().findViewById(R.id.mycredit_icon);
			store_icon = (ImageView) getActivity().findViewById(R.id.store_icon);
			myorder_icon = (ImageView) getActivity().findViewById(R.id.myorder_icon);
			
			allcourse_layout = (RelativeLayout) getActivity().findViewById(R.id.allcourse_layout);
			mycourse_layout = (RelativeLayout) getActivity().findViewById(R.id.mycourse_layout);
			download_layout = (RelativeLayout) getActivity().findViewById(R.id.download_layout);
			mymessage_layout = (RelativeLayout) getActivity().findViewById(R.id.mymessage_layout);
			mynote_layout = (RelativeLayout) getActivity().findViewById(R.id.mynote_layout);
			setting_layout = (RelativeLayout) getActivity().findViewById(R.id.setting_layout);
			myquestion_layout = (RelativeLayout) getActivity().findViewById(R.id.myquestion_layout);
			mytest_layout = (RelativeLayout) getActivity().findViewById(R.id.mytest_layout);
			synrecord_layout = (RelativeLayout) getActivity().findViewById(R.id.synrecord_layout);
			mycredit_layout = (RelativeLayout) getActivity().findViewById(R.id.mycredit_layout);
			store_layout = (RelativeLayout) getActivity().findViewById(R.id.store_layout);
			myorder_layout = (RelativeLayout) getActivity().findViewById(R.id.myorder_layout);
			
			
			((RelativeLayout) getActivity().findViewById(R.id.info_layout)).setOnClickListener(this);
			allcourse_layout.setOnClickListener(this);
			mycourse_layout.setOnClickListener(this);
			download_layout.setOnClickListener(this);
			mymessage_layout.setOnClickListener(this);
			mynote_layout.setOnClickListener(this);
			setting_layout.setOnClickListener(this);
			myquestion_layout.setOnClickListener(this);
			mytest_layout.setOnClickListener(this);
			synrecord_layout.setOnClickListener(this);
			mycredit_layout.setOnClickListener(this);
			store_layout.setOnClickListener(this);
			myorder_layout.setOnClickListener(this);
			

			allcourse_img = (ImageView) getActivity().findViewById(R.id.allcourse_img);
			mycourse_img = (ImageView) getActivity().findViewById(R.id.mycourse_img);
			download_img = (ImageView) getActivity().findViewById(R.id.download_img);
			mymessage_img = (ImageView) getActivity().findViewById(R.id.mymessage_img);
			newmessage_img = (ImageView) getActivity().findViewById(R.id.new_image);
			mynote_img = (ImageView) getActivity().findViewById(R.id.mynote_img);
			setting_img = (ImageView) getActivity().findViewById(R.id.setting_img);
			mytest_img = (ImageView) getActivity().findViewById(R.id.mytest_img);
			synrecord_img = (ImageView) getActivity().findViewById(R.id.synrecord_img);
			mycredit_img = (ImageView) getActivity().findViewById(R.id.mycredit_img);
			store_img = (ImageView) getActivity().findViewById(R.id.store_img);
			myorder_img = (ImageView) getActivity().findViewById(R.id.myorder_img);
			
			name = (TextView) getActivity().findViewById(R.id.nickname);
			mHeadImageView = (CircleImageView) getActivity().findViewById(R.id.pic);
			nickname_layout = (LinearLayout) getActivity().findViewById(R.id.nickname_layout);

			myquestion_img = (ImageView) getActivity().findViewById(R.id.myquestion_img);
			
			// Keeps the avatar square. Its width is scaled to the screen from KEY_HEAD_SIZE, and
			// its height is copied from that width.
			ViewGroup.LayoutParams lp = mHeadImageView.getLayoutParams();
			lp.width = ScreenUtils.getInstance(getActivity())
					.getScaledWidth(AppConstants.KEY_HEAD_SIZE);
			lp.height = lp.width;
			mHeadImageView.setLayoutParams(lp);

			login_ic = (ImageView) getActivity().findViewById(R.id.login_pic);
			login_ic.setOnClickListener(this);
				
			// If the read fails, uid keeps the NO_USER value set in the constructor, so the
			// logged-out header is shown.
			try {
				uid = ConfigStore.getValue(AppConstants.KEY_USER_ID,
						getActivity()).toString();
			} catch (Exception e) {

			}

			if (uid.equals(AppConstants.NO_USER)) {
				login_ic.setVisibility(View.VISIBLE);
				mHeadImageView.setVisibility(View.INVISIBLE);
				name.setVisibility(View.INVISIBLE);
				nickname_layout.setVisibility(View.INVISIBLE);
			} else {
				// For a stored user, fills the header, updates the badge and starts a study-record
				// load. That load reports back through OnAnalyzeBackBlock.
				refreshAfterLogin();
				updateNewMsgImage();
				ScormRecordSync.loadStudyRecords(getActivity(), null, this);
			}
			
			// Hard cast: the host must be MCMainActivity, which owns the title bar and the frame
			// that holds the course-type overlay.
			MCMainActivity mainActivity = (MCMainActivity) getActivity();
			mSlidingTitle = mainActivity.getmSlidingmSlidingTitle();
			arrowImageView = mSlidingTitle.getArrowImageView();
			mCourseTypeLayout = mainActivity.getCourseTypeViewLayout(); 
			mCourseTypeView = new AllCourseTypeView(getActivity());
			mCourseTypeLayout.addView(mCourseTypeView);
			mCourseTypeView.setOnCourseTypeItemClick(this);
			mSlidingTitle.setRightViewVisibility(false);
			mSlidingTitle.setOnRightListener(rightListener);
			mSlidingTitle.setRightViewImage(R.drawable.search);
			// onDestroy unregisters this receiver, so the two calls must stay paired.
			IntentFilter filter = new IntentFilter();
			filter.addAction(AppConstants.ACTION_LOGIN);
			filter.addAction(AppConstants.ACTION_LOGOUT);
			filter.addAction(AppConstants.ACTION_NEW_MESSAGE);
			filter.addAction(AppConstants.ACTION_NEW_NOTICE);
			filter.addAction(AppConstants.ACTION_HEAD_CHANGED);
			filter.addAction(AppConstants.ACTION_NAME_CHANGED);
			getActivity().registerReceiver(receiver, filter);
			

			if ("EEDS".equals(typeCode)) {
				mymessage_layout.setVisibility(View.GONE);
				mycredit_layout.setVisibility(View.GONE);
			}else{
				mycredit_layout.setVisibility(View.VISIBLE);
				mymessage_layout.setVisibility(View.VISIBLE);
			}
			
			// A stored "YES" selects the my-course row at start with a CourseListFragment. Any
			// other value selects the course-selection row with a WebtrnCourseFragment. Either
			// fragment is stored in the cache under that row id, so the first tap on the row
			// reuses it.
			String isSelectCouse = ConfigStore.getString(getActivity(), "isSelectCouse", "isSelectCouse");
			if("YES".equals(isSelectCouse)){
				mycourse_img.setVisibility(View.VISIBLE);
				mycourse_layout.setBackgroundColor(getResources().getColor(
						R.color.menu_bnt_layoutbg));
				mycourse_icon.setImageResource(R.drawable.sliding_mycourse_icon_on);
				label_mycourse.setTextColor(getActivity().getResources().getColor(R.color.aiyi_text_color));

				newContent = new CourseListFragment(handler);
				fragments.put(R.id.mycourse_layout, newContent);
				mSlidingTitle.setOnMidListener(midListener);
				
				if ("EEDS".equals(typeCode)) {
					mSlidingTitle.setMidViewText("我的课程");
				}else{
					mSlidingTitle.setMidViewText("我的项目");
				}
					

			}else{
				synrecord_img.setVisibility(View.VISIBLE);
				synrecord_layout.setBackgroundColor(getResources().getColor(
						R.color.menu_bnt_layoutbg));
				synrecord_icon.setImageResource(R.drawable.sliding_update_icon_on);
				label_synrecord.setTextColor(getActivity().getResources().getColor(R.color.aiyi_text_color));

				newContent = new WebtrnCourseFragment();
				fragments.put(R.id.synrecord_layout, newContent);
				mSlidingTitle.setOnMidListener(midListener);
				mSlidingTitle.setMidViewText("选课中心");
				
			}
			
			
			// Along with row visibility, sets the my-course label text. onClick picks between the
			// matching title strings in the same way.
			if ("EEDS".equals(typeCode)) {
				mymessage_layout.setVisibility(View.GONE);
				mycredit_layout.setVisibility(View.GONE);
				label_mycourse.setText("我的课程");
			}else{
				mycredit_layout.setVisibility(View.VISIBLE);
				mymessage_layout.setVisibility(View.VISIBLE);
				label_mycourse.setText("我的项目");
			}

			
			
			String name = ConfigStore.getValue(AppConstants.KEY_USER_ACCOUNT, context).toString();
			String headUrl = ConfigStore.getHeadUrl(context);
			
			// Uses the head URL from ConfigStore when it is non-empty. Otherwise it falls back to
			// the string stored under "headUrl".
			if(!TextUtils.isEmpty(headUrl)){
				mHeadImageView.setImageUrl(headUrl);
			}else{
				String headPath = ConfigStore.getString(context,"headUrl","headUrl");
				mHeadImageView.setImageUrl(headPath);	
			}
			
	    	// With a stored account name, fetches the profile and saves its avatar, gender and
	    	// sign. Clearing the local avatar path makes the stored URL the source for later
	    	// redraws. Taps on the avatar or nickname then open the person-info screen.
	    	if(name!=null&&!"".equals(name)){
	    		WebtrnUserInfoService userInfo = new WebtrnUserInfoService();
				AnalyzeCallback callback = new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(
							MCServiceResult myServiceResult, List list) {
						if (list != null && list.size() > 0) {

							WebtrnUserInfoModel um = (WebtrnUserInfoModel) list
									.get(0);
							ConfigStore.saveAvatar(um.getAvatar(), context);
							ConfigStore.setGender(um.getGender(), context);
							ConfigStore.setLocalAvatarPath(null, context);
							ConfigStore.saveSign(um.getSign(), context);
						}
					}
				};
				userInfo.getUserInfo(callback, getActivity());   
				
				mHeadImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MCCommoContants commo = new MCCommoContants();
						commo.getPersonInfo(getActivity());
					}
				});
				
				nickname_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MCCommoContants commo = new MCCommoContants();
						commo.getPersonInfo(getActivity());
					}
				});
	    	
	    	}
				
		}
	}

	@Override
	public void onClick(View v) {
		
		// Cleared first, so the login button, a not-logged-in branch or an unknown id all end
		// without a fragment switch.
		newContent = null;
		if (isCourseTypeViewShow&&mCourseTypeLayout!=null) {
			mCourseTypeLayout.setVisibility(View.GONE);
			courseTypeViewAnim(false, mCourseTypeLayout,null);
		}
		
		// Stops any arrow rotation left from the course-type picker before the title is changed.
		if (mSlidingTitle.getArrowImageView() != null) {
			mSlidingTitle.getArrowImageView().clearAnimation();
		}
		
		switch (v.getId()) {

		// 全部课程
		case R.id.allcourse_layout:
			changeTextColor(label_allcourse);
			changeImageLabel(allcourse_img);
			changeLayoutColor(allcourse_layout);
			tag = getString(R.string.allcourse);
			// Example: the first tap on this row finds no entry, so it creates a
			// CourseListFragment and stores it. Every later tap gets the same instance back.
			newContent = (Fragment) fragments.get(v.getId());
			if (newContent == null) {
				newContent = new CourseListFragment(handler);
				fragments.put(v.getId(), newContent);
			}
			// Shows the category picked last in AllCourseTypeView. The title string is used only
			// before any pick.
			if(!TextUtils.isEmpty(currentCourseTypeName)){
				mSlidingTitle.setMidViewText(currentCourseTypeName);
			}else{
				mSlidingTitle.setMidViewText(tag);
			}
			mSlidingTitle.setArrowImageVisibility(false);
			mSlidingTitle.setRightViewImage(R.drawable.search);
			mSlidingTitle.setRightViewVisibility(true);
			mSlidingTitle.setOnRightListener(rightListener);
			mSlidingTitle.setOnMidListener(midListener);
			break;

		// 下载
		case R.id.download_layout:
			changeTextColor(label_download);
			changeImageLabel(download_img);
			changeImageResource(download_icon,R.drawable.sliding_download_icon_on);
			changeLayoutColor(download_layout);
			
			mSlidingTitle.setRightViewVisibility(false);
			mSlidingTitle.setMidViewText(getString(R.string.download));
			newContent = (Fragment) fragments.get(v.getId());
			mSlidingTitle.setArrowImageVisibility(false);
			mSlidingTitle.setOnMidListener(null);
			if (newContent == null) {
				newContent = new DownloadFragment();
				fragments.put(v.getId(), newContent);
			}
			break;

		// 右上角登录
		case R.id.login_pic:
			// Only refreshes the header. newContent stays null, so the content area is not
			// changed.
			LoginManager.getInstance().login(getActivity(), new AnalyzeCallback() {

				@Override
				public void OnAnalyzeBackBlock(
						MCServiceResult myServiceResult, List list) {
					refreshAfterLogin();
				}
			});
			break;

		// 我的课程
		case R.id.mycourse_layout:
			tag = getString(R.string.mycourse);
			// When no user is logged in, nothing is highlighted and newContent stays null, so the
			// tap has no visible effect.
			if (isLogined()) {
				changeTextColor(label_mycourse);
				changeImageLabel(mycourse_img);
				changeImageResource(mycourse_icon,R.drawable.sliding_mycourse_icon_on);
				changeLayoutColor(mycourse_layout);

				mSlidingTitle.setRightViewImage(R.drawable.search);
				mSlidingTitle.setRightViewVisibility(false);
				mSlidingTitle.setOnRightListener(rightListener);
				mSlidingTitle.setArrowImageVisibility(false);
				if ("EEDS".equals(typeCode)) {
					mSlidingTitle.setMidViewText("我的课程");
				}else{
					mSlidingTitle.setMidViewText(getString(R.string.mycourse));
				}
				mSlidingTitle.setOnMidListener(null);
				newContent = (Fragment) fragments.get(v.getId());
				if (newContent == null) {
					newContent = new CourseListFragment(handler);
					fragments.put(v.getId(), newContent);
				}
			}
			break;

		// 我的笔记
		case R.id.mynote_layout:
			tag = getString(R.string.mynote);
			if (isLogined()) {
				changeTextColor(label_mynote);
				changeImageLabel(mynote_img);
				changeLayoutColor(mynote_layout);
				newContent = (Fragment) fragments.get(v.getId());
				if (newContent == null) {
					newContent = new NoteFragment();
					fragments.put(v.getId(), newContent);
				}
			
				mSlidingTitle.setRightViewImage(R.drawable.search);
				mSlidingTitle.setRightViewVisibility(true);
				mSlidingTitle.setOnRightListener(rightListener);
				mSlidingTitle.setMidViewText(getString(R.string.mynote));
				mSlidingTitle.setArrowImageVisibility(false);
				mSlidingTitle.setOnMidListener(null);
			} else {
				// Passes this as LoginCallback. OnLoginBack is empty, so the header is updated by
				// the receiver when ACTION_LOGIN arrives.
				LoginManager.getInstance().login(getActivity(), this);
			}
			break;

		// 我的消息
		  case R.id.mymessage_layout:
		  if (isLogined()) { 
			  changeTextColor(label_mymessage);
			  changeImageLabel(mymessage_img); 
			  changeImageResource(mymessage_icon,R.drawable.sliding_binding_icon_on);
			  changeLayoutColor(mymessage_layout);
			  
			  newContent = (Fragment) fragments.get(v.getId());
			  if (newContent == null) { 
				  // A null bundle builds the fragment without a card code. A coded one comes only
				  // through handler message 1.
				  newContent  = new MCBindingStudyCardFragment(null);
				  fragments.put(v.getId(),newContent); 
			  }

			  if (ConfigStore.isFriendListEnabled(getActivity())) { 
				  mSlidingTitle.setRightViewImage( R.drawable.friend_list_bg);
			  }

			  mSlidingTitle.setRightViewImage(0);
			  mSlidingTitle.setRightViewVisibility(false);
			  mSlidingTitle.setMidViewText(getString(R.string.mymessage));
			  mSlidingTitle.setArrowImageVisibility(false);
			  mSlidingTitle.setOnMidListener(null);
		  } else {
			  LoginManager.getInstance().login(getActivity(), this); }
		  break;
		 
			// 我的自测
          case R.id.mytest_layout:
    		  if (isLogined()) {
    				changeTextColor(label_mytest);
    				changeImageLabel(mytest_img);
    				changeLayoutColor(mytest_layout);
    				newContent = (Fragment) fragments.get(v.getId());
    				if (newContent == null) {
    					newContent = new MyMoocFragment();
    					fragments.put(v.getId(), newContent);
    				}
    	          
			        if (ConfigStore.isFriendListEnabled(getActivity())) {
						mSlidingTitle.setRightViewImage(R.drawable.friend_list_bg);
					}
			  			  
                  	// The title text here is a literal string, not a string resource.
                  	mSlidingTitle.setRightViewImage(0);
                  	mSlidingTitle.setRightViewVisibility(false);
                  	mSlidingTitle.setMidViewText("我的自测");
                  	mSlidingTitle.setArrowImageVisibility(false);
                  	mSlidingTitle.setOnMidListener(null);
					
				} else {
					LoginManager.getInstance().login(getActivity(), this);
				}
    	
    	
				break;

		// 信息设置
		case R.id.setting_layout:
			changeTextColor(label_setting);
			changeImageLabel(setting_img);
			changeImageResource(setting_icon, R.drawable.sliding_setting_icon_on);
			changeLayoutColor(setting_layout);
			mSlidingTitle.setRightViewImage(0);
			mSlidingTitle.setRightViewVisibility(false);
			mSlidingTitle.setMidViewText(getString(R.string.setting));
			mSlidingTitle.setArrowImageVisibility(false);
			mSlidingTitle.setOnMidListener(null);
			newContent = (Fragment) fragments.get(v.getId());
			if (newContent == null) {
				newContent = new MCSettingFragment();
				fragments.put(v.getId(), newContent);
			}
			break;
		// 我的问答
		case R.id.myquestion_layout:
			tag = getString(R.string.myquestion);
			if (isLogined()) {
				changeTextColor(label_myquestion);
				changeImageLabel(myquestion_img);
				changeLayoutColor(myquestion_layout);
				newContent = (Fragment) fragments.get(v.getId());
				if (newContent == null) {
					newContent = new QuestionFragment();
					fragments.put(v.getId(), newContent);
				}
				mSlidingTitle.setRightViewImage(R.drawable.search);
				mSlidingTitle.setRightViewVisibility(true);
				mSlidingTitle.setOnRightListener(rightListener);
				mSlidingTitle.setMidViewText(getString(R.string.myquestion));
				mSlidingTitle.setArrowImageVisibility(false);
				mSlidingTitle.setOnMidListener(null);
			} else {
				LoginManager.getInstance().login(getActivity(), this);
			}
			break;
			
		// Course-selection row. It reuses the WebtrnCourseFragment that onActivityCreated may
		// already have cached when "isSelectCouse" was not "YES".
		case R.id.synrecord_layout:
			changeTextColor(label_synrecord);
			changeImageLabel(synrecord_img);
			changeLayoutColor(synrecord_layout);
			changeImageResource(synrecord_icon,R.drawable.sliding_update_icon_on);
			
			mSlidingTitle.setRightViewImage(0);
			mSlidingTitle.setRightViewVisibility(false);
			mSlidingTitle.setMidViewText("选课中心");
			mSlidingTitle.setArrowImageVisibility(false);
			mSlidingTitle.setOnMidListener(null);
			newContent = (Fragment) fragments.get(v.getId());
			if (newContent == null) {
				newContent = new WebtrnCourseFragment();
				fragments.put(v.getId(), newContent);
			}
			break;
		case R.id.mycredit_layout:
			changeTextColor(label_mycredit);
			changeImageLabel(mycredit_img);
			changeImageResource(mycredit_icon,R.drawable.sliding_mycredit_icon_on);
			changeLayoutColor(mycredit_layout);
			mSlidingTitle.setRightViewVisibility(false);
			mSlidingTitle.setMidViewText(getString(R.string.mycredit));
			newContent = (Fragment) fragments.get(v.getId());
			mSlidingTitle.setArrowImageVisibility(false);
			mSlidingTitle.setOnMidListener(null);
			if (newContent == null) {
				newContent = new MCMyAccountFragment2(handler);
				fragments.put(v.getId(), newContent);
			}
			break;

		case R.id.store_layout:
			changeTextColor(label_store);
			changeImageLabel(store_img);
			changeImageResource(store_icon,R.drawable.sliding_update_icon);
			changeLayoutColor(store_layout);
			mSlidingTitle.setRightViewVisibility(false);
			mSlidingTitle.setMidViewText(getString(R.string.store));
			newContent = (Fragment) fragments.get(v.getId());
			mSlidingTitle.setArrowImageVisibility(false);
			mSlidingTitle.setOnMidListener(null);
			if (newContent == null) {
				newContent = new MCStoreFragment();
				fragments.put(v.getId(), newContent);
			}
			break;
			
		case R.id.myorder_layout:
			changeTextColor(label_myorder);
			changeImageLabel(myorder_img);
			changeImageResource(myorder_icon,R.drawable.sliding_update_icon);
			changeLayoutColor(myorder_layout);
			mSlidingTitle.setRightViewVisibility(false);
			mSlidingTitle.setMidViewText(getString(R.string.myorder));
			newContent = (Fragment) fragments.get(v.getId());
			mSlidingTitle.setArrowImageVisibility(false);
			mSlidingTitle.setOnMidListener(null);
			if (newContent == null) {
				newContent = new MCMyOrderFragment();
				fragments.put(v.getId(), newContent);
			}
			break;

		
		}
		

		// Hands over the row id along with the fragment, so MCMainActivity knows which row made
		// the switch.
		if (newContent != null) {
			switchFragment(newContent,v.getId());
		}
	}
	

	/**
	 * Shared by handler messages 1 and 966. A non-null bundle always replaces the cached fragment,
	 * so a new card code reaches a new MCBindingStudyCardFragment. A null bundle reuses the cached
	 * one or creates it if none is cached. When the user is logged out, it starts login and
	 * switches nothing.
	 */
	private void getBindingStudyCardInfo(Bundle bundle) {
		
		newContent = null;
		
		if (isLogined()) {
			changeTextColor(label_mymessage);
			changeImageLabel(mymessage_img); 
			changeImageResource(mymessage_icon,R.drawable.sliding_binding_icon_on);
			changeLayoutColor(mymessage_layout);
			

			newContent = (Fragment) fragments.get(R.id.mymessage_layout);
			if (newContent == null || bundle != null) {
				newContent  = new MCBindingStudyCardFragment(bundle);
				fragments.put(R.id.mymessage_layout, newContent); 
			}

			if (ConfigStore.isFriendListEnabled(getActivity())) { 
				mSlidingTitle.setRightViewImage(R.drawable.friend_list_bg);
			}

			mSlidingTitle.setRightViewImage(0);
			mSlidingTitle.setRightViewVisibility(false);
			mSlidingTitle.setMidViewText(getString(R.string.mymessage));
			mSlidingTitle.setArrowImageVisibility(false);
			mSlidingTitle.setOnMidListener(null);
		} else {
			LoginManager.getInstance().login(getActivity(), this); 
		}
		
		if (newContent != null) {
			switchFragment(newContent,R.id.mymessage_layout);
		}
		
	}
	
	
	
	/**
	 * Each of the four highlight helpers resets all twelve rows and then marks the argument. A new
	 * menu row has to be added to every reset list, or it keeps a stale highlight.
	 */
	private void changeLayoutColor(RelativeLayout r) {
		int colorhighLight = getActivity().getResources().getColor(R.color.menu_bnt_layoutbg);
		int colorNomal = getActivity().getResources().getColor(R.color.white);
		mycourse_layout.setBackgroundColor(colorNomal);
		allcourse_layout.setBackgroundColor(colorNomal);
		download_layout.setBackgroundColor(colorNomal);
		mynote_layout.setBackgroundColor(colorNomal);
		myquestion_layout.setBackgroundColor(colorNomal);
		mymessage_layout.setBackgroundColor(colorNomal);
		setting_layout.setBackgroundColor(colorNomal);
		mytest_layout.setBackgroundColor(colorNomal);
		synrecord_layout.setBackgroundColor(colorNomal);
		store_layout.setBackgroundColor(colorNomal);
		myorder_layout.setBackgroundColor(colorNomal);
		mycredit_layout.setBackgroundColor(colorNomal);
		r.setBackgroundColor(colorhighLight);
	}

	
	private void changeTextColor(TextView t) {
		int colorhighLight = getActivity().getResources().getColor( R.color.aiyi_text_color);
		int colorNomal = getActivity().getResources().getColor(R.color.black);
		label_mycourse.setTextColor(colorNomal);
		label_allcourse.setTextColor(colorNomal);
		label_download.setTextColor(colorNomal);
		label_mynote.setTextColor(colorNomal);
		label_myquestion.setTextColor(colorNomal);
		label_mymessage.setTextColor(colorNomal);
		label_setting.setTextColor(colorNomal);
		label_mytest.setTextColor(colorNomal);
		label_synrecord.setTextColor(colorNomal);
		label_mycredit.setTextColor(colorNomal);
		label_store.setTextColor(colorNomal);
		label_myorder.setTextColor(colorNomal);
		t.setTextColor(colorhighLight);
	}

	private void changeImageLabel(ImageView i) {
		setting_img.setVisibility(View.INVISIBLE);
		allcourse_img.setVisibility(View.INVISIBLE);
		mycourse_img.setVisibility(View.INVISIBLE);
		mymessage_img.setVisibility(View.INVISIBLE);
		download_img.setVisibility(View.INVISIBLE);
		mynote_img.setVisibility(View.INVISIBLE);
		myquestion_img.setVisibility(View.INVISIBLE);
		mytest_img.setVisibility(View.INVISIBLE);
		synrecord_img.setVisibility(View.INVISIBLE);
		mycredit_img.setVisibility(View.INVISIBLE);
		store_img.setVisibility(View.INVISIBLE);
		myorder_img.setVisibility(View.INVISIBLE);
		i.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The caller supplies the highlight drawable, since each row has its own "on" drawable.
	 */
	private void changeImageResource(ImageView i ,int highLightResource){

		mycourse_icon.setImageResource(R.drawable.sliding_mycourse_icon);
		allcourse_icon.setImageResource(R.drawable.sliding_allcourse_icon);
		download_icon.setImageResource(R.drawable.sliding_download_icon);
		mynote_icon.setImageResource(R.drawable.sliding_mynote_icon);
		myquestion_icon.setImageResource(R.drawable.sliding_question_icon);
		mymessage_icon.setImageResource(R.drawable.sliding_binding_icon);
		setting_icon.setImageResource(R.drawable.sliding_setting_icon);
		mytest_icon.setImageResource(R.drawable.sliding_question_icon);
		synrecord_icon.setImageResource(R.drawable.sliding_update_icon);
		mycredit_icon.setImageResource(R.drawable.sliding_mycredit_icon);
		store_icon.setImageResource(R.drawable.sliding_update_icon);
		myorder_icon.setImageResource(R.drawable.sliding_update_icon);
		i.setImageResource(highLightResource);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated menu is returned as this fragment's view. The lookups in onActivityCreated
		// then find its children through the activity.
		return inflater.inflate(R.layout.sliding_behind_layout, null);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in onActivityCreated. The course-type view's own network
		// receiver is released only if the view was created.
		getActivity().unregisterReceiver(receiver);
		if(mCourseTypeView != null)mCourseTypeView.unregisterNetworkReceiver();
		super.onDestroy();
	}
	
	/**
	 * Called at start for a stored user, after the header login button, and on ACTION_LOGIN. If
	 * reading the id or teacher flag fails, the earlier field values are kept.
	 */
	public void refreshAfterLogin() {
		try {
			uid = ConfigStore.getValue(AppConstants.KEY_USER_ID,
					getActivity()).toString();
			teacher_flag = Integer.parseInt(String.valueOf(ConfigStore.getValue(AppConstants.KEY_TEACHER_FLAG,getActivity())));
		} catch (Exception e) {

		}
		MCUserModel user = new MCUserModel();
		user.setId(uid);
		user.setType(teacher_flag == 1 ? MCBaseDefine.MCUserType.MC_USER_TYPE_TEACHER
				: MCBaseDefine.MCUserType.MC_USER_TYPE_NORMAL);

		name.setVisibility(View.VISIBLE);
		nickname_layout.setVisibility(View.VISIBLE);
		login_ic.setVisibility(View.INVISIBLE);
		mHeadImageView.setVisibility(View.VISIBLE);
		name.setText(ConfigStore.getValue(AppConstants.KEY_USER_NAME,
				getActivity()).toString());
		ViewGroup.LayoutParams lp = mHeadImageView.getLayoutParams();
		lp.width = ScreenUtils.getInstance(getActivity())
				.getScaledWidth(AppConstants.KEY_HEAD_SIZE);
		lp.height = lp.width;
		mHeadImageView.setLayoutParams(lp);
		context = getActivity().getApplicationContext();
		WebtrnUserInfoService userInfo = new WebtrnUserInfoService();
		mHeadImageView.setImageUrl(ConfigStore.getHeadUrl(context));
		// This fragment's own receiver handles the broadcast too. It redraws the avatar from the
		// local path when one is set, or else from the stored URL.
		Intent intent = new Intent();
		intent.setAction(AppConstants.ACTION_HEAD_CHANGED);
		context.sendBroadcast(intent);
		
		// Skips saving when the first model or its avatar is null. Otherwise it stores the
		// profile, clears the local path, redraws the avatar and broadcasts the change again so
		// other listeners reload it.
		AnalyzeCallback callback = new AnalyzeCallback() {
			@Override
			public void OnAnalyzeBackBlock(
					MCServiceResult myServiceResult, List list) {
				if (list != null && list.size() > 0) {
					WebtrnUserInfoModel um = (WebtrnUserInfoModel) list
							.get(0);
					if(um == null) return;
					if(um.getAvatar() == null) return;
					ConfigStore.saveAvatar(um.getAvatar(), context);
					ConfigStore.setGender(um.getGender(), context);
					ConfigStore.saveSign(um.getSign(), context);
					ConfigStore.setLocalAvatarPath(null, context);
					mHeadImageView.setImageUrl(ConfigStore.getHeadUrl(context));
					
					Intent intent = new Intent();
					intent.setAction(AppConstants.ACTION_HEAD_CHANGED);
					context.sendBroadcast(intent);
				}
				
			}
		};
		userInfo.getUserInfo(callback , context);   
	}

	/**
	 * Re-reads uid so that the updateNewMsgImage call that follows in the receiver sees the
	 * logged-out id and hides the badge.
	 */
	public void refreshAfterLogout() {
		try {
			uid = ConfigStore.getValue(AppConstants.KEY_USER_ID,
					getActivity()).toString();
		} catch (Exception e) {

		}
		name.setVisibility(View.INVISIBLE);
		nickname_layout.setVisibility(View.INVISIBLE);
		name.setText("");
		login_ic.setVisibility(View.VISIBLE);
		mHeadImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Registered only for the six actions added in onActivityCreated. Each one updates the header
	 * or the unread badge.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AppConstants.ACTION_LOGIN)) {
				refreshAfterLogin();
			} else if (intent.getAction().equals(AppConstants.ACTION_LOGOUT)) {
				refreshAfterLogout();
				updateNewMsgImage();
			}else if (intent.getAction().equals(AppConstants.ACTION_HEAD_CHANGED)) {
				// A stored local avatar file takes priority over the remote URL.
				String headPath = ConfigStore.getLocalAvatarPath(context);
				if (headPath != null) {
					Bitmap head = BitmapFactory.decodeFile(headPath);
					mHeadImageView.setImageBitmap(head);
				}else {
					String headUrl = ConfigStore.getHeadUrl(context);
					mHeadImageView.setImageUrl(headUrl);	
				}
				
			}else if (intent.getAction().equals(AppConstants.ACTION_NAME_CHANGED)) {
				name.setText(ConfigStore.getValue(AppConstants.KEY_USER_NAME, getActivity()).toString());
			}else if (intent.getAction().equals(AppConstants.ACTION_NEW_MESSAGE)
					|| intent.getAction().equals(AppConstants.ACTION_NEW_NOTICE)) {
				updateNewMsgImage();
			}
		}
	};

	private static int courseSyncSuccNum = 0;
	private static int courseNum = 0;

	/**
	 * Callback for ScormRecordSync.loadStudyRecords. It posts the result to mHandler with a 500 ms
	 * delay, so the result is handled on that handler's thread.
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult myServiceResult, List list) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = myServiceResult;
		mHandler.sendMessageDelayed(msg, 500);
	}
	
	/**
	 * Shows a toast only when the result is neither success nor empty and is marked for the user.
	 * For example, a failure whose isExposedToUser() is false is dropped silently.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message message) {
			MCServiceResult result = (MCServiceResult) message.obj;
			if (result.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
				if (result.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY && result.isExposedToUser())
					ToastUtil.show(getActivity(), result.getResultDesc());
				super.handleMessage(message);
			}
		}
	};

	
	/**
	 * Scans LogicInitializer.unreadCounts and stops at the first non-zero entry. Example: counts
	 * {3→0, 7→2} stop at 2, so the badge shows. A null or empty map, or all zeros, leaves 0 and
	 * hides it. Logged out, the badge is always hidden.
	 */
	private void updateNewMsgImage() {
		if (newmessage_img != null) {
			if (!AppConstants.NO_USER.equals(uid)) {
				int unreadCnt = 0;
				if (LogicInitializer.unreadCounts != null) {
					for (int i = 0; i < LogicInitializer.unreadCounts.size(); i++) {
						unreadCnt = LogicInitializer.unreadCounts
								.get(LogicInitializer.unreadCounts.keyAt(i));
						if (unreadCnt != 0)
							break;
					}
				}
				if (unreadCnt == 0) {
					newmessage_img.setVisibility(View.GONE);
				} else {
					newmessage_img.setVisibility(View.VISIBLE);
				}
			} else {
				newmessage_img.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	
	
	/**
	 * Does nothing when the fragment is detached or the host is not MCMainActivity.
	 */
	private void switchFragment(Fragment fragment,int f_id) {
		if (getActivity() == null)
			return;
		if(getActivity() instanceof MCMainActivity) {
			MCMainActivity mainActivity = (MCMainActivity) getActivity() ;
			mainActivity.switchContent(fragment,f_id);
		}
	}

	@Override
	public void OnLoginBack(MCCommonResult loginResult) {
	}

	/**
	 * Stores the picked category and shows its name as the title. currentCourseTypeName keeps that
	 * name, so later taps on the all-courses row show it again. Hides the overlay, marks the
	 * change as a click and turns the arrow back.
	 */
	@Override
	public void onCourseTypeItemClick(String key , CategoryModel item) {
		types.put(key, item);
		Fragment f = (Fragment) fragments.get(R.id.allcourse_layout);
		mSlidingTitle.setMidViewText(item.getName());
		currentCourseTypeName = item.getName();
		mCourseTypeLayout.setVisibility(View.GONE);
		isClick = true;
		courseTypeViewAnim(false, mCourseTypeLayout,f);
		arrowAnim(arrowImageView);
	}

}
