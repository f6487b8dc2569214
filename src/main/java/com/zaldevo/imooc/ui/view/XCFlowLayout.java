/*
 * Lays children out left to right in rows, starting a new row when the next child plus its
 * horizontal margins would pass the available width. onMeasure walks the children once to add up
 * row heights and find the widest row. onLayout repeats the same grouping into lineViews and
 * lineHeights, rebuilt on every pass, then places each child at its row's top edge. The
 * layout-params overrides ensure every child carries MarginLayoutParams, which both passes cast
 * to.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XCFlowLayout extends ViewGroup {

    // 每一行的子View
    private List<List<View>> lineViews = new ArrayList<List<View>>();
    // 每一行的高度
    private List<Integer> lineHeights= new ArrayList<Integer>();

    public XCFlowLayout(Context context) {
        this(context, null);
    }

    public XCFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 按行累加子View的尺寸，宽度不够时换行
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // 当前行的高度
        int lineheight = 0;
        // 当前行的宽度
        int linewidth = 0;
        // 最宽一行的宽度
        int topwidth = 0;
        int childCount = getChildCount();
        // 各行高度之和
        int shoulue_height = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams para = (MarginLayoutParams) child
                    .getLayoutParams();
            int width = child.getMeasuredWidth() + para.leftMargin
                    + para.rightMargin;
            int height = child.getMeasuredHeight() + para.topMargin
                    + para.bottomMargin;
            // Wrap rule: in a 300 px row, children of 120, 120 and 100 px including margins put
            // the first two on one row at 240 px, and the third starts a new row since 340 > 300.
            // A first child wider than the row also wraps, which adds a zero-height row and so
            // nothing to the total.
            if (linewidth + width > sizeWidth) {
                // 换行
                shoulue_height = shoulue_height + lineheight;
                topwidth = Math.max(topwidth, linewidth);
                linewidth = width;
                lineheight=height;
            } else {
                lineheight = Math.max(height, lineheight);
                linewidth += width;
            }
            // The last row is only totaled here, since no later child triggers its wrap; with no
            // children this never runs and the measured size falls to 0 × 0 unless a spec is
            // exact.
            if (i == childCount - 1) {
                shoulue_height = shoulue_height + lineheight;
                topwidth = Math.max(topwidth, linewidth);

            }

        }
        // EXACTLY 时使用给定尺寸，否则使用计算结果
        setMeasuredDimension(
                modeWidth == MeasureSpec.EXACTLY ? sizeWidth : topwidth,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight
                        : shoulue_height);

    }

    /**
     * 按行排列子View
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared on each pass because onLayout can run many times and the rows are rebuilt from
        // scratch.
        lineViews.clear();
        lineHeights.clear();
        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> tempLVS = new ArrayList<View>();
        int cCount = getChildCount();
        // 按宽度把子View分到各行
        for (int i = 0; i < cCount; i++)
        {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // Same wrap test as onMeasure, run against the laid-out width, so rows normally match
            // the measured ones; GONE children still count toward a row here and are skipped only
            // when placed.
            if (childW + lineWidth + lp.leftMargin + lp.rightMargin > width)
            {
                // 换行
                lineHeights.add(lineHeight);
                lineViews.add(tempLVS);
                lineWidth = 0;
                lineHeight = childH + lp.topMargin + lp.bottomMargin;
                tempLVS = new ArrayList<View>();
            }
            lineWidth += childW + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(
                    lineHeight,
                    childH + lp.topMargin + lp.bottomMargin);
            tempLVS.add(child);
        }
        // Closes the last row after the loop; with no children this adds one empty row.
        lineHeights.add(lineHeight);
        lineViews.add(tempLVS);
        int mTotalHeight = 0;
        int curHeight = 0;
        for (int i = 0; i < lineViews.size(); i++) {
            List<View> childs = lineViews.get(i);
            // 每行的高度
            curHeight = lineHeights.get(i);
            int curX = 0;
            mTotalHeight += curHeight;
            for (int j = 0; j < childs.size(); j++) {
                View child = childs.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();
                int lc = curX + lp.leftMargin;
                // mTotalHeight already includes this row, so subtracting curHeight gives its top
                // edge: with rows of 40 and 50 px, the second row starts at 90 − 50 = 40. A
                // shorter child sits at the top of a taller row.
                int tc = mTotalHeight - curHeight + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                // Advances by the full outer width so the next child's left margin begins after
                // this child's right margin.
                curX += child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin;
            }
        }
    }

    /**
     * 子View使用支持margin的布局参数
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Margins are copied when present; a plain LayoutParams becomes MarginLayoutParams with
        // zero margins.
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes addView convert them through
        // generateLayoutParams(LayoutParams), which keeps the MarginLayoutParams casts in
        // onMeasure and onLayout valid.
        return p instanceof MarginLayoutParams;
    }
}
