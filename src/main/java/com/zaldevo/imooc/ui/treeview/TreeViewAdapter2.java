/*
 * Renders each row of a tree of study items and opens a playback screen when a row with study
 * progress is tapped. getView fills a ViewHolder from a TreeNode. Level-0 rows become headers and
 * level-1 rows show a completion percentage. Other rows that have progress show a status label and
 * get a click handler. That handler checks the mobile-data setting, works out the course type from
 * the first grandchild of the SCO model, and starts one of two screens with the SCO model, the
 * section model and the node's start time.
 */
package com.zaldevo.imooc.ui.treeview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.preference.PreferenceHelper;
import com.zaldevo.base.network.MCNetworkDefine;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.ui.scorm.MCScormScreenNoThumbActivity;
import com.zaldevo.imooc.ui.scorm.MCScormSFPScreenActivity;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TreeViewAdapter2<T>  extends  BaseTreeAdapter<T>{
    
    private Activity activity;

    private MCScormScoModel scoModel;

    private MCSectionModel sectionModel;

    /**
     * The same list handed to the base class, typed as TreeItem; the generic cast is unchecked, so
     * datas must really hold TreeItem elements or a later read will throw.
     */
    private List<TreeItem> nodes;

    HashMap<Integer, View> itemViewCache = new HashMap<Integer, View>();
    
    /**
     * When true, a tap made over a WWAN connection is checked against the saved
     * allow-mobile-network preference before anything is launched.
     */
    boolean mobileDataAllowed;
    

    /**
     * Keeps the hosting Activity because playback is launched with startActivityForResult, and
     * keeps the section and SCO models to put into every launch Intent.
     */
    public TreeViewAdapter2(MCPullToRefreshView mTree, Activity context, List<T> datas, int defaultExpandLevel,MCSectionModel sectionModel,MCScormScoModel scoModel, boolean mobileDataAllowed) throws IllegalArgumentException,
                IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        this.activity = context;
        this.sectionModel = sectionModel;
        this.scoModel = scoModel;
        this.nodes = (List<TreeItem>) datas;
        this.mobileDataAllowed = mobileDataAllowed;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final TreeNode node, int position, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder viewHolder;
        if (itemViewCache.get(position) == null) {
            view = inflater.inflate(R.layout.tree_item_layout, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.id_item_icon);
            viewHolder.titleView = (TextView) view.findViewById(R.id.id_item_text);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name1);
            viewHolder.studyTimeView = (TextView) view.findViewById(R.id.study_time);
            viewHolder.percentView = (TextView) view.findViewById(R.id.completion_percentage);
            viewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.tree_layout);
            itemViewCache.put(position, null);
            view.setTag(viewHolder);
        } else {
            view = itemViewCache.get(position);
            viewHolder = (ViewHolder) view.getTag();
        }

        // An icon resource of -1 marks a node without an icon; INVISIBLE rather than GONE keeps
        // the icon's space, so titles stay aligned.
        if (node.getIconRes() == -1) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.studyTimeView.setText(node.getStudyTime());
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIconRes());
        }
        // Header rows get a 25 px top margin on the title, are centred vertically, and drop the
        // study-time and name views from the layout.
        if (node.getLevel() == 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
            lp.setMargins(0, 25, 0, 0);
            viewHolder.titleView.setLayoutParams(lp);
            viewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.studyTimeView.setVisibility(View.GONE);
            viewHolder.nameView.setVisibility(View.GONE);

        }
        // Level-1 rows show the percent with a sign appended, for example 40 becomes "40%", in
        // black; this branch attaches no click handler.
        if(node.getLevel() == 1) {
        	viewHolder.percentView.setText(node.getPercent() + "%");
        	viewHolder.percentView.setVisibility(View.VISIBLE);
        	viewHolder.percentView.setTextColor(activity.getResources().getColor(R.color.black));
        }else if (node.hasStudyProgress()) {
            // An empty or null study time is written back to the node as "0", so later binds and
            // the final setText below show "0".
            if(TextUtils.isEmpty(node.getStudyTime())) {
            	node.setStudyTime("0");
            }
            // Status "0" shows the completed label, "2" the not-studied label, and any other
            // value, including null, the in-progress label.
            if ("0".equals(node.getStatus())) {
                viewHolder.percentView.setText("已完成");
                viewHolder.percentView.setBackgroundColor(activity.getResources().getColor(R.color.trans_progress_start));
            }else if("2".equals(node.getStatus())){
            	viewHolder.percentView.setText("未学习");
            	viewHolder.percentView.setBackgroundColor(activity.getResources().getColor(
                        R.color.red_color));
            }
            else {
                viewHolder.percentView.setText("学习中");
                viewHolder.percentView.setBackgroundColor(activity.getResources().getColor(
                        R.color.trans_progress_failed));
            }
            viewHolder.percentView.setVisibility(View.VISIBLE);
            // The listener goes on the whole row layout and captures the node bound in this call.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback is blocked only when mobileDataAllowed is true, the device is on
                    // WWAN, and the saved preference is false; in that case the Wi-Fi warning
                    // dialog is shown and nothing is launched.
                    if(mobileDataAllowed && NetworkManager.getNetworkStatus(activity)==MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN){
                        if (!PreferenceHelper.getInstance(activity, AppConstants.SETTING_PREFERENCE_NAME).getBoolean(AppConstants.ALLOW_MOBILE_NETWORK_KEY)) {
                            DialogFactory dialogFactory = new DialogFactory();
                            dialogFactory.createConfirmDialog(activity, activity.getResources().getString(R.string.wifi_not_use_alert));
                            return;
                            }
                    }
                    // Launching happens only when the course type is not "video"; a null type,
                    // returned when no grandchild exists, also passes this test.
                    if(!"video".equals(getCourseType())){
                    // The node's data object is the start time string; it is trimmed first, so
                    // data made only of spaces counts as empty.
                    String startTimeStr = node.getData().toString().trim();
                    if (startTimeStr != null && !startTimeStr.equals("")) {
                        Intent intent;
                        // Section names containing "FLASH" open MCScormScreenNoThumbActivity;
                        // every other name, including null, opens MCScormSFPScreenActivity.
                        if (sectionModel.getName() != null && sectionModel.getName().contains("FLASH")) {
                            intent = new Intent(activity, MCScormScreenNoThumbActivity.class);
                        } else {
                            intent = new Intent(activity, MCScormSFPScreenActivity.class);
                        }
                        // The keys "bundleMode", "section" and "startTime" must match what the
                        // launched screens read; the result returns to the Activity under request
                        // code 100.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundleMode", scoModel);
                        bundle.putSerializable("section", sectionModel);
                        bundle.putString("startTime", startTimeStr);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 100);
                    } else {
                        // Shown when the start time is empty.
                        ToastUtil.show(activity, "开始时间为空");
                    }
                    }
                }
            });
        } else {
            // Rows that are neither level 1 nor carry progress keep the percent view's space but
            // hide it.
            viewHolder.percentView.setVisibility(View.INVISIBLE);
        }
        // Runs for every row after the branches above, so it overrides the study time set in the
        // icon branch.
        viewHolder.studyTimeView.setText(node.getStudyTime());
        viewHolder.titleView.setText(node.getTitle());
        return view;
    }

    public void onStatusUpdate(int type, String status) {
    }

    /**
     * Holds a row's child views in its tag so a bind reads them without repeating findViewById.
     */
    private class ViewHolder {
        ImageView icon;

        TextView titleView;
        
        TextView nameView;

        TextView studyTimeView;

        TextView statusLabel;

        TextView extraLabel;

        TextView percentView;
        
        RelativeLayout itemLayout;
    }

    // 返回第一个有子节点的子项下的第一个子节点
    private MCScormScoModel findFirstGrandchildModel(MCScormScoModel pageModel) {
        MCScormScoModel secondGrandChildModel = null;
        List<MCScormScoModel> rootChilds = pageModel.getChildRecordModels();
        // Children are checked in order and the loop stops at the first one that has any child;
        // for example, children A (none) and B (B1, B2) give B1, and no children at all gives
        // null.
        for (MCScormScoModel child : rootChilds) {
            Iterator<MCScormScoModel> grandChilds = child.getChildRecordModels().iterator();
            if (grandChilds.hasNext()) {
                secondGrandChildModel = grandChilds.next();
                break;
            }
        }
        return secondGrandChildModel;
    }

    private String getCourseType() {
        // Each call walks the tree again, so every tap recomputes the type from the current
        // scoModel.
        MCScormScoModel grandchildModel = findFirstGrandchildModel(scoModel);
        return grandchildModel == null ? null : grandchildModel.getType();
    }
}
