/*
 * Holds the views of one adapter row so getView can refill recycled rows cheaply. The layout is
 * inflated once, and the holder stores itself as the root view's tag so a recycled row hands back
 * the same holder. Child views are found by id on first use and cached, and each setter except
 * setDefaultImageResId2 returns the holder so calls can be chained. The position is -1 unless it
 * was passed in.
 */
package com.zaldevo.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zaldevo.base.asyncimage.BitmapTransform;
import com.zaldevo.base.asyncimage.MCAsyncImageDefine;
import com.zaldevo.base.asyncimage.MCImageView;

public class AdapterViewHolder {
    /**
     * Child views keyed by view id. A missing id caches null, so it is searched again on each
     * call.
     */
    private final SparseArray<View> views;
    private View convertView;
    /**
     * -1 marks a holder made without a position, which getPosition rejects.
     */
    private int position;

    private AdapterViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        // attachToRoot false takes the parent's layout params without adding the row; the adapter
        // returns the view itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get() recovers this holder when the row is recycled.
        convertView.setTag(this);
    }

    /**
     * Passes -1, so holders from this overload throw in getPosition.
     */
    public static AdapterViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        return get(context, convertView, parent, layoutId, -1);
    }

    /**
     * A non-null convertView must carry a holder made here as its tag. For a recycled row,
     * layoutId is ignored and the holder takes the new position.
     */
    static AdapterViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new AdapterViewHolder(context, parent, layoutId, position);
        }
        AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
        // A recycled row now shows another item, so the stored position is overwritten.
        holder.position = position;
        return holder;
    }
    
    public int getPosition() {
        if (position == -1) {
            throw new IllegalStateException(
                    "Use BaseAdapterHelper constructor " +
                            "with position if you need to retrieve the position.");
        }
        return position;
    }


    public View getConvertView() {
        return convertView;
    }
    
    public View getView(int viewId){
    	return findView(viewId);
    }
    

    public AdapterViewHolder linkify(int viewId) {
        TextView view = (TextView) findView(viewId);
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * Searches the row once per id and serves later calls from the views cache.
     */
    private View findView(int viewId) {
        View childView = views.get(viewId);
        if (childView == null) {
            childView = convertView.findViewById(viewId);
            views.put(viewId, childView);
        }
        return childView;
    }

    /**
     * View.setAlpha exists from API 11. Older devices get a zero-length AlphaAnimation that keeps
     * its end state through setFillAfter.
     */
    public AdapterViewHolder setAlpha2(int viewId, float alpha) {
        if (Build.VERSION.SDK_INT >= 11) {
            findView(viewId).setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            findView(viewId).startAnimation(alphaAnimation);
        }
        return this;
    }

    public AdapterViewHolder setImageBitmap2(int viewId, Bitmap bitmap) {
    	ImageView view = (ImageView) findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public AdapterViewHolder setImageDrawable2(int viewId, Drawable drawable) {
    	ImageView view = (ImageView) findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }
    
    public AdapterViewHolder setOnClickListener4(int viewId, View.OnClickListener listener){
    	View view = findView(viewId);
    	view.setOnClickListener(listener);
    	return this;
    }
    
    /**
     * Unlike the other setters, this one skips a view that was not found instead of throwing.
     */
    public AdapterViewHolder setImageResource(int viewId, int resourceId) {
    	ImageView view = (ImageView) findView(viewId);
		if(view != null){
			view.setImageResource(resourceId);
		}
		return this;
	}
    
    public AdapterViewHolder setImageUrl2(int viewId, String url, ImageLoader imageLoader, 
            int maxWidth, int maxHeight, boolean forceCenterCrop, MCAsyncImageDefine.ImageType imageType,BitmapTransform transform) {
		// The view must be an MCImageView; all loading options are passed through to loadImage
		// unchanged.
		MCImageView view = (MCImageView) findView(viewId);
		view.loadImage(url, imageLoader, maxWidth, maxHeight, forceCenterCrop, imageType,transform);
		
		return this;
	}
    
    public AdapterViewHolder setImageUrl3(int viewId, String url) {
		MCImageView view = (MCImageView) findView(viewId);
		view.setImageUrl(url);
		
		return this;
	}
    
    

    /**
     * Same effect as setOnClickListener3 and setOnClickListener4.
     */
    public AdapterViewHolder setOnClickListener2(int viewId, View.OnClickListener listener){
    	View view = findView(viewId);
    	view.setOnClickListener(listener);
    	
    	return this;
    }

    public AdapterViewHolder setRatingMax(int viewId, int ratingMax) {
        ((RatingBar) findView(viewId)).setMax(ratingMax);
        return this;
    }

    public AdapterViewHolder setProgress2(int viewId, int progress) {
        ((ProgressBar) findView(viewId)).setProgress(progress);
        return this;
    }
    
    /**
     * Max is set before progress, because ProgressBar clamps progress to the max in force at that
     * moment.
     */
    public AdapterViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = (ProgressBar) findView(viewId);
    	view.setMax(max);
    	view.setProgress(progress);
        return this;
    }

    public AdapterViewHolder setRating2(int viewId, float rating) {
        ((RatingBar) findView(viewId)).setRating(rating);
        return this;
    }
    
    /**
     * Same max-then-value order as setProgressAndMax.
     */
    public AdapterViewHolder setRatingAndMax(int viewId, float rating, int max) {
    	RatingBar view = ((RatingBar) findView(viewId));
    	view.setMax(max);
    	view.setRating(rating);
    	return this;
    }

    public AdapterViewHolder setText2(int viewId, String text) {
        ((TextView) findView(viewId)).setText(text);
        return this;
    }

    public AdapterViewHolder setTextColor2(int viewId, int textColor) {
        ((TextView) findView(viewId)).setTextColor(textColor);
        return this;
    }

    
    /**
     * The Boolean is unboxed, so a null argument throws NullPointerException.
     */
    public AdapterViewHolder setEnabled2(int viewId, Boolean enable){
    	View view = findView(viewId);
    	view.setEnabled(enable);
    	return this;
    }
    
    public AdapterViewHolder setOnClickListener3(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    public AdapterViewHolder setTypeface2(int viewId, Typeface typeface) {
        ((TextView) findView(viewId)).setTypeface(typeface);
        return this;
    }

    public AdapterViewHolder setTypefaceForIds(Typeface typeface, int[] viewIdArray) {
    	// An empty array changes nothing; every id must name a TextView or the cast fails.
    	for(int viewId : viewIdArray){
    		((TextView) findView(viewId)).setTypeface(typeface);
    	}
        return this;
    }

    public AdapterViewHolder setBackgroundResource2(int viewId, int BackgroundResource) {
        findView(viewId).setBackgroundResource(BackgroundResource);
        return this;
    }
    
    public AdapterViewHolder setVisible(int viewId, boolean isVisible) {
    	// false maps to GONE, not INVISIBLE, so the hidden view also gives up its layout space.
    	int visible = isVisible ? View.VISIBLE : View.GONE;
    	View view = findView(viewId);
    	view.setVisibility(visible);
    	return this;
    }

    /**
     * Returns void, so it cannot be chained like the other setters.
     */
    public void setDefaultImageResId2(int viewId, int resourceId){
    	((MCImageView) findView(viewId)).setDefaultImageResId(resourceId);
    }
}
