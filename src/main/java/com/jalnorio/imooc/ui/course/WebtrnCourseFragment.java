/*
 * Course list fragment. initAdapter picks the row layout from the stored project type, and each
 * row shows the course name, its description, a cover sized to the screen and a start button that
 * calls bntOnClic with that row's model. The extra labels and the button text depend on typeCode:
 * EEDS rows show course type, subject, unit and lecturer, and other rows show credit type and
 * credit value.
 */
package com.jalnorio.imooc.ui.course;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.asyncimage.MCAsyncImageDefine;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.MCCoursePackageModel;
import com.zaldevo.imooc.ui.mymooc.MCCourseListFragment;
import com.zaldevo.uikit.screen.ScreenUtils;

/***
 *1、云课
 *2、易艾（EEDS）
 */
public class WebtrnCourseFragment extends MCCourseListFragment {

	@Override
	public void initAdapter() {
		// The key is also the default, so an unset value returns PROJECT_TYPE itself, and the EEDS
		// layout is used only when the stored value equals PROJECT_TYPE_EEDS.
		String type = ConfigStore.getString(getActivity(),AppConstants.PROJECT_TYPE, AppConstants.PROJECT_TYPE);
		int layoutId = 0;
		if (AppConstants.PROJECT_TYPE_EEDS.equals(type)) {//易艾
			layoutId = R.layout.allcourse_item_eeds_layout;
		} else {//云课
			layoutId = R.layout.allcourse_item_layout;
		}

		adapter = new CourseAdapter(getActivity(), layoutId) {
                protected void convert(AdapterViewHolder helper, final MCCoursePackageModel item) {
                    try {
                        // The download indicator is hidden on every bind.
                        helper.getView(R.id.downloading_img).setVisibility(View.GONE);
                        helper.setText2(R.id.name, item.getCouserName());
                        helper.setText2(R.id.desc, item.getCouserIntroduce());
                        //测量封面的高度
                        ViewGroup.LayoutParams layoutParams = helper.getView(R.id.image).getLayoutParams();
                        // The width is scaled for the course image type and the height is derived
                        // from that width. Image and content_layout get the same size, so the
                        // container matches the cover.
                        int mImageWidth = ScreenUtils.getInstance(getActivity()).getScaledWidth(AppConstants.COURSE_IMAGE_TYPE);
                        int mImageHeight = ScreenUtils.getInstance(getActivity()).getScaledHeight(mImageWidth);
                        layoutParams.width = mImageWidth;
                        layoutParams.height = mImageHeight;
                        helper.getView(R.id.image).setLayoutParams(layoutParams);
                        // 测量整个容器的高度
                        ViewGroup.LayoutParams containerLayoutParams = helper.getView(R.id.content_layout).getLayoutParams();
                        containerLayoutParams.width = mImageWidth;
                        containerLayoutParams.height = mImageHeight;
                        helper.getView(R.id.content_layout).setLayoutParams(containerLayoutParams);
                        // The placeholder is set before the URL so it shows until the load
                        // completes.
                        helper.setDefaultImageResId2(R.id.image, R.drawable.course_default_bg);
                        helper.setImageUrl2(R.id.image, item.getCouserImgUrl(), MCCacheManager.getInstance().getImageLoader(),
                                mImageWidth, mImageHeight, false, MCAsyncImageDefine.ImageType.CICLE_IMAGE, null);
                        // item is final so the listener captures this row's model rather than a
                        // later one.
                        helper.setOnClickListener3(R.id.tv_starstudenty, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bntOnClic(item);
                            }
                        });
                        // The labels depend on typeCode, which is separate from the type read in
                        // initAdapter that chose the layout.
                        if ("EEDS".equals(typeCode)) {// 易艾
                            helper.setText2(R.id.tv_starstudenty, "选课学习");
                            // Each label is always made visible, and a null or empty value falls
                            // back to "暂无".
                            if (!TextUtils.isEmpty(item.getCourseType())) {
                                helper.setVisible(R.id.couser_Type, true);
                                helper.setText2(R.id.couser_Type, "课程类型：" + item.getCourseType());
                            } else {
                                helper.setVisible(R.id.couser_Type, true);
                                helper.setText2(R.id.couser_Type, "课程类型：暂无");
                            }
                            if (!TextUtils.isEmpty(item.getSubjectName())) {
                                helper.setVisible(R.id.xueke_Type, true);
                                helper.setText2(R.id.xueke_Type, "学科类型：" + item.getSubjectName());
                            } else {
                                helper.setVisible(R.id.xueke_Type, true);
                                helper.setText2(R.id.xueke_Type, "学科类型：暂无");
                            }
                            if (!TextUtils.isEmpty(item.getExpertWork())) {
                                helper.setVisible(R.id.credit_Type, true);
                                helper.setText2(R.id.credit_Type, "单位：" + item.getExpertWork());
                            } else {
                                helper.setVisible(R.id.credit_Type, true);
                                helper.setText2(R.id.credit_Type, "单位：暂无");
                            }
                            if (!TextUtils.isEmpty(item.getExpertName())) {
                                helper.setVisible(R.id.credit_Value, true);
                                helper.setText2(R.id.credit_Value, "讲师：" + item.getExpertName());
                            } else {
                                helper.setVisible(R.id.credit_Value, true);
                                helper.setText2(R.id.credit_Value, "讲师：暂无");
                            }
                        } else {
                            // Outside EEDS, the credit_Type and credit_Value views show the credit
                            // type and value; in EEDS the same views show the unit and the
                            // lecturer.
                            helper.setText2(R.id.tv_starstudenty, "立即学习");
                            if (!TextUtils.isEmpty(item.getCreditType())) {
                                helper.setVisible(R.id.credit_Type, true);
                                helper.setText2(R.id.credit_Type, "学分类型：" + item.getCreditType());
                            } else {
                                helper.setVisible(R.id.credit_Type, true);
                                helper.setText2(R.id.credit_Type, "学分类型：暂无");
                            }
                            if (!TextUtils.isEmpty(item.getCreditValue())) {
                                helper.setVisible(R.id.credit_Value, true);
                                helper.setText2(R.id.credit_Value, "学分：" + item.getCreditValue());
                            } else {
                                helper.setVisible(R.id.credit_Value, true);
                                helper.setText2(R.id.credit_Value, "学分：暂无");
                            }
                        }
                    } catch (Exception e) {
                        // Any failure during binding is printed, and the row keeps whatever was
                        // set before the failing call.
                        e.printStackTrace();
                    }
                }

                @Override
                protected void convert(AdapterViewHolder helper, Object item) {
                    // The base adapter calls this Object form, which casts the row and passes it
                    // to the typed overload.
                    convert(helper, (MCCoursePackageModel) item);
                }
		};
	}

}
