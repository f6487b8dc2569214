package com.zaldevo.imooc.ui.homework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zaldevo.imooc.logic.model.MCHomeworkModel;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.ui.live.MCLiveHomeActivity;

import java.util.List;

/**
 * Opens a section's homework. The homework setting (HOMEWORK_CONFIG) is the address of the
 * homework page; the homework opens there in a web view with its id and course id.
 */
public class HomeworkHelper {
	private static String courseId;
	private static String config;

	public static void initHomeworkData(CourseDataService service, String courseId, String config,
			List<MCHomeworkModel> homeworks, Activity activity) {
		HomeworkHelper.courseId = courseId;
		HomeworkHelper.config = config;
	}

	public static void openHomework(MCHomeworkModel homework, Activity activity) {
		if (config != null && config.startsWith("http")) {
			String url = config + (config.contains("?") ? "&" : "?") + "homeworkId=" + homework.getId() + "&courseId="
					+ courseId;
			Intent intent = new Intent(activity, MCLiveHomeActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		} else {
			new AlertDialog.Builder(activity).setTitle(homework.getTitle()).setMessage("该作业暂不支持在手机上完成")
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}
}
