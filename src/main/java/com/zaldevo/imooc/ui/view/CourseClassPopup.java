/*
 * Shows a popup of tappable category labels flowed into one XCFlowLayout, plus a second flow of
 * subcategory labels rebuilt for whichever category is tapped. The constructor stores the list and
 * the incoming selection ids, then initView inflates the layout and fills the first row,
 * pre-highlighting the category whose id matches and drawing its subcategories. Taps only update
 * selectedClassId and selectedSubId; nothing is reported until a listener set through
 * setOnSaveClickListener or setOnAllClickListener fires, after which the popup dismisses itself.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.YiAiCourseClassModel;

import java.util.List;

public class CourseClassPopup extends PopupWindow {
    Context context;
    private View contentView;
    private XCFlowLayout classFlowLayout;
    private XCFlowLayout subFlowLayout;
    List<YiAiCourseClassModel> classes;
    /**
     * Current selection: the ids go to the save listener, and the views are kept so the previous
     * label can be recolored on the next tap.
     */
    private String selectedClassId;
    private String selectedSubId;
    TextView selectedClassView;
    TextView selectedSubView;

    /**
     * classes is a raw List but is read back as YiAiCourseClassModel items, so every element must
     * be of that type; a null selectedClassId matches no item, so no category starts highlighted.
     */
    public CourseClassPopup(Context context, List classes, String selectedClassId, String selectedSubId) {
        super(context);
        this.context = context;
        this.classes = classes;
        this.selectedClassId = selectedClassId;
        this.selectedSubId = selectedSubId;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(this.context).inflate(R.layout.activity_course_secarch_layout, null);
        setContentView(contentView);/*设置View*/
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        setBackgroundDrawable(dw);
        classFlowLayout = (XCFlowLayout) contentView.findViewById(R.id.flowlayout);
        subFlowLayout = (XCFlowLayout) contentView.findViewById(R.id.sedflowlayout);
        addClassViews(classes, -1);
    }

    public void setOnAllClickListener(final OnFilterSelectedListener listener) {
        contentView.findViewById(R.id.all_bnt1).setOnClickListener(new View.OnClickListener() {// 全部按钮
            @Override
            public void onClick(View v) {
                // Reports (null, null) to mean no filter, whatever was tapped before.
                listener.onSelected(null, null);
                dismiss();
            }
        });
    }

    public void setOnSaveClickListener(final OnFilterSelectedListener listener) {
        contentView.findViewById(R.id.sava_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the ids as they stand at this moment; after a category tap with no
                // subcategory tap, the sub id is the empty string rather than null.
                listener.onSelected(selectedClassId, selectedSubId);
                dismiss();
            }
        });
    }

    public interface OnFilterSelectedListener {
        public void onSelected(String classId, String subClassId);
    }


    /**
     * One shared params object gives every label 15 px side margins and 10 px vertical margins,
     * which XCFlowLayout adds to each label's size when wrapping rows; the same object is handed
     * on to the subcategory labels.
     */
    private void addClassViews(final List<YiAiCourseClassModel> list, int defPosition) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 10;
        params.bottomMargin = 10;
        params.rightMargin = 15;
        params.leftMargin = 15;
        for (int i = 0; i < list.size(); i++) {
            TextView text = new TextView(this.context);
            text.setTextSize(14);
            text.setText(list.get(i).getName());
            int position = i;
            // 设置默认选中
            if (list.get(i).getId().equals(selectedClassId)) {
                selectedClassView = text;
                text.setTextColor(context.getResources().getColor(R.color.aiyi_text_color));
                addSubClassViews(params, list.get(i).getModelSubjectList(), -1);
            } else {
                text.setTextColor(context.getResources().getColorStateList(R.color.select_couser_class));
            }
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A category tap resets the sub id, since the old subcategory belongs to the
                    // previous category. It recolors the previous label with a plain color, marks
                    // this one, and redraws the subcategory row.
                    selectedClassId = list.get(position).getId();
                    selectedSubId = "";
                    if (selectedClassView != null) {
                        selectedClassView.setTextColor(context.getResources().getColor(R.color.aiyi_text_other_color));
                    }
                    ((TextView) v).setTextColor(context.getResources().getColor(R.color.aiyi_text_color));
                    selectedClassView = (TextView) v;
                    addSubClassViews(params, list.get(position).getModelSubjectList(), -1);
                }
            });
            classFlowLayout.addView(text, params);
            this.classFlowLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addSubClassViews(ViewGroup.MarginLayoutParams params, final List<YiAiCourseClassModel> list, int defPosition) {
        // Old subcategory labels are removed first so each call shows only the given list; an
        // empty list leaves the row empty and leaves the second-row section's visibility
        // unchanged.
        subFlowLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            final TextView text = new TextView(this.context);
            text.setTextSize(14);
            text.setText(list.get(i).getName());
            final int subPosition = i;
            contentView.findViewById(R.id.fei_clstwo_layout).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.fei_line).setVisibility(View.VISIBLE);
            // The label whose id equals selectedSubId is drawn selected and recorded so a later
            // tap can recolor it.
            if (list.get(i).getId().equals(selectedSubId)) {
                selectedSubView = text;
                text.setTextColor(context.getResources().getColor(R.color.aiyi_text_color));
            } else {
                text.setTextColor(context.getResources().getColor(R.color.aiyi_text_other_color));
            }
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedSubView may still point at a label from an earlier row that was
                    // removed, in which case recoloring it has no visible effect.
                    if (selectedSubView != null)
                        selectedSubView.setTextColor(context.getResources().getColor(R.color.aiyi_text_other_color));
                    ((TextView) v).setTextColor(context.getResources().getColor(R.color.aiyi_text_color));
                    selectedSubView = (TextView) v;
                    selectedSubId = list.get(subPosition).getId();
                }
            });
            subFlowLayout.addView(text, params);
            subFlowLayout.setVisibility(View.VISIBLE);
        }
    }


}
