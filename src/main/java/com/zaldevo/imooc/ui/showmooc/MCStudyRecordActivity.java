/*
 * Shows a section's study record as an expandable tree of chapters, topics and nodes, with each
 * node's time and status and each topic's time and progress. The record arrives in the launching
 * intent. buildRecordItems flattens it into TreeItems, and a TreeViewAdapter2 renders them in the
 * pull-to-refresh list. A pull, or a return from request 100, reloads the record from the server
 * when the network is up and from the local store when it is not. Server results reach the UI
 * through handler messages: video records are drawn directly, and the rest are first saved locally
 * and merged with locally stored study times.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.service.BackgroundTask;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.service.TaskCallback;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.NumberUtil;
import com.zaldevo.imooc.logic.utils.TimeUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.treeview.TreeItem;
import com.zaldevo.imooc.ui.treeview.TreeViewAdapter2;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MCStudyRecordActivity extends MCBaseActivity implements MCPullToRefreshView.OnHeaderRefreshListener {
  private static final String TAG = MCStudyRecordActivity.class.getName();
  private BaseTitleView titleView;
  private MCPullToRefreshView listView;

  private TreeViewAdapter2<TreeItem> adapter;
  /**
   * Flat rows for the adapter. buildRecordItems assigns a new list on every rebuild.
   */
  private List<TreeItem> recordItems;
  private int expandLevel = 2;

  ArrayList<MCScormScoModel> scoModels;
  /**
   * Tree read by buildRecordItems. It starts as the intent's record and is replaced by each
   * non-empty reload in updateRecordModel.
   */
  MCScormScoModel rootRecordModel;
  /**
   * Its id keys both the server request and the local queries. Its type chooses how topic progress
   * is computed.
   */
  MCSectionModel section;
  boolean isOffLine;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_synrecord_layout);
    initViews();
  }

  private void initViews() {
    // The extras must carry the section and the record under "bundleMode", because
    // buildRecordItems reads rootRecordModel with no null check.
    Bundle bundle = getIntent().getExtras();
    section = (MCSectionModel) bundle.getSerializable("section");
    rootRecordModel = (MCScormScoModel) bundle.getSerializable("bundleMode");
    isOffLine = bundle.getBoolean("isOffLine");

    titleView = (BaseTitleView) findViewById(R.id.rl_titile);
    listView = (MCPullToRefreshView) findViewById(R.id.synrecord_listV);
    listView.setOnHeaderRefreshListener(this);
    // The rows must exist before the adapter is built, because the adapter is handed recordItems.
    buildRecordItems();
    try {
      adapter =
          new TreeViewAdapter2<TreeItem>(listView, this, recordItems, expandLevel, section,
              rootRecordModel, isOffLine);
      listView.setDataAdapter(adapter);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

  }

  /**
   * Builds a flat list. Chapters are level 1, topics level 2 and nodes level 3, each linked
   * to its parent by id. A topic is added after its nodes, because its time and progress are summed
   * from them.
   */
  private void buildRecordItems() {
    recordItems = new ArrayList<TreeItem>();
    int nextId = 0;
    DecimalFormat df = new DecimalFormat("##.##");
    // Ids count up from 1 in order of creation, and parent 0 marks a chapter. For example, a
    // chapter gets 1, its topic 2 and the topic's nodes 3 and 4, even though the topic row is
    // added after rows 3 and 4.
    for (MCScormScoModel chapter : rootRecordModel.getChildRecordModels()) {
      TreeItem chapterItem =
          new TreeItem(++nextId, 0, chapter.getTitle(), null, null, null,
              chapter.getTotal_time(), TimeUtils.formatTime(0));
      recordItems.add(chapterItem);
      for (MCScormScoModel topic : chapter.getChildRecordModels()) {
        TreeItem topicItem =
            new TreeItem(++nextId, chapterItem.getId(), topic.getTitle(), null, null, null,
                topic.getTotal_time(), TimeUtils.formatTime(0));
        // Running totals for this topic: study time, length in the units parseTime returns, node
        // count and completed-node count.
        long topicTimeCount = 0;
        long topicLengthCount = 0;
        int knowledgesCount = 0;
        double completed = 0;
        for (MCScormScoModel node : topic.getChildRecordModels()) {
          // The stored total plus the study time that loadRecords may have merged in from the
          // local store. For example, 120 + 30 gives 150, shown as formatTime(150000). parseInt
          // throws NumberFormatException on non-numeric text, which ends the build.
          int currentTime =
              Integer.parseInt(node.getTotal_study_time())
                  + NumberUtil.toInteger(node.getStudy_time());
          TreeItem nodeItem =
              new TreeItem(++nextId, topicItem.getId(), node.getTitle(), null, null,
                  node.getStart_time(), node.getTotal_time(), TimeUtils.formatTime(currentTime * 1000));
          topicTimeCount += currentTime;
          topicLengthCount += TimeUtils.parseTime(node.getTotal_time());
          // The first test wins. With a length of 600 the threshold is 480, so a time of 500 gives
          // "0" even when the status reads "incomplete". Any time above zero gives at least "1",
          // and no time with no known status gives "2".
          if ("completed".equals(node.getStatus())
              || currentTime > TimeUtils.parseTime(node.getTotal_time()) * 0.8) {
            completed++;
            nodeItem.setStatus("0");
          } else if ("incomplete".equals(node.getStatus()) || currentTime > 0) {
            nodeItem.setStatus("1");
          } else {
            nodeItem.setStatus("2");
          }
          recordItems.add(nodeItem);
          knowledgesCount++;
          // For non-SCORM sections, topic progress is recomputed after each node. It is the summed
          // time over the summed length of the nodes so far. For example, 300 s over 600 s gives
          // "50". The value is capped at "100".
          if (!(section.getType() == MCMediaType.MC_SCORM_TYPE)) {
            topicItem.setStudyTime(TimeUtils.formatTime(topicTimeCount * 1000));
            String topicProgress =
                df.format(topicLengthCount > 0 ? topicTimeCount * 1.0 / topicLengthCount * 100 : 0.0);
            if (Float.parseFloat(topicProgress) > 100) {
              topicItem.setProgress("100");
            } else {
              topicItem.setProgress(topicProgress);
            }
          }
        }
        // SCORM progress is the share of nodes counted as completed. For example, 3 of 4 gives
        // "75" and 2 of 3 gives "66.67". A topic with no nodes gives "0".
        if (section.getType() == MCMediaType.MC_SCORM_TYPE) {
          topicItem.setStudyTime(TimeUtils.formatTime(topicTimeCount * 1000));
          topicItem.setProgress(df.format(knowledgesCount > 0 ? completed / knowledgesCount * 100 : 0.0));
        }
        recordItems.add(topicItem);

      }
    }
  }

  /**
   * Returns the type of the first child of the first top-level child that has any children. It
   * returns null when none of them has children.
   */
  private String getFirstChildType(MCScormScoModel records) {
    String type = null;
    for (MCScormScoModel recordModels : records.getChildRecordModels()) {
      Iterator<MCScormScoModel> iterator = recordModels.getChildRecordModels().iterator();
      if (iterator.hasNext()) {
        type = iterator.next().getType();
        break;
      }
    }
    return type;
  }

  /**
   * Requests the section's record from the server. The callback turns a success into a handler
   * message and turns each failure code into a toast.
   */
  public void loadRecords(final MCSectionModel model) {
    ScormRecordSync.scormScoDao.requestSectionRecord(new ResultCallback() {

      @Override
      public void onResult(MCServiceResult result, JSONObject jsonResult) {
        // The refresh header is stopped first, whatever the result code.
        listView.onHeaderRefreshComplete();
        if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
          try {
            // A missing "data" key or a parse failure throws, which lands in the catch below and
            // shows the failure toast.
            String response = jsonResult.getString("data");

            MCScormScoModel records =
                (MCScormScoModel) new MCScormScoModel().modelWithData(response);
            // A null or empty result leaves the current list untouched, and no message is sent.
            if (records != null
                && records.getChildRecordModels() != null
                && records.getChildRecordModels().size() > 0) {
              // 判断是不是视频
              if ("video".equals(getFirstChildType(records))) {
                // Message 2 draws msg.obj as it is, with no local save or merge.
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = records;
                handler.sendMessage(msg);
              } else {
                new BackgroundTask(new TaskCallback() {
                  @Override
                  public String DoInBackground(BackgroundTask task) {
                    // The record must be saved before the query below, so that the local rows for
                    // this section exist.
                    ScormRecordSync.flattenAndSaveScos(records, null, MCStudyRecordActivity.this);
                    // 更新学习时间
                    String sqlWhere =
                        "  and fk_parent_id='" + String.valueOf(model.getId()).replace("'", "''")
                            + "' and study_time>0  ";
                    // Selects local rows whose parent is this section and that have study time.
                    // Doubling single quotes keeps the id inside the quoted literal.
                    List<MCScormScoModel> scos =
                        ScormRecordSync.scormScoDao.queryScos(MCStudyRecordActivity.this, sqlWhere);
                    if (scos != null && scos.size() > 0) {

                      // Walks chapters, then topics, then local rows, then nodes. Each node whose
                      // id matches a local row takes that row's study time. Nodes with no match
                      // keep the server value.
                      for (MCScormScoModel record : records.getChildRecordModels()) {
                        for (MCScormScoModel record2 : record.getChildRecordModels()) {
                          for (MCScormScoModel sco : scos) {
                            for (MCScormScoModel record3 : record2.getChildRecordModels()) {
                              if (sco.getId().equals(record3.getId())) {
                                record3.setStudy_time("" + NumberUtil.toInteger(sco.getStudy_time()));
                              }
                            }
                          }
                        }
                      }
                    }
                    // Message 0 does not read obj. The handler re-queries the local store by
                    // section id.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = records;
                    handler.sendMessage(msg);
                    return null;
                  }

                }).execute(3);
              }

            }


          } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(MCStudyRecordActivity.this, "请求数据失败");
          }
        } else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
          ToastUtil.show(MCStudyRecordActivity.this, "网络连接失败");
        } else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_FAILURE) {
          ToastUtil.show(MCStudyRecordActivity.this, "请求数据失败");
        }
      }
    }, this, model.getId());
  }

  /**
   * Built with the activity on the main thread, so handleMessage runs on that thread even for
   * messages sent from the background task.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        // Rebuilds from the locally stored record for this section. Any msg.obj is ignored.
        MCScormScoModel record =
            ScormRecordSync.scormScoDao.queryScoModel(MCStudyRecordActivity.this, section.getId());
        updateRecordModel(record);
      } else if (msg.what == 1) {
        // loadRecords returns before its reply arrives, so this refreshes the current adapter with
        // the data it already has.
        loadRecords(section);
        adapter.notifyDataSetChanged();
      } else if (msg.what == 2) {
        MCScormScoModel records = (MCScormScoModel) msg.obj;
        updateRecordModel(records);
        adapter.notifyDataSetChanged();
      }
    }
  };

  private void updateRecordModel(MCScormScoModel records) {
    // A null or empty record keeps the current display.
    if (records != null && records.getChildRecordModels() != null
        && records.getChildRecordModels().size() != 0) {
      // Empties the list the current adapter holds before buildRecordItems assigns a fresh one. A
      // new adapter then replaces the old one.
      recordItems.clear();
      rootRecordModel = records;
      buildRecordItems();
      try {
        adapter =
            new TreeViewAdapter2<TreeItem>(listView, this, recordItems, expandLevel, section,
                rootRecordModel, isOffLine);
        listView.setDataAdapter(adapter);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // After a 1 s delay, a return from request 100 reloads from the local store when offline
    // (message 0) and from the server when online (message 1).
    if (requestCode == 100) {
      if (!NetworkManager.isNetworkAvailable(this)) {
        handler.sendEmptyMessageDelayed(0, 1000);
      } else {
        handler.sendEmptyMessageDelayed(1, 1000);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onHeaderRefresh(MCPullToRefreshView view) {
    // With no section the pull does nothing, and the header is not completed here.
    if (section != null) {
      if (!NetworkManager.isNetworkAvailable(this)) {
        // Offline, the list is rebuilt from the local store, the header is stopped, and a
        // network-failure toast is shown.
        MCScormScoModel record =
            ScormRecordSync.scormScoDao.queryScoModel(MCStudyRecordActivity.this, section.getId());
        updateRecordModel(record);
        listView.onHeaderRefreshComplete();
        ToastUtil.show(this, "网络连接失败");
      } else {
        loadRecords(section);
      }
    }

  }
}
