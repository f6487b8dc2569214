/*
 * A title bar that inflates base_titlebar into itself: a back image on the left, a centred title,
 * and a right-hand image and text. The two constructors that take an AttributeSet read the title,
 * right icon, right text and three visibility flags from the BaseTitleView styleable; the
 * context-only constructor skips that step. Tapping the left image finishes the host when the
 * context is an Activity. The right image and the right text get click callbacks through
 * setRigImageListener and setRigTextListener.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

public class BaseTitleView extends RelativeLayout {

    /**
     * Exposed publicly; setting a new click listener on it replaces the finish-on-tap behaviour
     * wired in initView.
     */
    public ImageView leftImage;

    private TextView centerTitle;

    private ImageView rightImage;

    private TextView rightText;

    /**
     * Drawable from the rightimgicon attribute; stays null when the attribute is absent.
     */
    private Drawable rightIcon;

    public BaseTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        applyAttributes(context, attrs);
    }

    public BaseTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        applyAttributes(context, attrs);
    }

    /**
     * Reads no attributes, so texts and visibilities stay as the inflated layout defines them.
     */
    public BaseTitleView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(final Context context) {
        // Inflated with this view as root, so the layout's children become children of this
        // RelativeLayout and the lookups below find them.
        View.inflate(context, R.layout.base_titlebar, this);

        leftImage = (ImageView) findViewById(R.id.left_img);
        centerTitle = (TextView) findViewById(R.id.center_tv);
        rightText = (TextView) findViewById(R.id.right_tv);
        rightImage = (ImageView) findViewById(R.id.right_img);

        leftImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an Activity context is finished; with any other context the tap does
                // nothing.
                if (context instanceof Activity)
                    ((Activity) context).finish();
            }
        });

    }

    public void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleView);
        String title = typedArray.getString(R.styleable.BaseTitleView_middle_title);
        rightIcon = typedArray.getDrawable(R.styleable.BaseTitleView_rightimgicon);
        if (rightIcon != null) { // default set
            ImageView image = (ImageView) findViewById(R.id.right_img);
            image.setImageDrawable(rightIcon);
        }
        String rightTextStr = typedArray.getString(R.styleable.BaseTitleView_righttext);
        // When absent, the flags default to right image hidden, right text hidden and left image
        // shown.
        boolean rightimgvisible = typedArray.getBoolean(R.styleable.BaseTitleView_rightimgvisible, false);
        boolean righttextvisible = typedArray.getBoolean(R.styleable.BaseTitleView_righttextvisible, false);
        boolean leftimgvisible = typedArray.getBoolean(R.styleable.BaseTitleView_leftimgvisible, true);
        setTitle(title);
        setRightText(rightTextStr);
        // With both right views shown, the image is placed left of the text so they do not
        // overlap, at its own width and the full bar height.
        if (rightimgvisible && righttextvisible) {
            RelativeLayout.LayoutParams relativeLayoutParams = (LayoutParams) rightImage.getLayoutParams();
            relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_tv);
            relativeLayoutParams.width = LayoutParams.WRAP_CONTENT;
            relativeLayoutParams.height = LayoutParams.FILL_PARENT;
            rightImage.setLayoutParams(relativeLayoutParams);
        }
        setRightImgVisible(rightimgvisible);
        setRightTextVisible(righttextvisible);
        setLeftImgVisible(leftimgvisible);
    }

    public void setTitle(String title) {
        centerTitle.setText(title);
    }

    public void setRightText(String textStr) {
        rightText.setText(textStr);
    }

    public String getRightText() {
        return rightText.getText().toString();
    }

    public void setRightTextSize(float size){
        // The size is in scaled pixels (sp), the unit TextView.setTextSize(float) uses.
        rightText.setTextSize(size);
    }

    public void setRightImgVisible(boolean visible) {
        rightImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftImgVisible(boolean visible) {
        leftImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightTextVisible(boolean visible) {
        rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightTextColor(int color) {
        // Takes a resolved colour value, not a colour resource id.
        rightText.setTextColor(color);
    }

    /**
     * Also makes the right image visible; l must be non-null, because the click calls it without a
     * check.
     */
    public void setRigImageListener(final OnRightViewClickListener l) {
        setRightImgVisible(true);
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                l.onRightViewClick();
            }
        });
    }

    /**
     * Also makes the right text visible; as with the image, l must be non-null.
     */
    public void setRigTextListener(final OnRightViewClickListener l) {
        setRightTextVisible(true);
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                l.onRightViewClick();
            }
        });
    }

    /**
     * Callback shared by the right image and the right text; it gets no argument, so one listener
     * registered for both cannot tell which was tapped.
     */
    public interface OnRightViewClickListener {
        public void onRightViewClick();

    }
}
