/*
 * Plays a course section as two linked players, a screen video and a slide video, with a
 * searchable list of playable nodes in a sliding drawer, and reports study time per sco to a
 * server. onCreate reads the intent extras and builds the list, then posts message 0, whose
 * handler loads the nodes from local files or online; the loaded list arrives in
 * OnAnalyzeBackBlock, which fills the adapters and plays the first node. When the screen player is
 * prepared, onPrepared seeks to a passed start time or a stored position, flattens the sco tree
 * into scoList and starts the timers. One timer counts seconds of advancing playback into
 * studyTime, another submits a record when a sco ends or playback enters another sco, and a third
 * submits every five minutes. studyTime is shared by the timer threads and the background submit,
 * and they lock on the activity to read and change it; setLayoutId must be called before onCreate
 * runs.
 */
package com.zaldevo.imooc.ui.scorm;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.download.DownloadManager;
import com.zaldevo.base.download.DownloadTask;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.DownloadNode;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.scorm.StudyTimeRecordDao;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.StudyRecord;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.BackgroundTask;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.service.TaskCallback;
import com.zaldevo.imooc.logic.utils.NumberUtil;
import com.zaldevo.imooc.logic.utils.TimeUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.view.MySlidingDrawer;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MCScormSFPScreenBaseActivity extends MCBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		JalnorioMediaPlayerCommonFragment.OnPreparedListener,
		JalnorioMediaPlayerCommonFragment.OnFullScreenListener,
		JalnorioMediaPlayerCommonFragment.OnProgressListener,
		JalnorioMediaPlayerCommonFragment.OnPlayNextListener,
		JalnorioMediaPlayerCommonFragment.OnSeekListener,
		AnalyzeCallback {
	private static final String TAG = "MCScormSFPScreenBaseActivity";
	/**
	 * Layout resource given to setContentView in onCreate; it stays 0 unless setLayoutId is called
	 * first.
	 */
	private int layoutId;
	/**
	 * Non-directory nodes with a usable title, in load order; filterNodes rebuilds the adapter
	 * from this list.
	 */
	protected List<DownloadNode> allNodes = new ArrayList<DownloadNode>();
	/**
	 * Non-directory nodes with a ppt image, chosen separately from allNodes, so a node left out of
	 * allNodes for its title can still be here.
	 */
	protected List<DownloadNode> pptNodes = new ArrayList<DownloadNode>();
	protected MCSectionModel sectionModel;
	protected MCScormScoModel rootScoModel;
	protected JalnorioMediaPlayerCommonFragment screenFragment;
	protected JalnorioMediaPlayerCommonFragment pptFragment;
	private boolean isLocal;
	protected CourseAdapter nodeAdapter;
	/**
	 * OnAnalyzeBackBlock fills this adapter only when it is non-null.
	 */
	protected CourseAdapter pptNodeAdapter;
	protected TextView searchView;
	protected EditText searchInput;
	protected MySlidingDrawer nodeDrawer;
	
	protected ListView sectionList;
	
	
	private View guideView;
	
	/**
	 * Created in onCreate before message 0 is posted, so the handler always finds it set.
	 */
	protected ContentLoader scormLoader;

	/**
	 * The timers are static, so they are shared by every instance. startTimers and
	 * startPeriodicSave cancel the previous timer before making a new one, and onDestroy of the
	 * instance that started them last cancels all three and sets them to null.
	 */
	private static MCScormSFPScreenBaseActivity timerOwner;
	private static Timer progressTimer;
	private static Timer endCheckTimer;
	private static Timer periodicSaveTimer;
	protected String courseId;
	protected String sectionId;

	protected DownloadNode currentNode;
	/**
	 * Node whose row is highlighted and whose index playNext starts from; playNode and jumpToNode
	 * set it together with currentNode.
	 */
	protected DownloadNode selectedNode;

	/**
	 * Height-to-width ratio per fragment container id, read by adjustFragmentLayout outside full
	 * screen, where a ratio under 0.1 means half the screen height below the status bar.
	 */
	protected Map<Integer, Double> positionRatios = new HashMap<Integer, Double>();
	/**
	 * Sco whose study time is being counted: set first by buildScoList, moved on by the end-check
	 * timer, and null after the last sco, which stops both timers from doing work.
	 */
	protected MCScormScoModel currentSco;
	/**
	 * Tree flattened in pre-order (item, then each leaf followed by its scos); the end-check timer
	 * starts at index 2, past the first item and first leaf.
	 */
	protected List<MCScormScoModel> scoList = new ArrayList<MCScormScoModel>();
	/**
	 * Start time from the "startTime" extra; onPrepared seeks to it once and then clears it.
	 */
	private String startTime;
	/**
	 * Lets restoreLastPosition run only on the first prepare.
	 */
	private boolean positionChecked = false;
	/**
	 * Seconds of advancing playback counted since the last submit; saveScoRecord takes the value
	 * and resets it to 0 under the activity lock.
	 */
	private long studyTime = 0;
	
	/**
	 * Local records of the last play position per course, read by restoreLastPosition and written
	 * by onPause.
	 */
	StudyTimeRecordDao dbHelper;
	// what 0: load the node list, what 1: report the current play position
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (isLocal) {
					scormLoader.loadLocalNodes(courseId, sectionId,
							MCBaseDefine.MCDownloadNodeType.MC_SCORM_TYPE,
							MCScormSFPScreenBaseActivity.this, MCScormSFPScreenBaseActivity.this);
				} else {
					// A finished download of this section, kept under sectionId plus "SFP", is
					// loaded from local files even in online mode.
					DownloadTask t = DownloadManager.tasks.get(sectionId+"SFP");
					if (t != null && t.getNode().isDownloadOver()) {
						scormLoader.loadLocalNodes(courseId, sectionId,
								MCBaseDefine.MCDownloadNodeType.MC_SCORM_TYPE,
								MCScormSFPScreenBaseActivity.this, MCScormSFPScreenBaseActivity.this);
					} else {
						scormLoader.loadOnlineNodes(sectionModel,
								MCScormSFPScreenBaseActivity.this, MCScormSFPScreenBaseActivity.this);
					}
				}
			} else if (msg.what == 1) {
				// Message 1 is sent from the end-check timer thread; handling it here runs onSeek
				// on the thread that created the activity.
				onSeek(screenFragment.getPlayer().getCurrentPosition());
			}
			super.handleMessage(msg);
		}
	};
	

	@Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_search) {
            // Filters by the typed text, then hides the soft keyboard opened from the search box.
            String keyword = searchInput.getText().toString();
            filterNodes(keyword);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else if (id == R.id.iv_test_know) {
            guideView.setVisibility(View.GONE);
            // Storing "1" makes initViews hide the guide on later starts.
            ConfigStore.putString(this, "videoFistGuide",
                    "videoFistGuide", "1");
            View view = findViewById(R.id.rv_bottom);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
        }
    }

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * An empty keyword restores every node; otherwise titles are matched with a case-sensitive
	 * contains, so "intro" matches "Course intro" but not "Intro". With no match the list is
	 * emptied and a toast is shown.
	 */
	private void filterNodes(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			nodeAdapter.clear();
			nodeAdapter.addAll(allNodes);
		} else {
			List<DownloadNode> filterNodes = new ArrayList<DownloadNode>();
			for (DownloadNode node : allNodes) {
				if (node.getTitle().contains(keyword)) {
					filterNodes.add(node);
				}
			}
			nodeAdapter.clear();
			nodeAdapter.addAll(filterNodes);
			if (filterNodes.size() == 0) {
				ToastUtil.show(
						MCScormSFPScreenBaseActivity.this,
						"没有符合条件的结果");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keyboard starts hidden and the window resizes for it; portrait is fixed before
		// super.onCreate.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// initViews looks up views and fragments, so it has to follow setContentView.
		initViews();
		dbHelper = new StudyTimeRecordDao(this);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sectionModel = (MCSectionModel) bundle
					.getSerializable("section");
			rootScoModel = (MCScormScoModel) bundle.getSerializable("bundleMode");
			startTime = bundle.getString("startTime");
		}

		nodeDrawer = (MySlidingDrawer) findViewById(R.id.sd_node_drawer);
		sectionList = (ListView) findViewById(R.id.section_list);

		// Highlights the row whose id equals the selected node's id and gives every other row the
		// normal image and text style.
		nodeAdapter = new CourseAdapter(this, R.layout.sfp_item_layout) {
			protected void bindNode(AdapterViewHolder viewHolder, DownloadNode node) {
				TextView textView = (TextView) viewHolder.getView(R.id.tv_node_name);
				String currId = "";
				if (selectedNode != null) {
					currId = selectedNode.getId();
				}
				textView.setText(node.getTitle());
				if (currId.equals(node.getId())) {
					viewHolder.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_current);
					textView.setTextAppearance(MCScormSFPScreenBaseActivity.this, R.style.sfp_item_current_name);
				} else {
					viewHolder.setImageResource(R.id.iv_node_image, R.drawable.sfp_node_normal);
					textView.setTextAppearance(MCScormSFPScreenBaseActivity.this, R.style.sfp_item_name);
				}
			}

			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				bindNode(helper, (DownloadNode) item);
			}
		};

		sectionList.setAdapter(nodeAdapter);
		sectionList.setOnItemClickListener(this);
		scormLoader = new CourseSearchService();
		// In local mode the ids come straight from the intent; online mode takes them from the
		// section model instead.
		isLocal = getIntent().getBooleanExtra("isLocal", false);
		if (isLocal) {
			courseId = getIntent().getStringExtra("courseId");
			sectionId = getIntent().getStringExtra("sectionId");
		} else {
			// In online mode the "section" extra must be present. If the course id is empty, it is
			// taken from the first child of the sco tree, when one is passed.
			sectionId = sectionModel.getId();
			courseId = sectionModel.getCourseId();
			if(TextUtils.isEmpty(courseId) && rootScoModel != null)
				courseId = rootScoModel.getChildRecordModels().get(0).getCid();
		}
		// Node loading is delayed 300 ms and runs in the handler's message 0.
		messageHandler.sendEmptyMessageDelayed(0, 300);
		
		// Applies the starting layout to both players with the ratio stored for each container.
		adjustFragmentLayout(screenFragment,
				positionRatios.get(R.id.fm_video_screen));
		adjustFragmentLayout(pptFragment, positionRatios.get(R.id.fm_video_ppt));
	}
	
	// Seeks to the position stored for this user, site, course and section.
	private void restoreLastPosition(){
		String userId = ConfigStore.getValue(AppConstants.USER_ID,
				MoocApplication.getInstance()).toString();
		String siteCode = ConfigStore.getValue(
				AppConstants.SITE_CODE,
				MoocApplication.getInstance()).toString();
		
		String userIdInRecord = null;
		String nodeId = null;
		String siteCodeInRecord = null;
		String courseIdInRecord = null;
		
		String courseceCurrentPosition = null;
		// Each pass of the loop overwrites the fields, so only the last record returned for the
		// course is compared.
		if (!TextUtils.isEmpty(courseId)) {
			List<StudyRecord> list = dbHelper.queryRecords(courseId);
			for (StudyRecord sr : list) {
				courseceCurrentPosition = sr.getCurrentPosition();
				siteCodeInRecord = sr.getSiteCode();
				courseIdInRecord = sr.getCourseId();
				userIdInRecord = sr.getUserId();
				nodeId =  sr.getNodeId();
				Logger.info(getTag(),getTag() + "getCurrentPosition getCourseId = "+sr.getCourseId());
				Logger.info(getTag(),getTag() + "getCurrentPosition getNodeId = "+sr.getNodeId());
				Logger.info(getTag(),getTag() + "getCurrentPosition getSiteCode = "+sr.getSiteCode());
				Logger.info(getTag(),getTag() + "getCurrentPosition getUserId = "+sr.getUserId());
				Logger.info(getTag(),getTag() + "getCurrentPosition getCourseceCurrentPosition = "+sr.getCurrentPosition());
			}
		}
		// The record must match the user, site and course, and its node id must equal sectionId,
		// before any seek is made.
		if(userId.equals(userIdInRecord) && siteCode.equals(siteCodeInRecord)&& courseId.equals(courseIdInRecord)){
			if(!TextUtils.isEmpty(courseceCurrentPosition)){
				if(nodeId.equals(sectionId)){
					int totalLen =screenFragment.getPlayer().getDuration();
					// The stored value is the screen player's position as decimal text, as onPause
					// writes it.
					int startPosition = Integer.parseInt(courseceCurrentPosition);
					Logger.info(getTag(),getTag() + "getCurrentPosition totalLen = "+totalLen);
					// A stored position at or past the duration starts over, e.g. 600000 with a
					// 600000 ms video becomes 0.
					if(startPosition >= totalLen){
						startPosition = 0;
					}
					screenFragment.seekTo(startPosition);
					pptFragment.seekTo(startPosition);
					onSeek(startPosition);
				}
			}
		}
	}

	private void initViews() {
		// Subclass hook that runs before the base class looks up its own views.
		initSubViews();
		searchView = (TextView) findViewById(R.id.tv_search);
		searchInput = (EditText) findViewById(R.id.ev_search);
		searchView.setOnClickListener(this);
		
		guideView = findViewById(R.id.rl_guide);
		ImageView image = (ImageView) findViewById(R.id.iv_test_finger);
		image.setImageResource(R.drawable.guide_sfp_hint_graphic);
		image = (ImageView) findViewById(R.id.iv_test_know);
		image.setOnClickListener(this);
		// The guide overlay stays in front until its button has been pressed once.
		if("1".equals(ConfigStore.getString(MCScormSFPScreenBaseActivity.this, "videoFistGuide","videoFistGuide"))){
			guideView.setVisibility(View.GONE);
			View view = findViewById(R.id.rv_bottom);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}else{
			findViewById(R.id.rl_guide).bringToFront();
		}

		screenFragment = (JalnorioMediaPlayerCommonFragment) (JalnorioMediaPlayerCommonFragment) getFragmentManager()
				.findFragmentById(R.id.fm_video_screen);
		pptFragment = (JalnorioMediaPlayerCommonFragment) (JalnorioMediaPlayerCommonFragment) getFragmentManager()
				.findFragmentById(R.id.fm_video_ppt);

		screenFragment.setContainerId(R.id.fm_video_screen);
		pptFragment.setContainerId(R.id.fm_video_ppt);
		// Only the screen fragment reports prepare and play-next, only the ppt fragment reports
		// progress, and both report seeks and full-screen changes.
		screenFragment.getPlayer().setPrimary(true);
		screenFragment.setLinkedFragment(pptFragment);
		pptFragment.setLinkedFragment(screenFragment);
		screenFragment.setOnSeekListener(this);
		pptFragment.setOnSeekListener(this);
		screenFragment.setOnFullScreenListener(this);
		pptFragment.setOnFullScreenListener(this);
		screenFragment.setOnPreparedListener(this);
		pptFragment.setOnProgressListener(this);
		screenFragment.setOnPlayNextListener(this);
	}

    public void initSubViews() {
    }

    /**
     * Back in full screen leaves full screen on both players, restores portrait, sets result 100
     * and consumes the key; other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (screenFragment != null && screenFragment.isFullScreen()) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				pptFragment.exitFullScreen();
				screenFragment.exitFullScreen();
				setResult(100);
            } else {
				result = super.onKeyUp(keyCode, event);
            }
        } else {
			result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

	/**
	 * In full screen the screen fragment shrinks to a floating 180 by 135 dp window without a
	 * controller, while the ppt fragment fills the screen with a controller and a 450 dp wide
	 * drawer. Otherwise each player is screen-wide; the ppt player sits below the screen player
	 * without a controller, and the screen player loses its margins and has the drawer fill the
	 * height left below it.
	 */
	public void adjustFragmentLayout(
			final JalnorioMediaPlayerCommonFragment fragment, Double radio) {
		int screenHeight = ScreenUtils.getInstance(this).getScreenHeight(this);
		int screenWidth = ScreenUtils.getInstance(this).getScreenWidth(this);
		Logger.debug(getTag(),
				"三分屏切换视图 ： " + fragment.getContainerId() + "->"
						+ fragment.isFullScreen());
		View view = fragment.getView();
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		

		RelativeLayout.LayoutParams paramDrawer = (RelativeLayout.LayoutParams) nodeDrawer
				.getLayoutParams();

		if (fragment.isFullScreen()) {
			if (fragment.getContainerId() == R.id.fm_video_screen) {
				param.height = (int) getResources().getDimension(
						R.dimen.mooc_135_dp);
				param.width = (int) getResources().getDimension(
						R.dimen.mooc_180_dp);
				fragment.hideController();
				fragment.setControllerEnabled(false);
				fragment.setFloating(true);
				fragment.getView().bringToFront();
			} else {
				param.height = screenHeight;
				param.width = screenWidth;
				fragment.setControllerEnabled(true);
				param.addRule(RelativeLayout.BELOW, 0);
				paramDrawer.width = (int) getResources().getDimension(
						R.dimen.mooc_450_dp);
			}
			nodeDrawer.setBottomTouchOffset(fragment.getControllerHeight() + 20);
		} else {
			param.width = screenWidth;
			if (radio < 0.1) {
				param.height = (screenHeight - ScreenUtils.getInstance(this)
						.getStatusBarHeight(this)) / 2;
				Logger.debug("MCScormSFPScreenBaseActivity",
						"宽高为：" + param.width + " - " + param.height);
			} else {
				// E.g. width 1080 with ratio 0.5625 gives 607.5, cut to 607 by the int cast.
				param.height = (int) (param.width * radio);
			}

			if (fragment.getContainerId() == R.id.fm_video_ppt) {
				fragment.hideController();
				fragment.setControllerEnabled(false);
				param.addRule(RelativeLayout.BELOW, R.id.fm_video_screen);

			} else {
				param.leftMargin = 0;
				param.topMargin = 0;
				param.bottomMargin = 0;
				param.rightMargin = 0;
				fragment.setControllerEnabled(true);
				fragment.setFloating(false);
				
				paramDrawer.width = screenWidth;
				paramDrawer.height = screenHeight - param.height;
				paramDrawer.addRule(RelativeLayout.BELOW, R.id.fm_video_screen);
				
			}
			nodeDrawer.setBottomTouchOffset(0);
		}
		// The hook gets the parameters before they are applied, so a subclass can still change
		// them.
		onVideoLayoutChanged(screenWidth, screenHeight, param);
		view.setLayoutParams(param);
		if (fragment.getPlayer().getVideoView() != null) {
			fragment.getPlayer().getVideoView().invalidate();
		}
		view.invalidate();
		nodeDrawer.setLayoutParams(paramDrawer);
		// Brought forward after the players are laid out, so the drawer stays above them.
		nodeDrawer.bringToFront();
		
	}
	
	public void onVideoLayoutChanged(int screenWidth, int screenHeight, RelativeLayout.LayoutParams param) {
	}

	@Override
	public void onFullScreenChanged(JalnorioMediaPlayerCommonFragment fragment) {
		// Any full-screen change also dismisses the guide overlay.
		if (guideView != null
				&& guideView.getVisibility() != View.GONE) {
			guideView.setVisibility(View.GONE);
		}
		adjustFragmentLayout(fragment,
				positionRatios.get(fragment.getContainerId()));
	}

	@Override
	public void playNext(View v) {
		// The index is taken from the adapter's current list, which may be filtered: with 5 rows
		// and the selected node at index 4 a toast says it is the last; at index 2 it jumps to
		// index 3.
		int currNode = nodeAdapter.getAdapterList().indexOf(selectedNode);
		if (currNode < 0) {
			ToastUtil.show(MCScormSFPScreenBaseActivity.this,
					"当前节点不存在？");
		} else if (currNode == nodeAdapter.getAdapterList().size() - 1) {
			ToastUtil.show(MCScormSFPScreenBaseActivity.this,
					"已经是最后一个了呢~");
		} else {
			DownloadNode node = (DownloadNode) nodeAdapter.getAdapterList().get(
					currNode + 1);
			jumpToNode(node);
			ToastUtil.show(MCScormSFPScreenBaseActivity.this,
					"开始播放下一节点 ： " + node.getTitle());
		}
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
		if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
			if (list != null && list.size() > 0) {
				// A single-node result only shows that node's title and plays nothing.
				if (list.size() == 1) {
					ToastUtil.show(MCScormSFPScreenBaseActivity.this,
							((DownloadNode) list.get(0)).getTitle());
				} else {
					for (Object object : list) {
						DownloadNode node = (DownloadNode) object;
						if (!node.isDirectory()) {
							// Titles that are null or the literal text "null" are left out of the
							// list.
							if (node.getTitle() != null && !"null".equals(node.getTitle())) {
								allNodes.add(node);
							}
							if(!TextUtils.isEmpty(node.getPptImage())){
								pptNodes.add(node);
							}
						}
					}
					
					nodeAdapter.addAll(allNodes);
					if(pptNodeAdapter != null){
						pptNodeAdapter.addAll(pptNodes);
					}

					if (allNodes.size() > 0) {
						// Playback starts at the first node in load order.
						playNode(allNodes.get(0));
					} else {
						ToastUtil.show(MCScormSFPScreenBaseActivity.this,
								"节点数量为空");
					}
				}
			} else {
				ToastUtil.show(MCScormSFPScreenBaseActivity.this,
						"没有节点信息");
			}
		} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
			ToastUtil.show(MCScormSFPScreenBaseActivity.this,
					"节点信息不存在！");
		} else {
			ToastUtil.show(MCScormSFPScreenBaseActivity.this, "未知错误！");
		}

	}

	private void playNode(DownloadNode node) {
		// The video and ppt urls start on the two players; the node fields are set after that.
		screenFragment.playUrl(node
				.getMediaInfo().getVideoUrl());
		pptFragment.playUrl(node
				.getMediaInfo().getPptUrl());

		currentNode = node;
		selectedNode = node;
		Logger.debug(getTag(),
				"播放视频地址: " + node.getMediaInfo().getVideoUrl());
		Logger.debug(getTag(),
				"播放ppt地址: " + node.getMediaInfo().getPptUrl());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long anchor) {
		// Reads the item from the clicked list's own adapter, so the position fits a filtered
		// list.
		jumpToNode((DownloadNode) parent.getAdapter().getItem(position));
		if (nodeDrawer.isOpened()) {
			nodeDrawer.close();
		}
	}
	// Same media: seek to the node's start; otherwise start playing the node's media.
	private void jumpToNode(DownloadNode node) {
		// Nodes are compared by media id; a node on the same media only seeks both players to its
		// start position.
		String selectId = (selectedNode == null ? "" : selectedNode
				.getMediaInfo().getMediaId());
		if (selectId.equals(node
				.getMediaInfo().getMediaId())) {
			Logger.debug(getTag(), "跳转到--"
					+ node.getStartPosition());
			screenFragment.seekTo(node.getStartPosition());
			pptFragment.seekTo(node.getStartPosition());
			selectedNode = node;
			currentNode = node;
			onSeek(node.getStartPosition());

			Logger.debug(getTag(), "跳转到--"
					+ TimeUtils.formatTime(node.getStartPosition()));
		} else {
			playNode(node);
		}
	}

	/**
	 * Subclass hook called after every seek made here and for handler message 1.
	 */
	@Override
	public void onSeek(int position) {
		
	}
	
	@Override
	protected void onPause() {
		// Saves the screen player's position for the course: a record is updated if the last one
		// read has this course id, and inserted otherwise.
		if (sectionModel != null) {
			String courseceId = null;
			if (!TextUtils.isEmpty(courseId)
					&& !TextUtils.isEmpty(sectionModel.getId())) {
				List<StudyRecord> list = dbHelper.queryRecords(courseId);
				for (StudyRecord sr : list) {
					courseceId = sr.getCourseId();
				}
				if (!TextUtils.isEmpty(courseceId)
						&& courseId.equals(courseceId)) {
					dbHelper.updateRecord(courseId, sectionModel.getId(), screenFragment.getPlayer().getCurrentPosition()+"");
				} else {
					dbHelper.insertRecord(courseId, sectionModel.getId(), screenFragment.getPlayer().getCurrentPosition()+"");
				}
			}
		}
		// Playback is paused before the activity leaves the foreground.
		if (screenFragment.getPlayer().isPlaying()) {
			screenFragment.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The timers this instance started are stopped before the final submit so they cannot
		// submit at the same time. The "exit" flag keeps the periodic save from being restarted.
		if (timerOwner == this && progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (timerOwner == this && endCheckTimer != null) {
			endCheckTimer.cancel();
			endCheckTimer = null;
		}
		if (timerOwner == this && periodicSaveTimer != null) {
			periodicSaveTimer.cancel();
			periodicSaveTimer = null;
		}
		if (timerOwner == this) {
			timerOwner = null;
		}
		Logger.info("scoRecord","################退出时提交#################");
		// The final submit uses the "exit" flag and is made only when a sco tree was passed.
		if(rootScoModel != null)
			saveScoRecord(currentSco, "exit");
		
		// Both players are released after the final submit has been started.
		screenFragment.release();
		pptFragment.release();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPrepared() {
		// Computed before startTime is cleared, so a passed start time always wins and the stored
		// position is tried only on the first prepare.
		boolean restorePosition = startTime == null && !positionChecked;
		positionChecked = true;
		if(startTime != null){
			Logger.info("scoRecord", "skipStartTime："+startTime);
			// parseTime gives seconds, multiplied by 1000 for the players' millisecond positions.
			int sTime = (int) TimeUtils.parseTime(startTime);
			Logger.info("scoRecord", "sTime："+sTime);
			screenFragment.seekTo(sTime * 1000);
			pptFragment.seekTo(sTime * 1000);
			onSeek(sTime * 1000);
			startTime = null;
		}
		
		if(rootScoModel == null){
			ToastUtil.showToast(MCScormSFPScreenBaseActivity.this, "没有获取到学习记录，本次学习无法记录学习进度", Toast.LENGTH_LONG);
		}else{
			// Each prepare rebuilds scoList and restarts the timers; currentSco is kept, since
			// buildScoList sets it only when it is null.
			buildScoList();
			logScoState(currentSco);
			startTimers();
			if(restorePosition){
				restoreLastPosition();
			}
		}
	}
	
	// Flattens the sco tree and computes the end time of each sco; the last sco of a leaf runs to the video's end.
	private void buildScoList(){
		scoList.clear();
		int totalLen =screenFragment.getPlayer().getDuration();
		
		List<MCScormScoModel> itemModelList = rootScoModel.getChildRecordModels();
		for(MCScormScoModel itemModel:itemModelList){
			scoList.add(itemModel);
			List<MCScormScoModel> leafNodeModelList = itemModel.getChildRecordModels();
			for(MCScormScoModel leafNodeModel:leafNodeModelList){
				scoList.add(leafNodeModel);
				List<MCScormScoModel> scoModelList = leafNodeModel.getChildRecordModels();
				// Sum in seconds of the total times of the scos before the last one in this leaf.
				long tempEndSco = 0;
				for(int i=0;i<scoModelList.size();i++){
					MCScormScoModel scoModel = scoModelList.get(i);
					
					// A leaf with one sco gets the whole video length as its total and end time,
					// and is not marked as last.
					if(i == scoModelList.size()-1 && i == 0){
						scoModel.setTotal_time(TimeUtils.formatTime(totalLen));
						scoModel.setEndTime(TimeUtils.formatTime(totalLen));
					}else{
						if(i == scoModelList.size()-1){
							// The last of several scos gets what is left of the video: 600000 ms
							// with 420 s before it gives 180000 ms, so its end is its start plus
							// 180 s. With nothing left it gets 1 second instead.
							long lastTimeTemp = totalLen - tempEndSco*1000;
							if(lastTimeTemp > 0){
								scoModel.setTotal_time(TimeUtils.formatTime(lastTimeTemp));
								scoModel.setEndTime(TimeUtils.formatTime((TimeUtils.parseTime(scoModel.getStart_time())+ TimeUtils.parseTime(scoModel.getTotal_time()))*1000));
								scoModel.setLastSco(true);
							}else{
								scoModel.setTotal_time(TimeUtils.formatTime(1000));
								scoModel.setEndTime(TimeUtils.formatTime((TimeUtils.parseTime(scoModel.getStart_time())+ TimeUtils.parseTime(scoModel.getTotal_time()))*1000));
							}
						}else{
							long tempStart= TimeUtils.parseTime(scoModel.getStart_time());
							long tempTotl = TimeUtils.parseTime(scoModel.getTotal_time());
							tempEndSco += tempTotl;
							
							// A sco before the last ends at its start plus its own total time.
							scoModel.setEndTime(TimeUtils.formatTime((tempStart+tempTotl) * 1000));
						}
					}
					// Only the first sco of the first leaf is assigned, when none is current yet;
					// the end-check timer moves it to the sco being played.
					if(i == 0 && currentSco == null){
						currentSco = scoModel;
						currentSco.setStart_study_time(TimeUtils.formatTime(0));
					}
					scoList.add(scoModel);
				}
			}
		}
	}
	
	// Tells whether the model is a sco under one of the leaves of the sco tree.
	private boolean isSco(MCScormScoModel model){
		// Matching uses the lists' contains, and only the scos under the tree's leaves count, not
		// items or leaves.
		for(MCScormScoModel itemModel:rootScoModel.getChildRecordModels()){
			for(MCScormScoModel leafNodeModel:itemModel.getChildRecordModels()){
				if(leafNodeModel.getChildRecordModels().contains(model)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Cancels the timers of an earlier call and makes this activity their owner; both tasks start
	 * after 300 ms and repeat each second.
	 */
	private void startTimers(){
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		
		if (endCheckTimer != null) {
			endCheckTimer.cancel();
		}
		endCheckTimer = new Timer();
		progressTimer = new Timer();
		timerOwner = this;
		// Counts the seconds in which playback actually advanced.
		progressTimer.schedule(new TimerTask() {
			
			long lastPosition = 0L;
			@Override
			public void run() {
				long curTime = screenFragment.getPlayer().getCurrentPosition();
				if(currentSco != null && screenFragment.getPlayer().isPlaying()){
					// A second is counted only when the position moved since the last tick and is
					// past 999 ms, so paused, stalled or first-second playback adds nothing.
					if(lastPosition != curTime && curTime > 999){
						synchronized (MCScormSFPScreenBaseActivity.this) {
							studyTime ++;
						}
						lastPosition = curTime;
					}
				}
			}

			
		}, 300 , 1000);
		
		// Submits the record when a sco ends or playback moves into another sco.
		endCheckTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(currentSco != null && screenFragment.getPlayer().isPlaying() && scoList.size() > 2){
					// Whole seconds of the position, e.g. 125900 ms gives 125.
					long curSec = (long) Math.floor(screenFragment.getPlayer().getCurrentPosition() / 1000.0f);
					for(int j=2;j<scoList.size();j++){
						MCScormScoModel scoModel = scoList.get(j);
						long endTime = TimeUtils.parseTime(scoModel.getEndTime());
						// When the end second matches, the current sco is submitted and the next
						// sco in the list becomes current. After the last sco, currentSco is null,
						// which stops counting and checking. With no study time, nothing advances.
						if(endTime == curSec){
							Logger.debug("scoRecord", "positionSSS:"+screenFragment.getPlayer().getCurrentPosition()+",posS:"+TimeUtils.formatTime(curSec*1000));
							
							if( studyTime > 0 && currentSco != null) {
								messageHandler.sendEmptyMessage(1);
								Logger.info("scoRecord","################到达结尾提交#################");
								Logger.info("scoRecord","sco.getEndTime():"+scoModel.getEndTime()+",position:"+curSec+",title:"+scoModel.getTitle());
								saveScoRecord(currentSco, null);
								int next = j + 1;
								// Items and leaves in scoList are skipped to reach the next real
								// sco.
								while(next < scoList.size() && !isSco(scoList.get(next))){
									next++;
								}
								if(next < scoList.size()){
									currentSco = scoList.get(next);
									Logger.info("scoRecord","################下一个节点sco##############");
									logScoState(currentSco);
								}else{
									currentSco = null;
								}
							}
							// At most one matching sco is handled each tick.
							break;
						}else if (TimeUtils.parseTime(scoModel.getStart_time()) < curSec 
								&& curSec < TimeUtils.parseTime(scoModel.getEndTime())
								&&!scoModel.getId().equals(currentSco.getId())){
							Logger.info("scoRecord","################切换节点提交##############");
							saveScoRecord(currentSco, null);
							currentSco = scoModel;
							Logger.info("scoRecord","################切换后sco##############");
							logScoState(currentSco);
							break;
						}
					}
				}
			}
			
		}, 300 , 1000);
		startPeriodicSave();
	}
	
	// Submits the current sco every five minutes.
	private void startPeriodicSave(){
		// saveScoRecord calls this after each submit that is not an exit, which restarts the
		// five-minute count from that submit.
		if (periodicSaveTimer != null) {
			periodicSaveTimer.cancel();
		}
		periodicSaveTimer = new Timer();
		periodicSaveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				saveScoRecord(currentSco, null);
			}
		}, 300000 , 300000);
	}
	
	/**
	 * Does nothing when no study time is counted or no sco is given; e.g. 37 counted seconds are
	 * sent as study_time "37" and the counter drops to 0 in the background task.
	 */
	private void saveScoRecord(final MCScormScoModel scoModel,final String flag){
		if(studyTime > 0 && scoModel != null){
		    new BackgroundTask(new TaskCallback() {
	
				@Override
				public String DoInBackground(BackgroundTask task) {
					long time = 0;
					synchronized (MCScormSFPScreenBaseActivity.this) {
						time = studyTime;
						studyTime = 0;
					}
					scoModel.setStudy_time(time+"");
					Logger.info("scoRecord","----------------提交学习记录 begin------------");
					logScoState(scoModel);
					Logger.debug("scoRecord","----------------------------");
					ScormRecordSync.uploadScoRecord(scoModel, createSaveCallback(), MCScormSFPScreenBaseActivity.this);
					return null;
				}
			}).execute(1000);
		    
		    // The exit submit does not restart the periodic timer, which onDestroy has just
		    // stopped.
		    if(!"exit".equals(flag)){
				startPeriodicSave();
			}
		}
	}
	
	private void logScoState(MCScormScoModel scoModel){
		// Writes the position and the sco's times to the log only; nothing is changed.
		long curSec = (long) Math.floor(screenFragment.getPlayer().getCurrentPosition() / 1000.0f);
		Logger.debug("scoRecord", "position:"+TimeUtils.formatTime(curSec*1000) +",getCurrentPosition:"+ screenFragment.getPlayer().getCurrentPosition());
		Logger.debug("scoRecord", "start_time:"+ scoModel.getStart_time()+",endTime:"+ scoModel.getEndTime());
		Logger.debug("scoRecord", "total_time:"+ scoModel.getTotal_time()+",start_study_time:"+ scoModel.getStart_study_time()+",countTime:"+TimeUtils.formatTime(studyTime*1000));
		Logger.debug("scoRecord", "scoId:"+scoModel.getId() +",study_time:"+ scoModel.getStudy_time());
	}

	@Override
	public void onProgress(int progress) {

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.info("MCScormSFPScreenBaseActivity","MCScormSFPScreenBaseActivity***height = " + 
				screenFragment.getView().getMeasuredHeight());
		// The screen fragment's measured height is read once the window has focus and is set as
		// the drawer's no-touch scope.
		nodeDrawer.setNoTouchScope(screenFragment.getView().getMeasuredHeight());
	}
	
	// On success resets the local study time; on failure adds the unsent study time to the local record.
	private AnalyzeCallback createSaveCallback(){
		AnalyzeCallback saveCallback = new AnalyzeCallback() {
		
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
				Logger.debug("saveScoRecord","saveSco code:"+result.getResultCode());
		
				if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
					// Only results named "saveScoRecord" are handled.
					if("saveScoRecord".equals(result.getName())){
						Logger.info("saveScoRecord","saveSco result:"+result.getResultDesc());
						
						JSONObject jObject;
						JSONObject retObject;
						try {
							// The result text is JSON whose "data" string holds a "sco" object;
							// the sco is saved locally with study_time 0 and the server's
							// total_study_time.
							jObject = new JSONObject(result.getResultDesc());
							retObject = new JSONObject(jObject.getString("data"));
							
							JSONObject scoJson = new JSONObject(retObject.getString("sco"));
							if(scoJson != null){
								MCScormScoModel scormSco = new MCScormScoModel();
								scormSco.setId(String.valueOf(scoJson.get("id")));
								scormSco.setStudy_time("0");
								String totalTime = String.valueOf(scoJson.get("total_study_time"));
								if(totalTime != null){
									scormSco.setTotal_study_time(totalTime);
								}
								Logger.debug("syncSco","updatesco study_time=0, scoid:"+scoJson.get("id"));
								ScormRecordSync.saveScoLocally(scormSco, MCScormSFPScreenBaseActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}else{
					if("saveScoRecord".equals(result.getName())){
						Logger.info("saveScoRecord","saveSco result:"+result.getResultDesc());
						// On failure the first list element is the request sent; its params give
						// the sco id, total time and unsent study time.
						NetworkRequest network = (NetworkRequest) list.get(0);
						if(network != null){
							Map<String, String> paramMap = network.params;
							MCScormScoModel scoModel = new MCScormScoModel();
							scoModel.setId(paramMap.get("sco_id"));
							if(paramMap.get("total_time")!=null){
								scoModel.setTotal_time(paramMap.get("total_time"));
							}
							String selection = " and sco_id='"+scoModel.getId()+"' ";
							Integer updateTime = NumberUtil.toInteger(paramMap.get("study_time"));
							List<MCScormScoModel> scosList = ScormRecordSync.scormScoDao.queryScos(MCScormSFPScreenBaseActivity.this,
									selection);
				
							if (scosList != null && scosList.size() > 0) {
								int recordTime = updateTime;
								// Unsent time is added to what is stored: 40 stored plus 25 unsent
								// saves 65; with no stored sco, 25 is saved.
								updateTime = NumberUtil.toInteger(scosList.get(0).getStudy_time()).intValue() + recordTime;
							}
							scoModel.setStudy_time(updateTime+"");
							ScormRecordSync.scormScoDao.saveSco(MCScormSFPScreenBaseActivity.this, scoModel);
						}
					}
				}
		
			}
		};
		return saveCallback;
	}
}
