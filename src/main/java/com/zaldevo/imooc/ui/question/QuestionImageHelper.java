/*
 * Supplies the one adapter used by every question list, the question search and the detail screen,
 * filling each item_question row from an MCQuestionModel. Attached pictures become image views in
 * the question_images container. That container is rebuilt on every bind, and only when the
 * adapter's context is an Activity.
 */
package com.zaldevo.imooc.ui.question;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.utils.DateUtils;
import com.zaldevo.imooc.logic.model.MCQuestionModel;

import java.util.List;

/**
 * Builds the item_question rows: text, author, answer count, time, avatar and the attached
 * pictures, which fill the question_images row.
 */
public class QuestionImageHelper {

	/**
	 * Side of each square picture in dp; bindImages converts it to pixels with the display
	 * density.
	 */
	private static final int IMAGE_SIZE_DP = 60;

	public static CourseAdapter createAdapter(final Context context) {
		return new CourseAdapter(context, R.layout.item_question) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object item) {
				MCQuestionModel question = (MCQuestionModel) item;
				viewHolder.setText2(R.id.tv_desc, question.getBody());
				viewHolder.setText2(R.id.tv_nick, question.getSubmituserName());
				String count = question.getReplyCount();
				// A null or "0" reply count leaves the field blank; any other value, such as "3",
				// is shown as it is.
				viewHolder.setText2(R.id.tv_answer_count, count == null || "0".equals(count) ? "" : count);
				viewHolder.setText2(R.id.tv_time, DateUtils.formatDate(
						DateUtils.parseDate(question.getPublishDate()), DateUtils.TIME_FORMAT));
				viewHolder.setVisible(R.id.iv_recmd, question.isTeacherReplay());
				MCImageView headImage = (MCImageView) viewHolder.getView(R.id.question_headimage);
				headImage.setDefaultImageResId(R.drawable.user_default_img);
				headImage.setImageUrl(question.getUserPic(), MCCacheManager.getInstance().getImageLoader());
				// With a context that is not an Activity, bindImages is skipped and the picture
				// container is left untouched.
				if (context instanceof Activity)
					bindImages(viewHolder, question.getImgUrlList(), (Activity) context);
			}
		};
	}

	public static void bindImages(AdapterViewHolder viewHolder, List imgUrls, Activity activity) {
		LinearLayout images = (LinearLayout) viewHolder.getView(R.id.question_images);
		// Row layouts without a question_images container are skipped without error.
		if (images == null)
			return;
		// Removes the views from the previous bind of this row view, so pictures never pile up
		// when the row is bound again.
		images.removeAllViews();
		if (imgUrls == null || imgUrls.isEmpty()) {
			images.setVisibility(View.GONE);
			return;
		}
		images.setVisibility(View.VISIBLE);
		// For example, at density 2.0 the 60 dp size becomes 120 px squares, each with a 12 px
		// right margin.
		int size = (int) (IMAGE_SIZE_DP * activity.getResources().getDisplayMetrics().density);
		for (Object url : imgUrls) {
			MCImageView image = new MCImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = size / 10;
			image.setDefaultImageResId(R.drawable.course_default_bg);
			// The list is untyped, so each element is turned into a string; a null element becomes
			// "null".
			image.setImageUrl(String.valueOf(url), MCCacheManager.getInstance().getImageLoader());
			images.addView(image, params);
		}
	}
}
