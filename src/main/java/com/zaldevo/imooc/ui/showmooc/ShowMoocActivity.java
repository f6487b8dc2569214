/*
 * Course page built around one load-and-rebuild cycle. onCreate reads the course, sets up the
 * player and the pull-to-refresh tree, and asks contentLoader for the chapters with this activity
 * as the callback. Pull-to-refresh repeats that request. OnAnalyzeBackBlock rebuilds the tree
 * along with two shared lookups: sectionsById, which the row click handler uses, and downloadable,
 * which the download dialog uses. Video study timing is bracketed: playVideo and onPause stop the
 * timer for playingSection, onResume restarts it, and onDestroy releases the player.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.com.zaldevo.mooc.R;

import com.jalnorio.media.JalnorioMediaPlayerCommonFragment;
import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.SectionGroupModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.mymooc.PicTxtWebviewActivity;
import com.zaldevo.imooc.ui.question.MCQuestionMainActivity;
import com.zaldevo.imooc.ui.scorm.ScormRecordSync;
import com.zaldevo.imooc.ui.treeview.TreeItem;
import com.zaldevo.imooc.ui.treeview.TreeNode;
import com.zaldevo.imooc.ui.treeview.TreeViewAdapter2;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The course page for the "course" extra (an MCCourseModel): its detail, notices, and its chapters
 * and sections as a tree. A tapped section opens by its media type; videos play in the page's own
 * player with the study timer running. "isShowVideo" shows the player before any video is chosen.
 */
public class ShowMoocActivity extends MCBaseActivity implements AnalyzeCallback,
		MCPullToRefreshView.OnHeaderRefreshListener {
	private MCCourseModel course;
	private MCPullToRefreshView sectionTree;
	private JalnorioMediaPlayerCommonFragment videoFragment;
	private MCSectionModel playingSection;
	/**
	 * Keyed by the tree ids assigned in OnAnalyzeBackBlock; it is cleared and refilled on each
	 * successful load.
	 */
	private final Map<Integer, MCSectionModel> sectionsById = new HashMap<Integer, MCSectionModel>();
	/**
	 * Kept in tree order; its indexes match the download dialog's item and checkbox indexes.
	 */
	private final List<MCChapterAndSectionModel> downloadable = new ArrayList<MCChapterAndSectionModel>();
	private final DialogFactory dialogFactory = new DialogFactory();
	private final ContentLoader contentLoader = new CourseSearchService();

	public MCCourseModel getCourse() {
		return course;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Serializable extra = getIntent().getSerializableExtra("course");
		if (!(extra instanceof MCCourseModel)) {
			// Without an MCCourseModel there is no course to show.
			finish();
			return;
		}
		course = (MCCourseModel) extra;
		setContentView(R.layout.show_mooc_layout);
		videoFragment = (JalnorioMediaPlayerCommonFragment) getFragmentManager().findFragmentById(R.id.fm_course_video);
		videoFragment.getPlayer().setPrimary(true);
		// The player is hidden until a video is chosen, unless the caller asked for it up front.
		videoFragment.getView().setVisibility(getIntent().getBooleanExtra("isShowVideo", false) ? View.VISIBLE : View.GONE);
		sectionTree = (MCPullToRefreshView) findViewById(R.id.section_tree);
		sectionTree.setOnHeaderRefreshListener(this);
		findViewById(R.id.course_question).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShowMoocActivity.this, MCQuestionMainActivity.class).putExtra("courseId", course.getId()));
			}
		});
		findViewById(R.id.course_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDownloads();
			}
		});
		// The reply comes back through this activity's OnAnalyzeBackBlock.
		contentLoader.searchOpenCourse(course.getId(), "", this, this);
		ShowMoocHelper.loadNotices(course.getId(), findViewById(R.id.notice_label), findViewById(R.id.notice_list), this);
	}

	@Override
	public void onHeaderRefresh(MCPullToRefreshView view) {
		contentLoader.searchOpenCourse(course.getId(), "", this, this);
	}

	/** Chapters (SectionGroupModel with their sections) arrive here and become the tree. */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
		// The refresh header is ended before the checks, so it also stops on failure.
		sectionTree.onHeaderRefreshComplete();
		// The lookups are cleared only after this check, so a failed reload keeps the previous
		// tree and its lookups.
		if (result.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS || list == null) {
			ToastUtil.show(this, "课程章节加载失败");
			return;
		}
		List<TreeItem> items = new ArrayList<TreeItem>();
		sectionsById.clear();
		downloadable.clear();
		// Chapters and sections share one running counter starting at 1, so every id is unique.
		// For example, chapter A with two sections and then chapter B gives A=1, its sections 2
		// and 3 (pId 1), and B=4.
		int nextId = 0;
		for (Object object : list) {
			SectionGroupModel chapter = (SectionGroupModel) object;
			// A pId of 0 makes chapters the top rows, because no item gets id 0.
			TreeItem chapterItem = new TreeItem(++nextId, 0, chapter.getTitle(), null, null, null, null, "");
			items.add(chapterItem);
			// A chapter without sections still appears, as a row with no children.
			if (chapter.getSections() == null) {
				continue;
			}
			for (Object sectionObject : chapter.getSections()) {
				MCSectionModel section = (MCSectionModel) sectionObject;
				TreeItem sectionItem = new TreeItem(++nextId, chapterItem.getId(), section.getName(), null, null, null, null, "");
				sectionsById.put(sectionItem.getId(), section);
				items.add(sectionItem);
				MCMediaType type = section.getType();
				// Only video, SCORM and courseware sections are offered for download.
				if (type == MCMediaType.MC_VIDEO_TYPE || type == MCMediaType.MC_SCORM_TYPE || type == MCMediaType.MC_COURSEWARE_TYPE) {
					MCChapterAndSectionModel chapterSection = new MCChapterAndSectionModel();
					chapterSection.setChapter(chapter);
					chapterSection.setSection(section);
					downloadable.add(chapterSection);
				}
			}
		}
		try {
			// With defaultExpandLevel 1, chapters (level 0) start expanded. If the adapter
			// constructor throws, the old adapter stays and the trace is printed.
			sectionTree.setDataAdapter(new TreeViewAdapter2<TreeItem>(sectionTree, this, items, 1, null, null, false) {
				@Override
				public View getView(TreeNode node, int position, View convertView, ViewGroup parent) {
					View view = super.getView(node, position, convertView, parent);
					// Chapter rows have no entry in sectionsById, so only section rows get the
					// opener here.
					final MCSectionModel section = sectionsById.get(node.getId());
					if (section != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openSection(section);
							}
						});
					}
					return view;
				}
			});
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/** Lets the user tick sections to download and queues the ticked ones. */
	private void chooseDownloads() {
		// Index i is the same section in names, chosen and downloadable.
		String[] names = new String[downloadable.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = downloadable.get(i).getSection().getName();
		}
		// Every box starts unticked. The array is shared by the tick listener and the download
		// button.
		final boolean[] chosen = new boolean[names.length];
		new AlertDialog.Builder(this).setTitle("下载")
				.setMultiChoiceItems(names, chosen, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						chosen[which] = isChecked;
					}
				}).setNegativeButton("取消", null)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<MCChapterAndSectionModel> videos = new ArrayList<MCChapterAndSectionModel>();
						List<MCChapterAndSectionModel> splitScreens = new ArrayList<MCChapterAndSectionModel>();
						for (int i = 0; i < chosen.length; i++) {
							if (chosen[i]) {
								MCChapterAndSectionModel chapterSection = downloadable.get(i);
								(chapterSection.getSection().getType() == MCMediaType.MC_VIDEO_TYPE ? videos : splitScreens).add(chapterSection);
							}
						}
						// With nothing ticked, no download request is sent.
						if (videos.isEmpty() && splitScreens.isEmpty()) {
							return;
						}
						contentLoader.addCourseDownloads(course, videos, splitScreens, new AnalyzeCallback() {
							@Override
							public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
								// The service's result text is shown whatever the outcome.
								ToastUtil.show(ShowMoocActivity.this, result.getResultDesc());
							}
						}, ShowMoocActivity.this);
					}
				}).show();
	}

	/**
	 * Opens a section according to its media type. A type outside the listed ones opens the QINIU
	 * screen if it has a media URL, and otherwise shows an unsupported toast.
	 */
	void openSection(MCSectionModel section) {
		MCMediaType type = section.getType();
		if (type == MCMediaType.MC_VIDEO_TYPE) {
			playVideo(section);
		} else if (type == MCMediaType.MC_SCORM_TYPE) {
			ScormRecordSync.syncAndOpenSectionRecord(section, dialogFactory, this, true);
		} else if (type == MCMediaType.MC_COURSEWARE_TYPE) {
			// syncAndOpenChapterRecord takes a chapter-and-section pair, so a chapter titled with
			// the course name is built for it. The last argument is true when there is no network.
			SectionGroupModel chapter = new SectionGroupModel();
			chapter.setTitle(course.getName());
			MCChapterAndSectionModel chapterSection = new MCChapterAndSectionModel();
			chapterSection.setSection(section);
			chapterSection.setChapter(chapter);
			ScormRecordSync.syncAndOpenChapterRecord(chapterSection, dialogFactory, this,
					!NetworkManager.isNetworkAvailable(this));
		} else if (type == MCMediaType.MC_TOPIC_TYPE) {
			ShowMoocHelper.openThemeForum(course, section, this);
		} else if (type == MCMediaType.MC_EVALUATION_TYPE) {
			ShowMoocHelper.openSelfTest(course, section, this);
		} else if (type == MCMediaType.MC_EXAM_TYPE) {
			ShowMoocHelper.openExam(course, section, this);
		} else if (type == MCMediaType.MC_HOMEWORK_TYPE) {
			ShowMoocHelper.openHomework(course, section, this);
		} else if (type == MCMediaType.MC_PROGRAMME_TYPE) {
			startActivity(new Intent(this, PicTxtWebviewActivity.class).putExtra("section", section));
		} else if (section.getMediaUrl() != null) {
			// QINIU videos, documents and links are pages; the QINIU screen times QINIU only.
			section.setCourseId(course.getId());
			Intent intent = new Intent(this, MCQINIUVideoActivity.class);
			intent.putExtra("section", section);
			intent.putExtra("url", section.getMediaUrl());
			startActivity(intent);
		} else {
			ToastUtil.show(this, "暂不支持该类型");
		}
	}

	private void playVideo(MCSectionModel section) {
		// The previous section's timer is stopped before playingSection is overwritten, because
		// afterwards its id is no longer known.
		stopVideoTimer();
		playingSection = section;
		videoFragment.getView().setVisibility(View.VISIBLE);
		videoFragment.playUrl(section.getMediaUrl());
		ShowMoocHelper.startStudyTimer(section.getId(), section.getOrgName(), "video", this);
		ShowMoocHelper.updateTimer(section.getId(), course.getId(), videoFragment.getPlayer());
	}

	private void stopVideoTimer() {
		if (playingSection != null) {
			ShowMoocHelper.stopStudyTimer(playingSection.getId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A timer restarts only after a video has been picked on this page.
		if (playingSection != null) {
			ShowMoocHelper.startStudyTimer(playingSection.getId(), playingSection.getOrgName(), "video", this);
			ShowMoocHelper.updateTimer(playingSection.getId(), course.getId(), videoFragment.getPlayer());
		}
	}

	@Override
	protected void onPause() {
		stopVideoTimer();
		// videoFragment is null when onCreate finished early without a course, and onPause and
		// onDestroy still run then.
		if (videoFragment != null) {
			videoFragment.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (videoFragment != null) {
			videoFragment.release();
		}
		super.onDestroy();
	}
}
