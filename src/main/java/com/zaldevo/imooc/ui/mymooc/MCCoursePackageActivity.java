/*
 * Shows one course package as a list of its courses, under a header with package details, a
 * study-progress bar and one action button. requestData always loads the course list, and when the
 * package is already selected it also loads study progress. The progress reply reaches
 * messageHandler as message 1, which sets the button label and visibility and fills the progress
 * bar. The click listener branches on that label: "立即选课" sends a select request, "申请学分" applies
 * for credit once progress reaches 100, and "已申请学分" only shows a toast. Confirming the success
 * dialog posts message 0, which marks the package selected, redraws the list and reloads progress.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.asyncimage.MCAsyncImageDefine;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCCoursePackageModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.CreditProgressModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.ui.base.MCBaseListActivity;
import com.zaldevo.imooc.ui.course.CourseListFragment;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.imooc.ui.view.ExpandableTextView;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

public class MCCoursePackageActivity extends MCBaseListActivity {
	/**
	 * Package passed in under the "course" extra; its getCouserId() is the id sent with every
	 * request in this activity.
	 */
	private MCCoursePackageModel packageModel;
	/**
	 * Held per instance of this activity. onCreate overwrites it from the
	 * extras, and message 0x00 sets it to true.
	 */
	private boolean selectCourseState = false;// 选课状态
	ExpandableTextView descriptionView;
	/**
	 * The button's label text is its state, and the click listener compares the trimmed text with
	 * the exact strings that messageHandler sets, so both places must change together.
	 */
	Button selectButton;
	private TextView unitView;
	private TextView managerView;
	private TextView packageNameView;
	private RelativeLayout studyProgressLayout;
	private ProgressBar studyProgressBar;
	private TextView studyProgressText;
	/**
	 * Percent parsed from the progress reply's string, e.g. "85.5" gives 85.5, which shows as bar
	 * 85 and text "85.5%"; it stays 0 until a reply arrives.
	 */
	double studyProgress;
	/**
	 * Holds loading dialogs and confirm dialogs in turn; each new dialog replaces the reference,
	 * so a later dismiss acts on whichever dialog was stored last.
	 */
	private ConfirmDialog progressDialog;
	private String creditType;
	private String creditValue;
	private CreditProgressModel studyProgressModel;
	private ContentLoader requestService;
	/**
	 * Replaced on every bind with the first entry of the bound item's course list; it supplies the
	 * header text.
	 */
	MCCourseModel firstCourse;
	private Handler uiHandler = new Handler();
	private DialogFactory dialogBuilder = new DialogFactory();
	/**
	 * Shared handler taken from CourseListFragment; the not-enough-credit dialog sends it 966 or
	 * 967 before closing this activity.
	 */
	private Handler finishHandler;
	@Override
	public String getNoDataTip() {
		// Tip text for an empty course list.
		return "列表为空";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestService = new CourseSearchService();
		// The intent must carry extras holding a "course" package, since every request
		// dereferences packageModel.
		Bundle myBundle = this.getIntent().getExtras();
		packageModel = (MCCoursePackageModel) myBundle
				.getSerializable("course");
		selectCourseState = myBundle.getBoolean("selectCourseState");
		creditType = myBundle.getString("creditType");
		creditValue = myBundle.getString("creditValue");
		// The extras are read before super.onCreate, so packageModel, selectCourseState and the
		// credit fields already hold their values during the base class's creation.
		super.onCreate(savedInstanceState);
		Logger.debug(getTag(), getTag()+"creditValue ="+creditValue);
		finishHandler = CourseListFragment.getSharedHandler();
	}

	/**
	 * 请求数据
	 */
	@Override
	public void requestData() {
		// Selected packages load progress as well as the list; unselected ones send no progress
		// request, so message 1 isn't produced from here.
		if (selectCourseState) {
			loadStudyProgress();
			loadCourseList();
		} else {
			loadCourseList();
		}
	}

	private void loadStudyProgress() {
		// Progress request for this package's id at the current page; only the first returned
		// element is used, and a null or empty reply leaves the header unchanged.
		this.requestService.sendRequest(AppUrls.getInstance().studyProgressUrl,
				"MCCoursePackageStudyPro", mCurrentPage,
				new AnalyzeCallback() {

					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result,
							List data) {
						if (data == null || data.isEmpty()) {
							return;
						}
						studyProgressModel = (CreditProgressModel) data.get(0);
						if (studyProgressModel != null) {
							// The model goes to messageHandler as message 1 so that the header
							// views are updated in handleMessage rather than in this callback.
							Message msg = messageHandler.obtainMessage();
							msg.obj = studyProgressModel;
							msg.what = 1;
							messageHandler.sendMessage(msg);
							studyProgress = Double.parseDouble(studyProgressModel
									.getProgress());
						}
					}
				}, this, packageModel.getCouserId(), null, null);
	}

	private void loadCourseList() {
		// The activity is passed as both callback and context, so the list results go to the base
		// list class's own handling.
		this.requestService.sendRequest(AppUrls.getInstance().packageCourseListUrl,
				"MCCoursePackageActivity", mCurrentPage, this, this,
				packageModel.getCouserId(), null, null);
	}

	/**
	 * item 点击
	 * 
	 * @param item
	 *            当前点击的item 对应的数据
	 */
	@Override
	public void doAfterItemClick(Object item) {
		// Opening a course needs a selected package; otherwise a toast asks the user to select it
		// first.
		MCCourseModel model=(MCCourseModel)item;
			if (selectCourseState) {
				Intent intent=new Intent(this,ShowMoocActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putSerializable("course", model);
				intent.putExtras(mBundle);
				startActivity(intent);
			}else{
				ToastUtil.show(this, "请您先选课");
			}		
	}

	/**
	 * 返回 功能的title
	 */
	@Override
	public String getFunctionTitle() {
		return "项目";
	}

	/**
	 * 设置 adpter
	 */
	@Override
	public void initAdapter() {
		// The header is inflated without a parent and added to the list only at the end of this
		// method, after the adapter and listeners are set up.
		View titleView = LayoutInflater.from(this).inflate(
				R.layout.course_packager_layout, null);
		selectButton = (Button) titleView.findViewById(R.id.select_text);
		descriptionView = (ExpandableTextView) titleView
				.findViewById(R.id.package_desc);
		packageNameView = (TextView) titleView
				.findViewById(R.id.package_name);
		studyProgressBar = (ProgressBar) titleView
				.findViewById(R.id.study_progressBar);
		studyProgressText = (TextView) titleView
				.findViewById(R.id.study_progressTv);
		unitView = (TextView) titleView.findViewById(R.id.sub_unit);
		managerView = (TextView) titleView.findViewById(R.id.charge_person);
		studyProgressLayout = (RelativeLayout) titleView
				.findViewById(R.id.study_progress_layout);

		adapter = new CourseAdapter(this, R.layout.course_item_layout) {
			protected void bindItem(AdapterViewHolder viewHolder, final MCCourseModel item) {
				// Each item must carry a non-empty course list; this lookup runs before the try
				// block, so its failure is not caught there.
				firstCourse = (MCCourseModel) item.getCouserModelList().get(0);
				try {
					viewHolder.getView(R.id.downloading_img).setVisibility(View.GONE);
					viewHolder.setText2(R.id.name, item.getName());
					viewHolder.setText2(R.id.desc, item.getDescription());

					// Student state "0", "1" or "2" shows exactly one of the three labels; any
					// other value leaves their visibility as it was on the reused row.
					if ("0".equals(item.getStudentState())) {
						viewHolder.setText2(R.id.tv_starstudenty, "开始学习");
						viewHolder.setVisible(R.id.tv_starstudenty, true);
						viewHolder.setVisible(R.id.tv_starstudenty1, false);
						viewHolder.setVisible(R.id.tv_starstudenty2, false);
					} else if ("1".equals(item.getStudentState())) {
						viewHolder.setText2(R.id.tv_starstudenty1,
								"继续学习");
						viewHolder.setVisible(R.id.tv_starstudenty, false);
						viewHolder.setVisible(R.id.tv_starstudenty1, true);
						viewHolder.setVisible(R.id.tv_starstudenty2, false);
					} else if ("2".equals(item.getStudentState())) {
						viewHolder.setText2(R.id.tv_starstudenty2,
								"学习完成");
						viewHolder.setVisible(R.id.tv_starstudenty, false);
						viewHolder.setVisible(R.id.tv_starstudenty1, false);
						viewHolder.setVisible(R.id.tv_starstudenty2, true);
					}
					// Width comes from COURSE_IMAGE_SIZE scaled to the screen and height is
					// derived from that width; content_layout gets the same size so it lines up
					// with the image.
					ViewGroup.LayoutParams layoutParams = viewHolder.getView(R.id.image)
							.getLayoutParams();
					layoutParams.width = ScreenUtils.getInstance(
							MCCoursePackageActivity.this).getScaledWidth(
							AppConstants.COURSE_IMAGE_SIZE);
					layoutParams.height = ScreenUtils.getInstance(
							MCCoursePackageActivity.this).getScaledHeight(layoutParams.width);
					viewHolder.getView(R.id.image).setLayoutParams(layoutParams);
					ViewGroup.LayoutParams layoutParams_LG = viewHolder.getView(
							R.id.content_layout).getLayoutParams();
					layoutParams_LG.width = layoutParams.width;
					layoutParams_LG.height = layoutParams.height;
					viewHolder.getView(R.id.content_layout)
							.setLayoutParams(layoutParams_LG);

					// 设置默认资源ID 下载失败情况下的顯示
					viewHolder.setDefaultImageResId2(R.id.image,
							R.drawable.course_default_bg);
					// The image is loaded at the computed size as a circle, with course_default_bg
					// shown if loading fails.
					viewHolder.setImageUrl2(R.id.image, item.getImageUrl(),
							MCCacheManager.getInstance().getImageLoader(),
							layoutParams.width, layoutParams.height, false,
							MCAsyncImageDefine.ImageType.CICLE_IMAGE,
							null);
					// 标题头显示目标课程名
					if (firstCourse != null) {
						// The header is rewritten on every bind, so it ends up showing the first
						// course of the item bound last.
						descriptionView.setText(firstCourse.getDescription());
						packageNameView.setText(firstCourse.getName());
						if (!TextUtils.isEmpty(firstCourse.getPersonWork())) {
							unitView.setText("所属单位："
									+ firstCourse.getPersonWork());
						} else {
							unitView.setText("所属单位：暂无");
						}
						if (!TextUtils.isEmpty(firstCourse.getManager())) {
							managerView.setText("负责人："
									+ firstCourse.getManager());
						} else {
							managerView.setText("负责人：暂无");
						}
					}
					viewHolder.setVisible(R.id.credit_Type, false);
					viewHolder.setVisible(R.id.credit_Value, false);
					// 设置讲师名称
					if (!TextUtils.isEmpty(item.getTeacherName())) {
						viewHolder.setText2(R.id.techer_name,
								item.getTeacherName());
					} else {
						viewHolder.setText2(R.id.techer_name, "暂无");
					}
					// 讲师工作单位
					if (!TextUtils.isEmpty(item.getWorkPlace())) {
						viewHolder.setText2(R.id.work_place,
								item.getWorkPlace());
					} else {
						viewHolder.setText2(R.id.work_place, "暂无");
					}

				} catch (Exception e) {
					// Any failure while binding is only printed, leaving the row partly filled.
					e.printStackTrace();
				}
			}

			@Override
			protected void convert(AdapterViewHolder viewHolder, Object item) {
				bindItem(viewHolder, (MCCourseModel) item);
			}
		};
		descriptionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int level=descriptionView.getExpandState();
				switch (level) {
				default:
					break;
				}
				
			}
		});
		// 选课按钮点击
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ("立即选课".equals(selectButton.getText().toString().trim())) {
					progressDialog = dialogBuilder.createLoadingDialog(MCCoursePackageActivity.this,
							"选课中...", 1);
					progressDialog.setCancelable(true);
					// Stored value sent as an extra request parameter with the select request.
					String ItemListId = ConfigStore.getString(
							MCCoursePackageActivity.this, "ItemListId",
							"ItemListId");
					requestService.sendRequest(AppUrls.getInstance().selectPacCourseUrl,
							"MCCoursePackageActivity", mCurrentPage,
							new AnalyzeCallback() {
								@Override
								public void OnAnalyzeBackBlock(
										MCServiceResult result, List data) {
									progressDialog.dismiss();
									// Code 1 shows the success dialog, stores "YES" under
									// isSelectCouse and broadcasts LIST_REFRESH_ACTION so other
									// lists reload; 2001 and failures with a description store
									// "NO", while a failure without a description only shows a
									// toast and leaves the stored flag unchanged.
									switch (result.getErrorcode()) {
									case 1:
										showSelectDialog("",
												"您已经选课成功，您可以：", R.layout.couser_add_succ_dialog);
										ConfigStore.putString(
												MCCoursePackageActivity.this,
												"isSelectCouse", "isSelectCouse",
												"YES");
										sendBroadcast(new Intent(AppConstants.LIST_REFRESH_ACTION));
										break;
									case 2001:
										ToastUtil.show(MCCoursePackageActivity.this,
												"选课失败");
										ConfigStore.putString(
												MCCoursePackageActivity.this,
												"isSelectCouse", "isSelectCouse",
												"NO");

										break;
									default:
										if (!TextUtils.isEmpty(result
												.getResultDesc())) {
											ToastUtil.show(MCCoursePackageActivity.this,
													result.getResultDesc());
											ConfigStore.putString(
													MCCoursePackageActivity.this,
													"isSelectCouse", "isSelectCouse",
													"NO");
										} else {
											ToastUtil.show(MCCoursePackageActivity.this,
													"选课失败");
										}
										break;

									}
								}
							}, MCCoursePackageActivity.this, packageModel.getCouserId(), ItemListId,
							null);
				} else if ("申请学分".equals(selectButton.getText().toString()
						.trim())) {
					// Credit can be applied for only at 100 percent or more; before any progress
					// reply studyProgress is 0, so this branch shows the not-completed toast.
					if(studyProgress >=100) {
					progressDialog = dialogBuilder.createLoadingDialog(MCCoursePackageActivity.this,
							"申请中...", 1);
					progressDialog.setCancelable(true);
					requestService.sendRequest(AppUrls.getInstance().applyCreditUrl,
							"MCCoursePackageStudyPro", mCurrentPage,
							new AnalyzeCallback() {

								@Override
								public void OnAnalyzeBackBlock(
										MCServiceResult result, List data) {
									progressDialog.dismiss();
									// 2001 and 2002 give the same toast; 2004 opens the
									// not-enough-credit dialog, which closes this activity.
									switch (result.getErrorcode()) {
									case 1:
										ToastUtil.show(MCCoursePackageActivity.this,
												"申请成功");
										break;
									case 2001:
										ToastUtil.show(MCCoursePackageActivity.this,
												"申请失败请稍后再来申请");
										break;
									case 2002:
										ToastUtil.show(MCCoursePackageActivity.this,
												"申请失败请稍后再来申请");
										break;
									case 2004:
										showNotEnoughCreditDialog("","可用学分不足",R.layout.couser_studtycred_notenough_layout);
										break;
									default:
										if (!TextUtils.isEmpty(result
												.getResultDesc())) {
											ToastUtil.show(MCCoursePackageActivity.this,
													result.getResultDesc());
										} else {
											ToastUtil.show(MCCoursePackageActivity.this,
													"申请失败请稍后再来申请");
										}
										break;
									}
								}
							}, MCCoursePackageActivity.this, packageModel.getCouserId(), null, null);
				}else{
					ToastUtil.show(MCCoursePackageActivity.this, "课程成绩不达标，请继续完成学习");
				}
				} else if ("已申请学分".equals(selectButton.getText().toString()
						.trim())) {
					ToastUtil.show(MCCoursePackageActivity.this, "已申请学分");
				}
			}
		});
		// Runs after the adapter is built, so the header sits above the course rows.
		mListView.addHeaderView(titleView);
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x00:
				// Message 0 comes from confirming the select dialog: it marks the package
				// selected, rebinds rows so clicks open courses, and requests progress, whose
				// reply arrives as message 1 and switches the button to the credit states.
				selectCourseState = true;
				adapter.notifyDataSetChanged();
				loadStudyProgress();
				break;
			case 0x01:
				CreditProgressModel model = (CreditProgressModel) msg.obj;
				double progress = Double.parseDouble(model.getProgress());
				if (selectCourseState) {
					// Button state "0" hides the button but keeps its space, "1" shows it, and
					// other values leave it unchanged.
					if ("0".equals(model.getButtonState())) {
						selectButton.setVisibility(View.INVISIBLE);
					} else if ("1".equals(model.getButtonState())) {
						selectButton.setVisibility(View.VISIBLE);
					}
					if ("1".equals(model.getApplyState())) {
						selectButton.setText("已申请学分");
					} else {
						selectButton.setText("申请学分");
					}
					studyProgressLayout.setVisibility(View.VISIBLE);
					studyProgress = Double
							.parseDouble(studyProgressModel.getProgress());
					// The bar takes the whole-number part, e.g. 99.9 shows as 99 while the text
					// shows "99.9%".
					studyProgressBar.setProgress((int) studyProgress);
					studyProgressText
							.setText(studyProgress + "%");
				} else {

					// An unselected package shows the select label and hides the progress area.
					selectButton.setText("立即选课");
					selectButton.setVisibility(View.VISIBLE);
					studyProgressLayout.setVisibility(View.GONE);
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};


	public void showSelectDialog(String title,String content,int layoutResId){
		progressDialog = new ConfirmDialog(title,content,layoutResId);
		// Not cancelable, so the user has to choose. Confirming marks the package as selected and
		// refreshes the list and the header; cancelling closes this activity.
		progressDialog.setCancelable(false);
		ConfirmDialog.showDialog(this, progressDialog, "课程包选课");
		// The listeners are attached 200 ms after showDialog, on the dialog held in progressDialog
		// at that moment.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				progressDialog.setOnConfirmListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Message 0 is queued before the dialog is dismissed; the activity stays
						// open.
						messageHandler.sendEmptyMessage(0x00);
						progressDialog.dismiss();

					}
				});

				progressDialog.setCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						progressDialog.dismiss();
						finish();
					}
				});
			}
		}, 200);	
	}
	/**
	 * Cancelable notice that available credit is not enough; both of its buttons notify
	 * finishHandler and close the activity.
	 */
	public void showNotEnoughCreditDialog(String title,String content,int layoutResId){
		progressDialog = new ConfirmDialog(title,content,layoutResId);
		progressDialog.setCancelable(true);
		ConfirmDialog.showDialog(this, progressDialog, "可用学分不足");
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				progressDialog.setOnConfirmListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 966 marks the confirm button, while the cancel button sends 967.
						finishHandler.sendEmptyMessage(966);
							progressDialog.dismiss();
							finish();

					}
				});

				progressDialog.setCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishHandler.sendEmptyMessage(967);
						progressDialog.dismiss();
						finish();
					}
				});
			}
		}, 200);	
	}
}
