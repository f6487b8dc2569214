package com.zaldevo.imooc.ui.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * A linked row of the tree. The level counts from 0 at the top; the data is the row's start
 * time.
 */
public class TreeNode {
	private final TreeItem item;
	private TreeNode parent;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private boolean expanded;

	public TreeNode(TreeItem item) {
		this.item = item;
	}

	public int getId() {
		return item.getId();
	}

	public int getpId() {
		return item.getpId();
	}

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public TreeNode getParent() {
		return parent;
	}

	void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		if (!expanded) {
			for (TreeNode child : children) {
				child.setExpanded(false);
			}
		}
	}

	/** An open or closed arrow for rows with children, -1 (no icon) for leaves. */
	public int getIconRes() {
		if (isLeaf()) {
			return -1;
		}
		return expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float;
	}

	public String getTitle() {
		return item.getTitle();
	}

	public String getPercent() {
		return item.getProgress() == null ? "0" : item.getProgress();
	}

	/** Rows with a study status: the leaves that open the player. */
	public boolean hasStudyProgress() {
		return item.getStatus() != null;
	}

	public String getStudyTime() {
		return item.getStudyTime();
	}

	public void setStudyTime(String studyTime) {
		item.setStudyTime(studyTime);
	}

	public String getStatus() {
		return item.getStatus();
	}

	public Object getData() {
		return item.getStartTime() == null ? "" : item.getStartTime();
	}
}
