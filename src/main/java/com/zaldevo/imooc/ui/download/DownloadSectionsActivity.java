/*
 * Lists one course's downloaded and downloading sections. From this list the user can start, pause
 * or cancel downloads, open finished sections, and select rows to delete in an edit mode. onCreate
 * reads the course id and name from the intent and builds a CourseAdapter whose bindItem draws
 * each row and attaches a DownloadCallback to the row's task. The loader hands nodes to
 * OnAnalyzeBackBlock, which filters and sorts them into the adapter. Callbacks post numbered
 * messages to the handler, which finds row views by the tags bindItem set. Each row's
 * control-drawable level also serves as its download state, and onItemClick reads that level back
 * to pick an action.
 */
package com.zaldevo.imooc.ui.download;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.download.DownloadCallback;
import com.zaldevo.base.download.DownloadManager;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.download.MCDownloadNode;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.MCNetworkDefine.MCNetworkStatus;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.preference.PreferenceHelper;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.db.scorm.ScormScoDbUtil;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.SectionGroupModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.DownloadNodeLoader;
import com.zaldevo.imooc.logic.service.DownloadNodeLoaderImpl;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.scorm.MCScormScreenNoThumbActivity;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.scorm.MCScormSFPScreenActivity;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.showmooc.ShowMoocHelper;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DownloadSectionsActivity extends MCBaseActivity implements
		OnClickListener, OnItemClickListener, AnalyzeCallback {
	private Dialog dialog;
	private static String TAG = DownloadSectionsActivity.class.getSimpleName();
	private BaseTitleView titleView;
	private ListView listView;
	private String courseId;
	private LinearLayout bottomLayout;
	private TextView checkedAllText, deleteText;
	private DownloadNodeLoader loader;
	private CourseAdapter adapter;
	private DownloadManager downloadManager;
	private boolean editMode = false;
	/**
	 * Rows currently ticked in edit mode. Membership is tested with contains/remove, so it relies
	 * on the node's equals. It is emptied whenever edit mode is left or a delete completes.
	 */
	private List<MCDownloadVideoNode> checkedNodes = new ArrayList<MCDownloadVideoNode>();
	private String courseName;
	

	/**
	 * Receives messages from the DownloadCallback in bindItem and from onItemClick, and applies
	 * them to the row views. Codes: 0 is start, 1 is progress, 2 is finish, 3 is error, and 4 is a
	 * plain list refresh.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			SeekBar seekBar = null;
			ImageView imageView = null;
			TextView mediaText = null;
			MCDownloadVideoNode updatedNode = null;
			MCDownloadVideoNode node = (MCDownloadVideoNode) msg.obj;
			if (node != null) {
				// Row views are looked up by the tags bindItem assigns. A row that is not
				// currently bound yields null, so every view update below is null-guarded.
				seekBar = (SeekBar) listView.findViewWithTag("mSeekbar_"
						+ node.getSectionId());
				imageView = (ImageView) listView
						.findViewWithTag("download_controll_"
								+ node.getSectionId());
				mediaText = (TextView) listView.findViewWithTag("media_size_"
						+ node.getSectionId());
				// The callback's node may be a different object from the one held in the adapter.
				// Copying the sizes onto the adapter's node keeps later rebinds in step with the
				// download.
				updatedNode = findNodeBySectionId(node.getSectionId());

			}
			if (updatedNode != null) {
				updatedNode.downloadSize = node.downloadSize;
				updatedNode.fileSize = node.fileSize;
			}
			switch (msg.what) {
			// Start: level 2 is the level bindItem uses for an active download. onItemClick maps
			// level 2 to a pause.
			case 0:
				if (imageView != null) {
					imageView.getBackground().setLevel(2);
				}
				break;
			case 1:
				if (seekBar != null) {
					seekBar.setProgress(node.getDownloadProgress());
				}
				if (mediaText != null) {
					// arg1 and arg2 carry the downloaded and total sizes set in onProgress, shown
					// as "done/total".
					mediaText.setText(FileUtils.formatFileSize(msg.arg1)
							+ "/" + FileUtils.formatFileSize(msg.arg2));
				}
				break;
			case 2:        //下载完成
				if (seekBar != null) {
					seekBar.setVisibility(View.GONE);// 隐藏进度条
				}
       
				if (imageView != null) {        //scorm下载完成
					// Only nodes whose type value is 5 keep the control visible at level 3, and a
					// tap on it opens the section. Other finished types hide the control.
					if (node.getNodeType().value() == 5){
						imageView.getBackground().setLevel(3);
						imageView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								launchScormSection(node);
							}
						});
					} else {        //其他类型下载完成隐藏画圈
						imageView.setVisibility(View.GONE);
					}
				
				}
				if (mediaText != null) {
					// After finishing, only the total size is shown.
					mediaText.setText(FileUtils.formatFileSize(msg.arg2));
				}
				break;
			case 3:
				// An error string in the bundle makes the handler log it and drop the task from
				// the manager. Either way the control goes to level 1, which a later row tap turns
				// into startDownload.
				if (msg.getData().getString("error") != null){
					System.out.println((msg.getData().getString("error")));
					downloadManager.removeTask(new DownloadTask( node));
				}
				if (imageView != null) {
					imageView.getBackground().setLevel(1);// 失败状态
				}
				break;
			case 4:
				// Sent 300 ms after an item click, so that every row is redrawn from the manager's
				// updated task state.
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 根据sectionId来查找相应的下载模型
	 */
	public MCDownloadVideoNode findNodeBySectionId(String sectionId) {
		// Linear scan of the adapter list that skips null entries and returns the first node with
		// a matching section id, or null. sectionId itself must not be null, because equals is
		// called on it.
		MCDownloadVideoNode updatedNode = null;
		Iterator<MCDownloadVideoNode> it = adapter.getAdapterList().iterator();
		while (it.hasNext()) {
			MCDownloadVideoNode node = it.next();
			if (node == null) {
				continue;
			} else if (sectionId.equals(node.getSectionId())) {
				updatedNode = node;
				break;
			}
		}
		return updatedNode;
	}

	/**
	 * 视频/SFP/Scorm回调函数
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List list) {
		// The list is cleared before the result is checked, so a failed load leaves the screen
		// empty rather than stale.
		adapter.clear();
		List<MCDownloadVideoNode> tmpList = new ArrayList<MCDownloadVideoNode>();
		if (serviceResult.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
			List<MCDownloadVideoNode> tmpNodes = list;
			for (MCDownloadVideoNode node : tmpNodes) {
				// SFP and SCORM nodes appear only as their parent node. Finished downloads are
				// kept only if the file still exists. Unfinished nodes are always kept.
				if (node.getNodeType() == MCDownloadNodeType.MC_SFP_TYPE
						|| node.getNodeType() == MCDownloadNodeType.MC_SCORM_TYPE) {
					if (node.isParent()) {
						tmpList.add(node);
					}
				} else if (node.isDownloadOver()) {
					if (FileUtils.fileExists(node.getFilename(),
							this)) {
						tmpList.add(node);
					}

				} else {
					tmpList.add(node);
				}
			}
			// 先按章排序，然后按节排序
			Collections.sort(tmpList, new Comparator<MCDownloadVideoNode>() {

				public int compare(MCDownloadVideoNode lhs,
						MCDownloadVideoNode rhs) {
					// Orders by chapter_seq first, then section_seq. For example, chapter 1
					// section 3 comes before chapter 2 section 1, and equal pairs compare as 0.
					int value = 1;

					if (lhs.getChapter_seq() > rhs.getChapter_seq()) {
						value = 1;
					} else if (lhs.getChapter_seq() < rhs.getChapter_seq()) {
						value = -1;
					} else if (lhs.getSection_seq() > rhs.getSection_seq()) {
						value = 1;
					} else if (lhs.getSection_seq() < rhs.getSection_seq()) {
						value = -1;
					} else {
						value = 0;
					}

					return value;
				}
			});
			adapter.addAll(tmpList);
		}

	}

	/**
	 * 选中列表中所有的节点
	 */
	private void checkAllNodes() {
		// Copies every adapter node into the selection. onItemClick then sees the selection size
		// equal the list size and shows the uncheck-all label.
		checkedNodes.clear();
		checkedNodes.addAll(adapter.getAdapterList());
	}

	public void initViews() {
		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		listView = (ListView) findViewById(R.id.mListView);
		listView.setOnItemClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		checkedAllText = (TextView) findViewById(R.id.checkedAll_tv);
		deleteText = (TextView) findViewById(R.id.delete_tv);
		
		titleView.setRightTextColor(Color.BLACK);
		// The title is set only for a non-empty course name. Otherwise the layout's default title
		// stays.
		if (courseName != null && !courseName.equals("")) {
			titleView.setTitle(courseName + " ");
		}
		
		// The left title icon behaves the same as the back key in onKeyUp: it returns RESULT_OK
		// and finishes.
		titleView.findViewById(R.id.left_img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}



	/**
	 * Passed to ScormRecordSync when launching finished sections.
	 */
	private DialogFactory dialogHelper = new DialogFactory();
	private void bindListeners() {
		titleView
				.setRigTextListener(new BaseTitleView.OnRightViewClickListener() {
					@Override
					public void onRightViewClick() {
						// The right title text toggles edit mode. Leaving it hides the bottom bar,
						// restores the labels and drops the selection. Either way the adapter is
						// refreshed, so bindItem can swap controls for check boxes.
						if (editMode) {
							editMode = false;
							bottomLayout.setVisibility(View.GONE);
							titleView.setRightText(getString(R.string.download_edit_label));
							checkedAllText.setText(getResources().getString(
									R.string.chapter_download_checkedall));// 可以点全选
							checkedNodes.clear();
						} else {
							editMode = true;
							bottomLayout.setVisibility(View.VISIBLE);
							titleView
									.setRightText(getString(R.string.cancel));// 标题右侧显示取消
						}
						adapter.notifyDataSetChanged();
					}
				});
		checkedAllText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// 全选/取消全选
		if (viewId == R.id.checkedAll_tv) {
			// The select-all state is held only in the label text: if it reads "uncheck all", the
			// tap clears the selection, and otherwise it selects every row.
			if (checkedAllText.getText().equals(
					getResources().getString(R.string.chapter_download_uncheckedall))) {
				checkedNodes.clear();
				adapter.notifyDataSetChanged();

				checkedAllText.setText(getResources().getString(
						R.string.chapter_download_checkedall));
			} else {
				checkAllNodes();
				adapter.notifyDataSetChanged();

				checkedAllText.setText(getResources().getString(
						R.string.chapter_download_uncheckedall));
			}

		// 删除选中的节
		} else if (viewId == R.id.delete_tv) {
			// With nothing selected, the delete tap simply leaves edit mode without asking. Note
			// that unlike the title toggle it does not refresh the adapter.
			if (checkedNodes.size() > 0) {
				 
				final ConfirmDialog dialog = new ConfirmDialog(getString(R.string.download_network_title),getString(R.string.delete_download_label, checkedNodes.size()),R.layout.network_dialog_layout);
				// The confirm listener is attached 200 ms after this call is scheduled, which is
				// after dialog.show below has run.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dialog.setOnConfirmListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Each selected section is deleted through the manager by section
								// id, and then the same nodes are removed from the adapter. The
								// selection and edit-mode UI are then reset.
								for (MCDownloadVideoNode node : checkedNodes) {
									downloadManager.deleteDownload(node.getSectionId());
								}
								adapter.removeAll(checkedNodes);
								checkedNodes.clear();
								checkedAllText.setText(getResources().getString(
										R.string.chapter_download_checkedall));
								editMode = false;
								bottomLayout.setVisibility(View.GONE);
								titleView.setRightText(getString(R.string.download_edit_label));
								dialog.dismiss();
							}
						});
					}
				}, 200);
				dialog.show(DialogFactory.getFragmentManager(this), "删除");
			} else {
				editMode = false;
				titleView.setRightText(getString(R.string.download_edit_label));
				bottomLayout.setVisibility(View.GONE);

			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(TAG, "DownloadSectionsActivity action:"+ action);
			// REFRESH only redraws rows from the current nodes. RELOAD asks the loader again, so
			// the full list arrives back through OnAnalyzeBackBlock.
			if (action.equals(AppConstants.ACTION_DOWNLOAD_REFRESH)) {
				adapter.notifyDataSetChanged();
			} else if (action.equals(AppConstants.ACTION_DOWNLOAD_RELOAD)) {
				loader.loadSectionNodes(MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, courseId, DownloadSectionsActivity.this, context);

			} 

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_section_layout);
		// getExtras must be non-null here. courseId is read as a Serializable and cast to String.
		courseId = (String) getIntent().getExtras().getSerializable("courseId");
		courseName = getIntent().getExtras().getString("courseName");
		initViews();
		bindListeners();
		downloadManager = DownloadManager.getInstance();
		
		adapter = new CourseAdapter(this, R.layout.download_sections_item_layout) {

			@Override
			protected void convert(AdapterViewHolder viewHolder, Object item) {
				MCDownloadVideoNode node = (MCDownloadVideoNode) item;
				bindItem(viewHolder, node);
			}
			
			// Runs on every row bind. Besides drawing the row, it may pause or resume all
			// downloads based on network state and the mobile-data preference, and it replaces the
			// task's listener each time.
			protected void bindItem(AdapterViewHolder viewHolder, final MCDownloadVideoNode node) {
				try {
					viewHolder.setText2(R.id.name, node.getSectionName());
					DownloadTask task = DownloadManager.tasks.get(node
							.getSectionId());
					
					// These tags are the keys the handler uses with findViewWithTag. They must
					// stay in the same "prefix_sectionId" form on both sides.
					viewHolder.getView(R.id.download_controll).setTag(
							"download_controll_" + node.getSectionId());
					viewHolder.getView(R.id.media_size).setTag(
							"media_size_" + node.getSectionId());
					
					viewHolder.getView(R.id.mSeekbar).setTag(
							"mSeekbar_" + node.getSectionId());

					MCNetworkStatus status = NetworkManager
							.getNetworkStatus(DownloadSectionsActivity.this);
					// Without a task the control is level 1, so a tap starts the download. A
					// downloading task is level 2 when it may run on the current network, and
					// level 1 with everything paused when it may not.
					if (task == null) {
						viewHolder.getView(R.id.download_controll).getBackground().setLevel(1);
					} else if (downloadManager.isDownloading(task)) {// 正在下载

						if (status == MCNetworkStatus.MC_NETWORK_STATUS_NONE) {
							viewHolder.getView(R.id.download_controll).getBackground().setLevel(1);
							downloadManager.pauseAll();
						} else if (status == MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
							// Mobile data lets a running download continue only when the
							// DOWNLOAD_WITH_MOBILE_NETWORK setting is on.
							if (PreferenceHelper.getInstance(
									DownloadSectionsActivity.this,
									AppConstants.SETTINGS_PREFERENCE).getBoolean(
									AppConstants.DOWNLOAD_WITH_MOBILE_NETWORK)) {
								viewHolder.getView(R.id.download_controll).getBackground().setLevel(2);
								
							} else {
								viewHolder.getView(R.id.download_controll).getBackground().setLevel(1);
								downloadManager.pauseAll();
							}
						} else if (status == MCNetworkStatus.MC_NETWORK_STATUS_WIFI) {
						    viewHolder.getView(R.id.download_controll).getBackground().setLevel(2);
							downloadManager.resumeAll();
						}

					} else if (downloadManager.isWaiting(task)) {// 等待状态
						// A waiting task shows level 1 on mobile data and level 0 otherwise. A tap
						// on level 0 cancels the wait, while a tap on level 1 starts the download.
						if (status == MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
							viewHolder.getView(R.id.download_controll).getBackground().setLevel(1);
						} else {
							viewHolder.getView(R.id.download_controll).getBackground().setLevel(0);
						}
					} else {// 失败状态
						viewHolder.getView(R.id.download_controll).getBackground().setLevel(1);
					}
					

					// Finished rows hide the progress bar and show just the file size. Unfinished
					// rows show "downloaded/total" and the progress value.
					if (node.isDownloadOver()) {
						viewHolder.getView(R.id.mSeekbar).setVisibility(View.INVISIBLE);
						viewHolder.setText2(R.id.media_size, FileUtils.formatFileSize(node.getFileSize()));
					} else {
						viewHolder.getView(R.id.mSeekbar).setVisibility(View.VISIBLE);
						viewHolder.getView(R.id.download_controll).setVisibility(View.VISIBLE);
						viewHolder.setText2(R.id.media_size, FileUtils.formatFileSize(node.getDownloadSize())+ "/" + FileUtils.formatFileSize(node.getFileSize()));
						viewHolder.setProgress2(R.id.mSeekbar, node.getDownloadProgress());
					}

					// In edit mode the check box replaces the download control. Its level, 1 for
					// ticked and 0 for not, follows checkedNodes.
					if (editMode) {
						viewHolder.getView(R.id.download_controll).setVisibility(View.GONE);
						viewHolder.getView(R.id.check).setVisibility(View.VISIBLE);
						if (checkedNodes.contains(node)) {
							viewHolder.getView(R.id.check).getBackground().setLevel(1);
						} else {
							viewHolder.getView(R.id.check).getBackground().setLevel(0);
						}
					} else {
						// A finished row gets level 3 and a click that opens the section.
						// Immediately after that, the control is set to GONE below.
						if (node.isDownloadOver()){
							viewHolder.getView(R.id.download_controll).getBackground().setLevel(3);
							viewHolder.setOnClickListener4(R.id.download_controll, new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									launchScormSection(node);
								}
							});
						}
						else {
							viewHolder.getView(R.id.download_controll).setVisibility(View.VISIBLE);
						}
						viewHolder.getView(R.id.check).setVisibility(View.GONE);
						
						if (node.isDownloadOver()){
						
							viewHolder.getView(R.id.download_controll).setVisibility(View.GONE);
						}			
					}
					if (task != null) {
						// Each callback only wraps the node into a Message, so all view work runs
						// in handler.handleMessage. The handler was created with the activity on
						// the main thread. arg1 and arg2 carry the sizes as int.
						task.setListener(new DownloadCallback() {

							@Override
							public void onError(
									MCDownloadNode node, String error) {
								android.os.Message msg = new android.os.Message();
								msg.what = 3;
								msg.obj = node;
								Bundle bundle = new Bundle();
								bundle.putString("error", error);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}

							@Override
							public void onProgress(
									MCDownloadNode node) {
								android.os.Message msg = new android.os.Message();
								msg.what = 1;
								msg.obj = node;
								msg.arg1 = (int) node.getDownloadSize();
								msg.arg2 = (int) node.fileSize;

								handler.sendMessage(msg);
							}

							@Override
							public void onStart(
									MCDownloadNode node) {

								android.os.Message msg = new android.os.Message();
								msg.what = 0;
								msg.obj = node;

								handler.sendMessage(msg);
							}

							@Override
							public void onFinish(
									MCDownloadNode node) {
								Logger.debug(TAG, "finishDownload");
								android.os.Message msg = new android.os.Message();
								msg.what = 2;
								msg.obj = node;
								msg.arg1 = (int) node.getDownloadSize();
								msg.arg2 = (int) node.fileSize;
								handler.sendMessage(msg);
							}
						});
					}
				}catch (Exception e){
					
				}
				
			}
		};
		listView.setAdapter(adapter);
		loader = new DownloadNodeLoaderImpl();
		// The activity is both the result callback and the context. Results arrive in
		// OnAnalyzeBackBlock.
		loader.loadSectionNodes(MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, courseId, this, this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_DOWNLOAD_STATUS);
		filter.addAction(AppConstants.ACTION_DOWNLOAD_REFRESH);
		filter.addAction(AppConstants.ACTION_DOWNLOAD_RELOAD);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);

	}
	
	private void launchScormSection(MCDownloadVideoNode node) {
		MCSectionModel scormSection = new MCSectionModel();
		// The section id is taken from getResourceSection, not getSectionId. The media type is
		// chosen from the node type value: 5 gives "scorm", 0 gives "video" and 2 gives
		// "courseware". Any other value leaves the type unset.
		scormSection.setId(node.getResourceSection());
		scormSection.setCourseId(node.getCourseId());
		scormSection.setName(node.getSectionName());
		scormSection.setMediaUrl(node.getDownloadUrl());
		scormSection.setOrgName(courseName);
		
		if (node.getNodeType().value() == 5)
			scormSection.setType(scormSection.convertMediaTypeFromString("scorm"));
		else if (node.getNodeType().value() == 0)
			scormSection.setType(scormSection.convertMediaTypeFromString("video"));
		else if (node.getNodeType().value() == 2)
			scormSection.setType(scormSection.convertMediaTypeFromString("courseware"));
		
		scormSection.setChapterSeq(node.getChapter_seq());
		scormSection.setSeq(node.getSection_seq());

		// SCORM sections open through the section-record path. Every other type is wrapped in a
		// chapter model, titled with the course name, and opened through the chapter-record path.
		if (scormSection.getType() == MCMediaType.MC_SCORM_TYPE) {
			ScormRecordSync.syncAndOpenSectionRecord(scormSection, dialogHelper, this, true);
		} else {			
			SectionGroupModel chapter = new SectionGroupModel();
			chapter.setTitle(courseName);
			
			MCChapterAndSectionModel chapterSection = new MCChapterAndSectionModel();
			chapterSection.setSection(scormSection);
			chapterSection.setChapter(chapter);
			ScormRecordSync.syncAndOpenChapterRecord(chapterSection, dialogHelper, this, true);
		}		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		// In edit mode a tap toggles the row's tick directly on its view, without a full refresh.
		// The select-all label then switches to "uncheck all" once every row is ticked.
		final MCDownloadVideoNode node = (MCDownloadVideoNode) listView.getAdapter().getItem(position);
		if (editMode) {
			if (checkedNodes.contains(node)) {
				checkedNodes.remove(node);
				view.findViewById(R.id.check).getBackground().setLevel(0);// 不勾选
			} else {
				checkedNodes.add(node);
				view.findViewById(R.id.check).getBackground().setLevel(1);// 勾选
			}
			if (checkedNodes.size() == adapter.getAdapterList().size()) {
				checkedAllText.setText(getResources().getString(
						R.string.chapter_download_uncheckedall));
			} else {
				checkedAllText.setText(getResources().getString(
						R.string.chapter_download_checkedall));
			}
		} else {
			DownloadTask task = DownloadManager.tasks.get(node
					.getSectionId());
			MCNetworkStatus status = NetworkManager.getNetworkStatus(this);
			// An unfinished task with no network only shows a toast. On mobile data without the
			// preference, a confirm dialog is shown instead. In both cases nothing else happens.
			if (task != null && !task.getNode().isDownloadOver() && status == MCNetworkStatus.MC_NETWORK_STATUS_NONE){
				ToastUtil.show(this, "请检查当前网络，稍后重试!");
				return;
			} else if (task != null && !task.getNode().isDownloadOver() && status == MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
				if (PreferenceHelper.getInstance(this,
						AppConstants.SETTINGS_PREFERENCE)
						.getBoolean(AppConstants.DOWNLOAD_WITH_MOBILE_NETWORK)) {

				} else {
					new DialogFactory().createConfirmDialog(this, getResources().getString(R.string.wifi_not_use_alert));
					return;
				}
			}
			
			
			if (task != null && task.getNode().isDownloadOver()) {// 已经下载的文件

				// For a finished SCORM node, the local SCO record is tried first. If it is
				// missing, the record is fetched by resource section id, stored locally, and
				// opened only when it has child records. Failures are reported by toast.
				if (task.getNode().getNodeType() == MCDownloadNodeType.MC_SCORM_TYPE) {
					// 跳到scorm播放页面
					Intent intent = new Intent(this,
							MCScormSFPScreenActivity.class);
					MCScormScoModel scoDto = ScormRecordSync.scormScoDao.queryScoModel(this, node.getResourceSection());
					if (scoDto == null) {
						ScormRecordSync.scormScoDao.requestSectionRecord(new ResultCallback() {
							@Override
							public void onResult(MCServiceResult serviceResult, JSONObject originalData) {
								if (serviceResult.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
									try {
										String responseBody = originalData.getString("data");
										MCScormScoModel scoDto = (MCScormScoModel) new MCScormScoModel().modelWithData(responseBody);
										if (scoDto.getChildRecordModels().size() > 0) {
											ScormRecordSync.storeScoLocally(DownloadSectionsActivity.this, scoDto);
											Bundle bundle = new Bundle();
											bundle.putSerializable("bundleMode", scoDto);
											bundle.putString("courseId", node.getCourseId());
											bundle.putBoolean("isLocal", true);
											bundle.putSerializable("sectionId", node.getResourceSection());
											Intent intent = new Intent(DownloadSectionsActivity.this, MCScormSFPScreenActivity.class);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (serviceResult.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
									ToastUtil.show(DownloadSectionsActivity.this,"网络连接失败");
								} else if (serviceResult.getResultCode() == MCResultCode.MC_RESULT_CODE_FAILURE) {
									ToastUtil.show(DownloadSectionsActivity.this,"数据请求失败");
								} 							
							}
						}, this, node.getResourceSection());
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("bundleMode", scoDto);
						bundle.putString("courseId", node.getCourseId());
						bundle.putBoolean("isLocal", true);
						bundle.putSerializable("sectionId", node.getResourceSection());
						intent.putExtras(bundle);
						startActivity(intent);
					}	
				} else if (task.getNode().nodeType == MCDownloadNodeType.MC_SFP_TYPE) {
					// Before opening, SFP and video playback make sure a study record exists. SFP
					// sections whose name contains "FLASH" open in the no-thumbnail screen.
					recordPlayStatus(node);
					Intent intent = null;
					if(node.getSectionName().contains("FLASH")){
						intent = new Intent(this,MCScormScreenNoThumbActivity.class);
					}else{
						intent = new Intent(this,MCScormSFPScreenActivity.class);
					}
					
					intent.putExtra("courseId", node.getCourseId());
					intent.putExtra("isLocal", true);
					intent.putExtra("sectionId", node.getResourceSection());
					startActivity(intent);
				} else if (task.getNode().nodeType == MCDownloadNodeType.MC_VIDEO_TYPE) {
					recordPlayStatus(node);
					// 跳到播放页面
					Intent intent = new Intent(this,
							OfflinePlayerActivity.class);
					Bundle bundle = new Bundle();
					// The local file name is the section id plus the extension from the download
					// URL. For example, section "s12" with URL ".../a.mp4" gives "s12.mp4".
					bundle.putString("filename", node.getSectionId()+node.getDownloadUrl().substring(node.getDownloadUrl().lastIndexOf('.')));
					bundle.putString("sectionName", node.getSectionName());
					intent.putExtras(bundle);
					intent.putExtra("userid", ConfigStore.getValue(AppConstants.USER_ID, this).toString());
					intent.putExtra("courseid", node.getCourseId());
					intent.putExtra("sectionseq", node.getSection_seq());
					intent.putExtra("sectionid", node.getSectionId());
					intent.putExtra("chapterseq", node.getChapter_seq());
					startActivityForResult(intent, 11);
				}else{
					ToastUtil.show(this, "暂未支持的离线缓存播放类型……");
				}

			} else {// 未下载完成的文件
				// The task's node may hold a fresher downloaded size than the adapter's node, so
				// it is copied over before acting.
				if (task != null&&task.getNode() != null) {
					node.downloadSize = task.getNode().downloadSize;
				}
				View downloadLayout = view.findViewById(R.id.download_controll); 
				// The control's drawable level, set by bindItem or the handler, decides the
				// action. Level 0 cancels waiting, 1 starts the download, and 2 or 3 pauses it.
				int downloadStatus = downloadLayout.getBackground().getLevel();
				
				String sectionId = node.getSectionId();
				

				switch (downloadStatus) {
				case 0:
					downloadManager.cancelWaiting(sectionId);
					break;
				case 1:
					downloadManager.startDownload(sectionId);
					break;
				case 2:
					downloadManager.pauseDownload(sectionId);
					break;
				case 3:
					downloadManager.pauseDownload(sectionId);
					break;
				}
				// A delayed message 4 redraws all rows, so they pick up whatever state the manager
				// has moved the task to.
				handler.sendEmptyMessageDelayed(4, 300);
			}

		}
	}
	
	public void recordPlayStatus(MCDownloadVideoNode node){
		// A study record keyed by section id is created only if none exists. It starts with study
		// time "0" and record time "0", and its type is "video" for video nodes and "sfp"
		// otherwise. Existing records are left untouched.
		List<MCScormScoModel> recordModels = ScormScoDbUtil.querySelected("id=?",
				new String[] { node.getSectionId() }, DownloadSectionsActivity.this);		
		if (recordModels == null || recordModels.size() == 0) {
			MCScormScoModel recordModel = new MCScormScoModel();
			recordModel.setId(node.getSectionId());
			recordModel.setStudy_time("0");
			recordModel.setRecordTime("0");
			if(node.getNodeType() == MCDownloadNodeType.MC_VIDEO_TYPE){
				recordModel.setType("video");
			}else{
				recordModel.setType("sfp");
			}
			recordModel.setCid(node.getCourseId());
			ShowMoocHelper.saveStudyRecord(recordModel, true, this);
		} 
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key returns RESULT_OK, the same as the title's left icon. The event is still
		// passed on to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);// 设置返回码
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
