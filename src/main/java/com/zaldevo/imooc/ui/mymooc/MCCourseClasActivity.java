/*
 * Lets the user pick a two-level course category and a credit type as a filter, then hands the
 * choice back to the calling screen through setResult. onCreate reads the category list,
 * credit-type list and previous selection from the launching Intent, then fills the first-level
 * flow layout. Loading or clicking a first-level entry rebuilds the second-level layout from that
 * entry's sub-list. The choice lives in firstClassId, secondClassId, creditTypeId and
 * creditTypeName, which the click handlers update and the save button returns; the other bottom
 * button returns a result with no extras.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.YiAiCourseClassModel;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.XCFlowLayout;

import java.util.List;

public class MCCourseClasActivity extends MCBaseActivity implements OnClickListener {
	/**
	 * Ids of the chosen first- and second-level categories, seeded from the "id1" and "id2" extras
	 * and sent back under the same keys when saving.
	 */
	String firstClassId;
	String secondClassId;
	/**
	 * The currently highlighted category views, kept so the next click can restore the old view's
	 * color before coloring the new one.
	 */
	TextView selectedFirstView;
	TextView selectedSecondView;
	/**
	 * First-level entries, each carrying its second-level entries via getModelSubjectList;
	 * populateFirstLevel iterates it without a null check, so the caller must supply it.
	 */
	public List<YiAiCourseClassModel> modelList;
	/**
	 * Searched by getSubjectName in onClick to map a credit-type button to its subject id.
	 */
	public List<YiAiCourseClassModel> creditTypeList;

	private BaseTitleView titleView;
	private XCFlowLayout firstLevelLayout;
	private XCFlowLayout secondLevelLayout;

	private TextView allSubjectView;
	private TextView oneClassView;
	private TextView twoClassView;
	private TextView threeClassView;
	/**
	 * A null or empty creditTypeId means no credit-type filter, shown by highlighting
	 * allSubjectView.
	 */
	private String creditTypeId;
	private String creditTypeName;
	private String courseType;

	@SuppressWarnings("unchecked")
        @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_clas_layout);

		//获取课程的类型
		courseType = ConfigStore.getString(MCCourseClasActivity.this, AppConstants.COURSE_TYPE, AppConstants.COURSE_TYPE);

		// Both lists arrive as Serializable extras under these exact keys and are cast unchecked.
		modelList = (List<YiAiCourseClassModel>) this.getIntent().getSerializableExtra("modelListzKey");
		creditTypeList = (List<YiAiCourseClassModel>) this.getIntent().getSerializableExtra("creditTypeListKey");

		this.titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		this.firstLevelLayout = (XCFlowLayout) this.findViewById(R.id.flowlayout);
		this.secondLevelLayout = (XCFlowLayout) this.findViewById(R.id.sedflowlayout);

		//学分类型
		this.allSubjectView = (TextView) this.findViewById(R.id.subject_all);
		this.oneClassView = (TextView) this.findViewById(R.id.subject_one_clas);
		this.twoClassView = (TextView) this.findViewById(R.id.subject_two_clas);
		this.threeClassView = (TextView) this.findViewById(R.id.subject_three_clas);
		this.allSubjectView.setOnClickListener(this);
		this.oneClassView.setOnClickListener(this);
		this.twoClassView.setOnClickListener(this);
		this.threeClassView.setOnClickListener(this);

		//根据课程类型设置学分类型按钮的文字
		if ("EEDS".equals(courseType)) {
			this.oneClassView.setText("文献类");
			this.twoClassView.setText("文本类");
			this.threeClassView.setText("视频类");
			this.threeClassView.setVisibility(View.VISIBLE);
		} else {
			this.oneClassView.setText("国家一类学分");
			this.twoClassView.setText("远程二类学分");
			this.threeClassView.setVisibility(View.GONE);
		}

		findViewById(R.id.all_bnt1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_OK with an Intent carrying none of the selection extras, unlike the save
				// button.
				setResult(RESULT_OK, new Intent());
				MCCourseClasActivity.this.finish();
			}
		});

		//接收上一界面传过来的值
		this.firstClassId = this.getIntent().getStringExtra("id1");
		this.secondClassId = this.getIntent().getStringExtra("id2");
		this.creditTypeId = this.getIntent().getStringExtra("creditTypeId");
		this.creditTypeName = this.getIntent().getStringExtra("creditTypeName");

		this.titleView.setRightTextVisible(true);
		// 0xff000000 is fully opaque black in ARGB.
		this.titleView.setRightTextColor(0xff000000);

		setupSaveButton();

		//数据和一级分类的添加
		populateFirstLevel(modelList, -1);
		// A non-empty id is matched by its name, which covers both label sets; for example "文本类"
		// lights twoClassView. A name matching none of the labels leaves every button in its
		// layout color, since highlightSubject is not called.
		if (TextUtils.isEmpty(this.creditTypeId)) {
			this.highlightSubject(this.allSubjectView);
		} else {
			//根据传入的学分类型名称点亮对应按钮
			if ("国家一类学分".equals(this.creditTypeName) || "文献类".equals(this.creditTypeName)) {
				this.highlightSubject(this.oneClassView);
			} else if ("远程二类学分".equals(this.creditTypeName) || "文本类".equals(this.creditTypeName)) {
				this.highlightSubject(this.twoClassView);
			} else if ("视频类".equals(this.creditTypeName)) {
				this.highlightSubject(this.threeClassView);
			}
		}
	}

	//监听上回传数据的保存
	private void setupSaveButton() {
		findViewById(R.id.sava_bnt).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends whatever the latest clicks left in the four fields; after choosing "all",
				// creditTypeId and creditTypeName go back as null.
				setResult(RESULT_OK,
						new Intent().putExtra("id1", firstClassId).putExtra("id2", secondClassId).putExtra("creditTypeId", creditTypeId)
								.putExtra("creditTypeName", creditTypeName));
				MCCourseClasActivity.this.finish();
			}
		});
	}

	//现在选择按钮的颜色的改变
	private void highlightSubject(TextView target) {
		// Resetting all four buttons before coloring the target keeps exactly one in the theme
		// color.
		int col = this.getResources().getColor(R.color.theme_color);
		int co = this.getResources().getColor(R.color.select_couser_class);
		this.allSubjectView.setTextColor(co);
		this.oneClassView.setTextColor(co);
		this.twoClassView.setTextColor(co);
		this.threeClassView.setTextColor(co);
		target.setTextColor(col);
	}

	//添加一级分类并设置点击监听
	private void populateFirstLevel(final List<YiAiCourseClassModel> models, int defaultIndex) {
		// -2 is WRAP_CONTENT; this single params object is shared by every child in both flow
		// layouts, with margins in pixels.
		final MarginLayoutParams layoutParams = new MarginLayoutParams(-2, -2);
		layoutParams.topMargin = 10;
		layoutParams.bottomMargin = 10;
		layoutParams.rightMargin = 15;
		layoutParams.leftMargin = 15;

		for (int i = 0; i < models.size(); i++) {
			final TextView tv = new TextView(this);
			tv.setTextSize(14f);
			tv.setText(models.get(i).getName());

			// The first entry whose id equals the passed-in firstClassId is highlighted and its
			// sub-list is shown. The id is kept, so saving again returns the same filter.
			if (this.selectedFirstView == null && models.get(i).getId().equals(this.firstClassId)) {
				this.selectedFirstView = tv;
				tv.setTextColor(this.getResources().getColor(R.color.aiyi_text_color));
				//在第一级目录的条目改变的时候加载第二级目录的数据列表
				this.populateSecondLevel(layoutParams, models.get(i).getModelSubjectList(), -1);
			} else {
				// Unselected entries start with a color state list, while a later deselection sets
				// the plain aiyi_text_other_color.
				tv.setTextColor(this.getResources().getColorStateList(R.color.select_couser_class));
			}
			final int position = i;
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing secondClassId drops the previous second-level pick when the first
					// level changes, before the second level is rebuilt.
					firstClassId = models.get(position).getId();
					secondClassId = "";
					if (selectedFirstView != null) {
						selectedFirstView.setTextColor(getResources().getColor(R.color.aiyi_text_other_color));
					}
					((TextView) v).setTextColor(getResources().getColor(R.color.aiyi_text_color));
					selectedFirstView = ((TextView) v);

					populateSecondLevel(layoutParams, models.get(position).getModelSubjectList(), -1);
				}
			});

			this.firstLevelLayout.addView(tv, layoutParams);
			// Visibility is set only inside the loop, so an empty list leaves the layout's
			// visibility unchanged.
			this.firstLevelLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 为二级流式布局添加子项
	 * 
	 * @param params
	 *            布局参数
	 * @param subjects
	 *            资源
	 */
	private void populateSecondLevel(MarginLayoutParams params, final List<YiAiCourseClassModel> subjects, int defaultIndex) {
		// Clearing first makes a new first-level choice replace the second-level items instead of
		// appending to them.
		this.secondLevelLayout.removeAllViews();
		boolean matched = false;
		for (int i = 0; i < subjects.size(); i++) {
			final TextView tv = new TextView(this);
			tv.setTextSize(14f);
			tv.setText(subjects.get(i).getName());
			// These containers become visible only when the sub-list has at least one entry.
			this.findViewById(R.id.fei_clstwo_layout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.fei_line).setVisibility(View.VISIBLE);
			// The matched flag limits highlighting to the first entry with the saved id, even if
			// ids repeat.
			if (!matched && subjects.get(i).getId().equals(this.secondClassId)) {
				matched = true;
				MCCourseClasActivity.this.selectedSecondView = tv;
				tv.setTextColor(MCCourseClasActivity.this.getResources().getColor(R.color.aiyi_text_color));
			} else {
				tv.setTextColor(MCCourseClasActivity.this.getResources().getColor(R.color.aiyi_text_other_color));
			}
			final int position = i;
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectedSecondView != null) {
						selectedSecondView.setTextColor(getResources().getColor(R.color.aiyi_text_other_color));
					}
					((TextView) v).setTextColor(getResources().getColor(R.color.aiyi_text_color));
					selectedSecondView = ((TextView) v);
					// Only the second-level id changes here; firstClassId keeps the value set by
					// the first-level click.
					secondClassId = subjects.get(position).getId();
				}
			});
			this.secondLevelLayout.addView(tv, params);
			this.secondLevelLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.subject_all) {
			// Null rather than a name, so saving returns no credit type and the next launch
			// highlights "all" through TextUtils.isEmpty.
			this.creditTypeId = null;
			this.creditTypeName = null;
			this.highlightSubject(this.allSubjectView);
		} else if (id == R.id.subject_one_clas) {
			this.highlightSubject(this.oneClassView);
			// The loop does not stop at a match, so the last matching entry wins; for example, an
			// entry named "文献类" sets creditTypeName to "文献类". If the list is null or empty, only
			// the highlight moves and the previous creditTypeId and creditTypeName stay.
			if (this.creditTypeList != null && this.creditTypeList.size() > 0) {
				for (int i = 0; i < this.creditTypeList.size(); i++) {
					YiAiCourseClassModel type = this.creditTypeList.get(i);
					if ("国家一类学分".equals(type.getSubjectName())) {
						this.creditTypeId = type.getSubjectId();
						this.creditTypeName = "国家一类学分";
					}else if ("文献类".equals(type.getSubjectName())) {
						this.creditTypeId = type.getSubjectId();
						this.creditTypeName = "文献类";
					}
				}
			}
		} else if (id == R.id.subject_two_clas) {
			// Same lookup as the first button, matching either "远程二类学分" or "文本类".
			this.highlightSubject(this.twoClassView);
			if (this.creditTypeList != null && this.creditTypeList.size() > 0) {
				for (int i = 0; i < this.creditTypeList.size(); i++) {
					YiAiCourseClassModel type = this.creditTypeList.get(i);
					if ("远程二类学分".equals(type.getSubjectName())) {
						this.creditTypeId = type.getSubjectId();
						this.creditTypeName = "远程二类学分";
					}else if ("文本类".equals(type.getSubjectName())) {
						this.creditTypeId = type.getSubjectId();
						this.creditTypeName = "文本类";
					}
				}
			}
		} else if (id == R.id.subject_three_clas) {
			// Only "视频类" matches here, the label this button has in "EEDS" mode.
			this.highlightSubject(this.threeClassView);
			if (this.creditTypeList != null && this.creditTypeList.size() > 0) {
				for (int i = 0; i < this.creditTypeList.size(); i++) {
					YiAiCourseClassModel type = this.creditTypeList.get(i);
					if ("视频类".equals(type.getSubjectName())) {
						this.creditTypeId = type.getSubjectId();
						this.creditTypeName = "视频类";
					}
				}
			}
		}
	}

}
