/*
 * Shows a study-record tree for one course section: chapters, the sections under each chapter, and
 * the items under each section, with each item's status and elapsed time and a progress figure for
 * each section. The record model arrives in the Intent, and buildTreeItems flattens it into
 * TreeItem rows that TreeViewAdapter2 renders. Pull-to-refresh and a return from request 100
 * reload the tree. When online, the data comes from the server, with study time kept in the local
 * scormScoDao store merged in. When offline, it comes from that store alone. Server data is merged
 * on a BackgroundTask and handed to the main thread through refreshHandler, which rebuilds the
 * tree.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.BackgroundTask;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.service.TaskCallback;
import com.zaldevo.imooc.logic.utils.NumberUtil;
import com.zaldevo.imooc.logic.utils.TimeUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.treeview.TreeItem;
import com.zaldevo.imooc.ui.treeview.TreeViewAdapter2;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MCScormScoRecordActivity extends MCBaseActivity implements
		MCPullToRefreshView.OnHeaderRefreshListener {
	private BaseTitleView titleView;
	private MCPullToRefreshView pullToRefreshView;
	private List<TreeItem> treeItems;
	private TreeViewAdapter2<TreeItem> treeAdapter;
	/**
	 * Passed unchanged to every TreeViewAdapter2 created here.
	 */
	private int level = 2;
	private static final String logTag = MCScormScoRecordActivity.class
			.getName();
	ArrayList<MCScormScoModel> scoModels;
	MCScormScoModel scoModel;
	MCSectionModel sectionModel;
	/**
	 * Read from the "isOffLine" extra and passed through to the adapter.
	 */
	boolean offLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synrecord_layout);
		initView();
	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		sectionModel = (MCSectionModel) bundle.getSerializable("section");
		scoModel = (MCScormScoModel) bundle.getSerializable("bundleMode");
		offLine = bundle.getBoolean("isOffLine");
		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		pullToRefreshView = (MCPullToRefreshView) findViewById(R.id.synrecord_listV);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		// The tree must be built before the adapter is created, because the adapter receives the
		// treeItems list built here.
		buildTreeItems();
		try {
			// If the constructor throws, the error is only printed and no data adapter is set.
			treeAdapter = new TreeViewAdapter2<TreeItem>(pullToRefreshView,
					this, treeItems, level, sectionModel, scoModel, offLine);
			pullToRefreshView.setDataAdapter(treeAdapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks three nesting levels of scoModel and appends rows numbered from 1 in visiting order. A
	 * row's parent id is the id of the row that encloses it, and chapter rows use 0. A chapter row
	 * is appended before its children, but a section row is appended after all of its items, so in
	 * the list each section follows its own items. Chapter rows always show zero study time.
	 */
	private void buildTreeItems() {
		treeItems = new ArrayList<TreeItem>();
		int nextId = 0;
		double num = 0.0;
		long totalElapseTime;// 单小节的总学习时间
		long totalLength;
		double cc;// 章节总进度
		int elapseTime;
		DecimalFormat df = new DecimalFormat("##.##");// 格式化总进度
		List<MCScormScoModel> scoModels = scoModel.getChildRecordModels();
		for (MCScormScoModel model : scoModels) {// 章
			TreeItem item1 = new TreeItem(++nextId, 0, model.getTitle(), null, null,
					null, model.getTotal_time(), TimeUtils.formatTime(0L));
			treeItems.add(item1);

			for (MCScormScoModel scoModel1 : model.getChildRecordModels()) {// 章下面的小节

				TreeItem item2 = new TreeItem(++nextId, item1.getId(), scoModel1.getTitle(), null,
						null, null, scoModel1.getTotal_time(),
						TimeUtils.formatTime(0L));
				totalElapseTime = 0;
				totalLength = 0;
				num = 0.0;
				for (MCScormScoModel scoModel2 : scoModel1.getChildRecordModels()) {// 小节下面的第一级小节

					// Elapsed seconds are the server total plus the study_time that loadRecords
					// copies in from the local store. Integer.parseInt throws if the server total
					// is not a numeric string.
					elapseTime = Integer.parseInt(scoModel2.getTotal_study_time())
							+ NumberUtil.toInteger(scoModel2.getStudy_time()).intValue();
					TreeItem item3 = new TreeItem(++nextId, item2.getId(), scoModel2.getTitle(),
							null, null, scoModel2.getStart_time(),
							scoModel2.getTotal_time(), TimeUtils.formatTime(elapseTime * 1000));
					// Status "0" (done) applies when the item is "completed" or its elapsed time
					// exceeds 80% of its length; for example, 481 s of 600 s counts as done.
					// Otherwise the status is "1" if the item is "incomplete" or has any elapsed
					// time, and "2" if not.
					totalElapseTime += elapseTime;
					// 学习状态只有3种可能,(0表示:已完成,1表示:未完成,2表示:尚未学习)
					if ("completed".equals(scoModel2.getStatus())
							|| elapseTime > TimeUtils.parseTime(scoModel2.getTotal_time()) * 0.8) {
						// Counts the done items; the SCORM progress below uses this count.
						num++;
						item3.setStatus("0");
					} else {
						if ("incomplete".equals(scoModel2.getStatus())
								|| elapseTime > 0) {
							item3.setStatus("1");
						} else {
							item3.setStatus("2");
						}
					}
					treeItems.add(item3);

					
					
					// For non-SCORM sections, progress is the running elapsed total over the
					// running total length of the items. For example, 150 s over 300 s gives 50;
					// anything above 100 is shown as 100.
					if (sectionModel.getType() != MCBaseDefine.MCMediaType.MC_SCORM_TYPE) {// 如果不是scorm的话，按学习时间计算小节进度
						
						item2.setStudyTime(TimeUtils.formatTime(totalElapseTime * 1000));
						// Progress is recomputed after every item, so only the value after the
						// last item remains.
						totalLength += TimeUtils.parseTime(scoModel2.getTotal_time());
						// While every item so far has zero length, the progress is left unset.
						if (totalLength > 0) {
						// 单小节进度百分比; 如果大于100的话只显示到100
						cc = (totalElapseTime * 1.0 / totalLength) * 100;
						String speedValue = df.format(cc);// 格式化后的
						if (Float.parseFloat(speedValue) > 100) {
							item2.setProgress("100");
						} else {
							item2.setProgress(speedValue);
						}
						}
					}
				}

				// For SCORM sections, progress is the share of items that are done: 3 done out of
				// 4 gives 75. A section with no items gets 0.
				if (sectionModel.getType() == MCBaseDefine.MCMediaType.MC_SCORM_TYPE) {// 如果是scorm的话，在第一级小节标题有百分比
					cc = scoModel1.getChildRecordModels().size() > 0 ? (num /(scoModel1.getChildRecordModels().size()))* 100 : 0; //scorm小节进度百分比 
					item2.setStudyTime(TimeUtils.formatTime(totalElapseTime * 1000));
					item2.setProgress(df.format(cc));// 格式化后的
				}
				treeItems.add(item2);
			}
		}

	}

	/**
	 * Returns the type of the first item found under the first section that has any items, or null
	 * if there are none.
	 */
	private String findFirstChildType(MCScormScoModel model) {
		for (MCScormScoModel scoModel1 : model.getChildRecordModels()) {
			for (MCScormScoModel scoModel2 : scoModel1.getChildRecordModels()) {
				return scoModel2.getType();
			}
		}
		return null;
	}

	/**
	 * Created on the main thread, so handleMessage runs there. A "what" of 0 rebuilds the tree
	 * from the local store for this section, and a "what" of 1 requests fresh records from the
	 * server.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				MCScormScoModel model = ScormRecordSync
						.scormScoDao.queryScoModel(MCScormScoRecordActivity.this,
								sectionModel.getId());
				refreshTree(model);
			} else if(msg.what == 1){
				loadRecords(sectionModel);
				treeAdapter.notifyDataSetChanged();
			}
			
		}
	};

	/**
	 * The callback ends the refresh spinner first, whatever the result. On success it parses the
	 * "data" field. If the model has chapters, a background task saves the model in flattened form
	 * and queries the local items under this section that have study_time above zero. It then
	 * copies each local value onto the third-level server item with the same id and posts "what" 0
	 * to rebuild the tree. A server failure or a network failure shows a toast.
	 */
	public void loadRecords(final MCSectionModel section) {
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onResult(MCServiceResult result, JSONObject jsonObject) {
				pullToRefreshView.onHeaderRefreshComplete();
				if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
					try {
						String data = jsonObject.getString("data");
						MCScormScoModel scormScoModel = (MCScormScoModel) new MCScormScoModel()
								.modelWithData(data);
						if (scormScoModel != null
								&& scormScoModel.getChildRecordModels() != null
								&& scormScoModel.getChildRecordModels().size() > 0) {
							new BackgroundTask(new TaskCallback() {
								@Override
								public String DoInBackground(BackgroundTask task) {
									ScormRecordSync.flattenAndSaveScos(
											scormScoModel, null,
											MCScormScoRecordActivity.this);

									// 将sqlite中未提交的学习时间加到服务器返回的数据中
									String queryWhere = "  and fk_parent_id='"
											+ section.getId()
											+ "' and study_time>0  ";
									List<MCScormScoModel> scoModels = ScormRecordSync.scormScoDao
											.queryScos(MCScormScoRecordActivity.this,
													queryWhere);
									// Matching is by id across all chapters and sections. An item
									// with no local record keeps its server value.
									if (scoModels != null && scoModels.size() > 0) {
										List<MCScormScoModel> parentModels = scormScoModel
												.getChildRecordModels();
										for (MCScormScoModel parent : parentModels) {
											List<MCScormScoModel> secondModels = parent
													.getChildRecordModels();
											for (MCScormScoModel scoModel : scoModels) {
												for (MCScormScoModel secondModel : secondModels) {
													List<MCScormScoModel> thirdModels = secondModel
															.getChildRecordModels();
													for (MCScormScoModel thirdModel : thirdModels) {
														if (scoModel.getId()
																.equals(thirdModel
																		.getId())) {
															thirdModel.setStudy_time(NumberUtil.toInteger(scoModel.getStudy_time())+"");
														}
													}
												}

											}
										}
									}
									Message message = refreshHandler
											.obtainMessage();
									message.obj = scormScoModel;
									message.what = 0;
									refreshHandler.sendMessage(message);
									return null;
								}
							}).execute(3);
						}

					} catch (Exception e) {
						// Any exception during parsing, such as a missing "data" key, ends up here
						// and shows the same failure toast.
						e.printStackTrace();
						com.zaldevo.uikit.toast.ToastUtil.show(
								MCScormScoRecordActivity.this, "请求数据失败");
					}
				} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
					com.zaldevo.uikit.toast.ToastUtil.show(
							MCScormScoRecordActivity.this, "网络连接失败");
				} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE) {
					com.zaldevo.uikit.toast.ToastUtil.show(
							MCScormScoRecordActivity.this, "请求数据失败");
				}
			}
		};
		ScormRecordSync.scormScoDao.requestSectionRecord(resultCallback, this,
				section.getId());
	}

	/**
	 * A null or empty model leaves the current tree unchanged. Otherwise the list is refilled in
	 * place, and a new adapter is created because each adapter is given the scoModel it shows.
	 */
	private void refreshTree(MCScormScoModel scoModel) {
		if (scoModel == null || scoModel.getChildRecordModels() == null || scoModel.getChildRecordModels().size() == 0) {
			return;
		}
		treeItems.clear();
		this.scoModel = scoModel;
		buildTreeItems();

		try {
			treeAdapter = new TreeViewAdapter2<TreeItem>(pullToRefreshView,
					MCScormScoRecordActivity.this, treeItems, level,
					sectionModel, scoModel, offLine);
			pullToRefreshView.setDataAdapter(treeAdapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * After a return from request 100, the reload waits 1 s: when offline it reads the local store
	 * ("what" 0), and when online it reads the server ("what" 1). The resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			//判断网络，离线模式直接从数据库取总时间
			if(!NetworkManager.isNetworkAvailable(MCScormScoRecordActivity.this)){
				refreshHandler.sendEmptyMessageDelayed(0, 1000);
			}else{
				refreshHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Without a section, the method only ends the spinner. When offline it reloads from the local
	 * store, ends the spinner itself and shows a toast; when online, loadRecords ends the spinner
	 * in its callback.
	 */
	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		if (sectionModel != null) {
			if(!NetworkManager.isNetworkAvailable(MCScormScoRecordActivity.this)){
				MCScormScoModel model = ScormRecordSync.scormScoDao.queryScoModel(MCScormScoRecordActivity.this,
						sectionModel.getId());
				refreshTree(model);
				pullToRefreshView.onHeaderRefreshComplete();
				com.zaldevo.uikit.toast.ToastUtil.show(MCScormScoRecordActivity.this, "网络连接失败");
			}else{
				loadRecords(sectionModel);
			}
		}else{
			pullToRefreshView.onHeaderRefreshComplete();
		}
	}

}
