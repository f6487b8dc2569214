/*
 * Shows the course video with a horizontal strip of slide thumbnails and keeps the strip in step
 * with playback. onCreate chooses the layout and the ratios for the video and slide views.
 * initSubViews builds the thumbnail adapter over the inherited slide nodes, and
 * onVideoLayoutChanged makes the strip as wide as the video. onSeek maps a playback time to a
 * slide of the current chapter, updates currentNode and selectedNode, and scrolls the strip to
 * that slide.
 */
package com.zaldevo.imooc.ui.scorm;

import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.DownloadNode;
import com.zaldevo.imooc.logic.utils.BitmapUtils;
import com.zaldevo.imooc.ui.view.HorizontalListView;

public class MCScormSFPScreenActivity extends MCScormSFPScreenBaseActivity {
	private HorizontalListView thumbnailList;
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLayoutId(R.layout.sfp_activity_layout);
		// Both ratios go into the inherited map before super.onCreate runs, so they are already
		// there while the base activity is being created.
		positionRatios.put(R.id.fm_video_screen, 0.5625);
		positionRatios.put(R.id.fm_video_ppt, 0.75);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initSubViews() {
		thumbnailList = (HorizontalListView) this
				.findViewById(R.id.hlv_thumbnail);
		this.pptNodeAdapter = new CourseAdapter(this,
				R.layout.sfp_thumb_item_layout) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object item) {
				DownloadNode node = (DownloadNode) item;
				bindThumbnail(viewHolder, node);
			}

			protected void bindThumbnail(AdapterViewHolder viewHolder,
					DownloadNode node) {
				final MCImageView thumbImage = (MCImageView) viewHolder
						.getView(R.id.iv_ppt_thumb);
				// Only the thumbnail whose node id matches currentNode gets the theme background,
				// so calling notifyDataSetChanged after currentNode changes moves the highlight.
				if (currentNode != null
						&& node.getId().equals(currentNode.getId())) {
					thumbImage
							.setBackgroundColor(getResources().getColor(
									R.color.theme_color));
				} else {
					thumbImage.setBackgroundColor(getResources().getColor(
							R.color.sfp_thumb_bg));
				}

				// Local nodes decode the image file at the node's path directly, while remote
				// nodes load it by URL with a placeholder and an error image.
				if (node.isLocal()) {
					thumbImage.setImageBitmap(BitmapUtils.getLocalBitmap(node.getImagePath()));
				} else {
					thumbImage.setDefaultImageResId(R.drawable.course_default_bg);
					thumbImage.setImageUrl(node.getImagePath());
					thumbImage
							.setErrorImageResId(R.drawable.pic_load_fail_small);
				}
			}

		};
		this.thumbnailList.setAdapter(this.pptNodeAdapter);
		this.thumbnailList.setOnItemClickListener(this);
	}

	@Override
	public void onVideoLayoutChanged(int targetWidth, int layoutType,
			RelativeLayout.LayoutParams params) {
		super.onVideoLayoutChanged(targetWidth, layoutType, params);
		RelativeLayout.LayoutParams thumbListParams = (RelativeLayout.LayoutParams) this.thumbnailList
				.getLayoutParams();
		// The strip takes the video's width and is then scrolled back to the selected slide; a
		// child width of 120 with selectedIndex 3 scrolls to 360.
		thumbListParams.width = targetWidth;
		this.thumbnailList.setLayoutParams(thumbListParams);
		this.thumbnailList.invalidate();
		this.thumbnailList.scrollTo(this.thumbnailList.getmChildWidth()
				* this.selectedIndex);
	}

	/**
	 * 根据播放时间，手动定位位置
	 */
	@Override
	public void onSeek(int milliseconds) {
		int targetIndex = 0;
		DownloadNode targetPptNode = null;
		DownloadNode targetAllNode = null;
		try {
			// Finds the first slide of the same chapter (same parent id as currentNode) that
			// starts after the seek time and takes the slide before it. With slides starting at 0,
			// 30000 and 60000 ms, a seek to 45000 stops at index 2 and selects index 1.
			for (int i = 0, size = this.pptNodes.size(); i < size; i++) {
				if (this.pptNodes.get(i).getParent().getId()
						.equals(this.currentNode.getParent().getId())
						&& this.pptNodes.get(i).getStartPosition() > milliseconds) {
					if (i > 0) {
						targetIndex = i - 1;
						targetPptNode = this.pptNodes.get(i - 1);
					} else {
						targetIndex = 0;
						targetPptNode = this.pptNodes.get(0);
					}
					break;
				}
			}
			// Past the last slide start of the chapter: its last slide.
			if (null == targetPptNode && !this.pptNodes.isEmpty()) {
				targetIndex = this.pptNodes.size() - 1;
				// Walks back from the end to the last slide that shares the chapter, stopping at
				// index 0 if none does.
				while (targetIndex > 0 && !this.pptNodes.get(targetIndex).getParent().getId()
						.equals(this.currentNode.getParent().getId())) {
					targetIndex--;
				}
				targetPptNode = this.pptNodes.get(targetIndex);
			}
			if (null != targetPptNode) {
				// When both lists have the same length, the slide node doubles as the node for the
				// full list; otherwise the full list is searched the same way by selectedNode's
				// chapter.
				if (allNodes.size() == pptNodes.size()) {
					targetAllNode = targetPptNode;
				} else {
					for (int i = 0, size = this.allNodes.size(); i < size; i++) {
						if (this.allNodes.get(i).getParent().getId()
								.equals(this.selectedNode.getParent().getId())
								&& this.allNodes.get(i).getStartPosition() > milliseconds) {
							if (i > 0) {
								targetAllNode = this.allNodes.get(i - 1);
							} else {
								targetAllNode = this.allNodes.get(0);
							}
							break;
						}
						// Past the last node start of the chapter: its last node.
						if (this.allNodes.get(i).getParent().getId()
								.equals(this.selectedNode.getParent().getId())) {
							targetAllNode = this.allNodes.get(i);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the search, such as a null node or parent, clears the result so
			// that nothing below changes.
			targetAllNode = null;
		}
		// Nothing is refreshed when the seek lands on the slide that is already selected.
		if (null != targetAllNode && this.selectedIndex != targetIndex) {
			if (this.selectedNode != targetAllNode) {
				this.selectedNode = targetAllNode;
				this.currentNode = targetPptNode;
			}
			this.nodeAdapter.notifyDataSetChanged();
			this.pptNodeAdapter.notifyDataSetChanged();
			// In full screen only selectedIndex is updated, and onVideoLayoutChanged uses it for
			// its next scroll.
			if (!this.screenFragment.isFullScreen()) {
				this.thumbnailList.scrollTo(this.thumbnailList
						.getmChildWidth() * targetIndex);
			}
			if (this.selectedIndex != targetIndex) {
				this.selectedIndex =targetIndex;
			}
		}
	}
}
