/*
 * Shows a section's study record as an expandable tree of chapters, topics and nodes, with each
 * node's time and status and each topic's time-based progress. The record comes from the launching
 * intent. buildRecordItems flattens it into TreeItems for a TreeViewAdapter2 inside the
 * pull-to-refresh list. When online, a pull or a return from request 100 reloads from the server.
 * A successful reload updates the root's local row, overlays locally stored study times on the
 * nodes and posts the tree to the handler, which rebuilds the list and adapter. Offline, a pull
 * redraws the record already held.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.utils.DateUtils;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.db.scorm.ScormScoDbUtil;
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
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MCVideoRecordActivity extends MCBaseActivity implements MCPullToRefreshView.OnHeaderRefreshListener {
  private static final String TAG = MCVideoRecordActivity.class.getName();
  private BaseTitleView titleView;
  private MCPullToRefreshView listView;

  private TreeViewAdapter2<TreeItem> adapter;
  private List<TreeItem> recordItems;
  private int expandLevel = 2;

  ArrayList<MCScormScoModel> scoModels;
  /**
   * Tree read by buildRecordItems. An offline pull redraws it unchanged.
   */
  MCScormScoModel rootRecordModel;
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
   * Flattens rootRecordModel into chapter rows (parent 0), topic rows and node rows, adding each
   * topic after its nodes so that its totals are complete. Ids count up from 1 in order of
   * creation. Progress here is always time-based, whatever the section type.
   */
  private void buildRecordItems() {
    recordItems = new ArrayList<TreeItem>();
    int nextId = 0;
    DecimalFormat df = new DecimalFormat("##.##");
    for (MCScormScoModel chapter : rootRecordModel.getChildRecordModels()) {
      TreeItem chapterItem =
          new TreeItem(++nextId, 0, chapter.getTitle(), null, null, null,
              chapter.getTotal_time(), TimeUtils.formatTime(0));
      recordItems.add(chapterItem);
      for (MCScormScoModel topic : chapter.getChildRecordModels()) {
        TreeItem topicItem =
            new TreeItem(++nextId, chapterItem.getId(), topic.getTitle(), null, null, null,
                topic.getTotal_time(), TimeUtils.formatTime(0));
        long topicTimeCount = 0;
        long topicLengthCount = 0;
        for (MCScormScoModel node : topic.getChildRecordModels()) {
          // The stored total plus any merged local study time. For example, 120 + 30 gives 150,
          // shown as formatTime(150000).
          int currentTime = NumberUtil.toInteger(node.getTotal_study_time()) + NumberUtil.toInteger(node.getStudy_time());
          TreeItem nodeItem =
              new TreeItem(++nextId, topicItem.getId(), node.getTitle(), null, null,
                  node.getStart_time(), node.getTotal_time(),
                  TimeUtils.formatTime(currentTime * 1000));
          topicTimeCount += currentTime;
          // The first test wins. With a length of 600 the threshold is 480, so 500 gives "0". Any
          // time above zero or an "incomplete" status gives "1", and otherwise the status is "2".
          if ("completed".equals(node.getStatus())
              || currentTime > TimeUtils.parseTime(node.getTotal_time()) * 0.8) {

            nodeItem.setStatus("0");
          } else if ("incomplete".equals(node.getStatus()) || currentTime > 0) {
            nodeItem.setStatus("1");
          } else {
            nodeItem.setStatus("2");
          }
          recordItems.add(nodeItem);
          // Progress is recomputed after every node, using the summed length of the nodes so far as
          // the divisor. For example, 300 s over nodes totalling 600 s gives "50", capped at "100".
          topicItem.setStudyTime(TimeUtils.formatTime(topicTimeCount * 1000));
          // The length is added before progress is computed, so the divisor already includes this
          // node.
          topicLengthCount += TimeUtils.parseTime(node.getTotal_time());
          // When the summed length is zero the progress is "0". Otherwise DecimalFormat keeps at
          // most two decimals, for example "66.67".
          String topicProgress = topicLengthCount > 0
              ? df.format(topicTimeCount * 1.0 / topicLengthCount * 100) : "0";
          if (Float.parseFloat(topicProgress) > 100) {
            topicItem.setProgress("100");
          } else {
            topicItem.setProgress(topicProgress);
          }
        }
        recordItems.add(topicItem);
      }
    }
  }

  /**
   * Requests the section's record from the server. A non-empty success is saved and merged on a
   * BackgroundTask and then handed to the handler as message 0.
   */
  public void loadRecords(final MCSectionModel model) {
    ScormRecordSync.scormScoDao.requestSectionRecord(new ResultCallback() {

      @Override
      public void onResult(MCServiceResult result, JSONObject jsonResult) {
        // The refresh header is stopped first, whatever the result code.
        listView.onHeaderRefreshComplete();
        if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
          try {
            String response = jsonResult.getString("data");
            MCScormScoModel records =
                (MCScormScoModel) new MCScormScoModel().modelWithData(response);
            // A null or empty result leaves the current list untouched, and no message is sent.
            if (records != null
                && records.getChildRecordModels() != null
                && records.getChildRecordModels().size() > 0) {
              new BackgroundTask(new TaskCallback() {
                @Override
                public String DoInBackground(BackgroundTask task) {
                  // Rewrites the root's local row, keyed by records.getId(), with the server's
                  // totals, title and length and the current time as update_time.
                  Map<String, String> params = new HashMap<String, String>();
                  params.put("total_study_time", records.getTotal_study_time());
                  params.put("title", records.getTitle());
                  params.put("total_time", records.getTotal_time());
                  params.put("update_time", DateUtils.format(DateUtils.DEFAULT_PATTERN));
                  ScormScoDbUtil.updateById(params, records.getId(), MCVideoRecordActivity.this);
                  // Selects local rows whose id equals the section id and that have study time.
                  // Doubling single quotes keeps the id inside the quoted literal.
                  String sqlWhere =
                      "  and id='" + String.valueOf(model.getId()).replace("'", "''")
                          + "' and study_time>0  ";
                  List<MCScormScoModel> scos = ScormScoDbUtil.queryScos(MCVideoRecordActivity.this, sqlWhere);
                  if (scos != null && scos.size() > 0) {

                    // Walks chapters, then topics, then local rows, then nodes. Each node whose id
                    // matches a local row takes that row's study time. Nodes with no match keep
                    // the server value.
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
                  // The merged tree travels in obj. Message 0 draws exactly this object.
                  Message msg = handler.obtainMessage();
                  msg.what = 0;
                  msg.obj = records;
                  handler.sendMessage(msg);
                  return null;
                }

              }).execute(3);

            }


          } catch (Exception e) {
            e.printStackTrace();
            com.zaldevo.uikit.toast.ToastUtil.show(MCVideoRecordActivity.this, "请求数据失败");
          }
        } else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
          com.zaldevo.uikit.toast.ToastUtil.show(MCVideoRecordActivity.this, "网络连接失败");
        } else if (result.getResultCode() == MCResultCode.MC_RESULT_CODE_FAILURE) {
          com.zaldevo.uikit.toast.ToastUtil.show(MCVideoRecordActivity.this, "请求数据失败");
        }
      }
    }, this, model.getId());
  }

  /**
   * Built with the activity on the main thread, so handleMessage runs there even for messages sent
   * from the background task.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        // When message 0 comes from onActivityResult it carries no obj. updateRecordModel then
        // gets null and leaves the list as it is.
        MCScormScoModel records = (MCScormScoModel) msg.obj;
        updateRecordModel(records);
      } else if (msg.what == 1) {
        // loadRecords returns before its reply arrives, so this refreshes the current adapter with
        // the data it already has.
        loadRecords(section);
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
    // After a 1 s delay, a return from request 100 sends message 0 when offline and reloads from
    // the server when online.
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
    if (section != null) {
      if (!NetworkManager.isNetworkAvailable(this)) {
        // Offline, the held tree is redrawn and the header is stopped. There is no local query and
        // no toast.
        updateRecordModel(rootRecordModel);
        listView.onHeaderRefreshComplete();
      } else {
        loadRecords(section);
      }
    }

  }
}
