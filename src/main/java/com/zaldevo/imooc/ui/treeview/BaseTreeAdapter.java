/*
 * Turns flat TreeItems into a forest in two passes, first indexing by id and then linking by
 * parent id, so a parent may come after its children. visibleNodes is a depth-first walk from the
 * roots that descends only into expanded nodes, and it is what the list shows. getView has
 * subclasses draw a row through the abstract overload, then gives rows with children a tap that
 * runs expandOrCollapse. expandOrCollapse flips the node, rebuilds visibleNodes and notifies the
 * list.
 */
package com.zaldevo.imooc.ui.treeview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Links TreeItems into nodes by id and parent id, in any order, and lists the visible ones: the
 * top rows, and the children of expanded rows. Rows above defaultExpandLevel start expanded; a
 * tap on a row with children opens or closes it.
 */
public abstract class BaseTreeAdapter<T> extends BaseAdapter {
	protected MCPullToRefreshView mTree;
	protected Activity context;
	protected LayoutInflater inflater;
	protected List<TreeNode> allNodes = new ArrayList<TreeNode>();
	protected List<TreeNode> visibleNodes = new ArrayList<TreeNode>();

	public BaseTreeAdapter(MCPullToRefreshView mTree, Activity context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
		this.mTree = mTree;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		Map<Integer, TreeNode> byId = new HashMap<Integer, TreeNode>();
		for (T data : datas) {
			if (!(data instanceof TreeItem)) {
				// Rejects any element that is not a TreeItem before any linking happens.
				throw new IllegalArgumentException("not a TreeItem: " + data);
			}
			TreeNode node = new TreeNode((TreeItem) data);
			allNodes.add(node);
			// With duplicate ids the later node replaces the earlier one in byId, so children link
			// to the later node.
			byId.put(node.getId(), node);
		}
		for (TreeNode node : allNodes) {
			TreeNode parent = byId.get(node.getpId());
			// A parent id that matches no item, such as 0 when ids start at 1, or a node naming
			// itself as parent, leaves the node as a top row.
			if (parent != null && parent != node) {
				node.setParent(parent);
				parent.getChildren().add(node);
			}
		}
		for (TreeNode node : allNodes) {
			// This runs after linking because getLevel walks up the parents; with 1, only top rows
			// start expanded.
			node.setExpanded(node.getLevel() < defaultExpandLevel);
		}
		refreshVisible();
	}

	private void refreshVisible() {
		visibleNodes.clear();
		for (TreeNode node : allNodes) {
			// Top rows keep input order, and children keep the order in which they were linked.
			if (node.getParent() == null) {
				addVisible(node);
			}
		}
	}

	private void addVisible(TreeNode node) {
		visibleNodes.add(node);
		if (node.isExpanded()) {
			for (TreeNode child : node.getChildren()) {
				addVisible(child);
			}
		}
	}

	public void expandOrCollapse(int position) {
		TreeNode node = visibleNodes.get(position);
		// Taps on leaves change nothing.
		if (!node.isLeaf()) {
			node.setExpanded(!node.isExpanded());
			refreshVisible();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Collapsed subtrees are not counted, so positions index visibleNodes and not allNodes.
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return visibleNodes.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TreeNode node = visibleNodes.get(position);
		View view = getView(node, position, convertView, parent);
		if (!node.isLeaf()) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandOrCollapse(position);
				}
			});
		}
		return view;
	}

	public abstract View getView(TreeNode node, int position, View convertView, ViewGroup parent);
}
