/*
 * Drops a list of course types down from the top of the screen, sizes its window to the rows, and
 * reports the tapped row's index before closing. initView builds the list, measures the first row
 * and works out the window height from the row count, so the list given to the three-argument
 * constructor has to be complete before construction. selectType and show both refresh the adapter
 * so the highlighted index is redrawn.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.util.DisplayUtil;
import com.zaldevo.base.model.MyCourseType;
import com.zaldevo.imooc.ui.adapter.CourseTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-anchored list dialog. A missing courseTypes is treated as empty; otherwise its size sets
 * the height and item 0 is measured.
 */
public class CourseTypeDialog extends Dialog {

    //存储课程分类
    private List<MyCourseType> courseTypes;
    private LinearLayout typeLayout;
    private OnTypeSelectedListener listener;
    private CourseTypeAdapter adapter;

    public interface OnTypeSelectedListener{
        public void onTypeSelected(int position);
    }

    /**
     * This constructor and the one-argument one never set courseTypes, so they always produce an
     * empty list.
     */
    public CourseTypeDialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public CourseTypeDialog(List<MyCourseType> type,Context context, int theme) {
        super(context, theme);
        courseTypes = type;
        initView(context);
    }

    public CourseTypeDialog(Context context) {
        super(context);
        initView(context);
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener){
        this.listener = listener;
    }

    private void initView(Context context ) {
        View view = View.inflate(context, R.layout.dialog_list, null);
        ListView typeListView = (ListView) view.findViewById(R.id.lv_menu);
        typeLayout = (LinearLayout) view.findViewById(R.id.ll_type);

        if (courseTypes == null) {
            courseTypes = new ArrayList<MyCourseType>();
        }
        adapter = new CourseTypeAdapter(context, courseTypes, 0);
        typeListView.setAdapter(adapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The index is passed on before dismissal; with no listener a tap only closes the
                // dialog.
                if(listener!=null){
                    listener.onTypeSelected(position);
                }
                dismiss();
            }
        });
        setContentView(view);

        // 获取屏幕信息
        DisplayMetrics d = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(d);

        // The Activity cast above requires an Activity context; density converts the 350 dp cap
        // and 32 dp extra below into pixels.
        float density = d.density;

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置显示位置
        lp.gravity = Gravity.TOP;
        // The window hangs 90 dp below the top at 85% of the screen width, e.g. 1080 px wide gives
        // 918 px.
        lp.y = DisplayUtil.dipToPx(context, 90.0F);

        lp.width = (int) (d.widthPixels * 0.85);
        lp.alpha = 1f;

        /*获取disListVIew的第一个item 用于测量item高度计算listview高度*/
        int singleItemHeight = 0;
        if (!courseTypes.isEmpty()) {
            // Only row 0 is measured, with unspecified specs, so every row is assumed to be as
            // tall as the first.
            View firstItemView = typeListView.getAdapter().getView(0, null, typeListView);
            firstItemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            singleItemHeight = firstItemView.getMeasuredHeight();
        }

        int allTypeCount = courseTypes.size();/*获取分类数量*/
        int allTypeHeight = allTypeCount * singleItemHeight;

        int dividerHeight = typeListView.getDividerHeight();/*获取分割线高度*/

        // Rows plus the dividers between them: 5 rows of 48 px with 2 px dividers give 240 + 4 × 2
        // = 248 px.
        int finalHeight = allTypeHeight + (typeListView.getCount()-1)*dividerHeight;

        // Above 350 dp the height is capped at eight rows and the list scrolls; either way a fixed
        // 32 dp is added. At density 3 the cap is 1050 px, so the 248 px example becomes 248 + 96
        // = 344 px.
        if (finalHeight > 350 * d.density) {
            lp.height = (int) ((8 * singleItemHeight) + 32 * density);
        } else {
            lp.height = (int) ((finalHeight) + 32 * density);
        }
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);/*点击Dialog外部消失*/
    }

    public void highlightTypeLayout() {
        if (typeLayout != null)
            typeLayout.setBackgroundResource(R.drawable.csmenuright);
    }

    /**
     * Stores the highlighted index in the adapter and redraws the rows at once.
     */
    public void selectType(int position){
        if(adapter!=null){
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void show() {
        // Refreshes on every show so list or selection changes made while the dialog was hidden
        // are drawn.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        super.show();
    }
}
