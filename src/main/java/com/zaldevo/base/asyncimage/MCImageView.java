/*
 * Extends the Volley network image view with a second way to load images. setImageUrl uses the
 * superclass's own loading. loadImage makes its own ImageLoader request with a size cap and scale
 * type, then sends the bitmap through an optional BitmapTransform. The container field holds that
 * request so the next load of either kind can cancel it. The sizedLoad flag tells onLayout whether
 * the superclass may act.
 */
package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that can also load at a capped size and pass the bitmap through a
 * BitmapTransform (loadImage).
 */
public class MCImageView extends NetworkImageView {
	/**
	 * Copies of the ids given to the superclass, kept because loadImage shows the default and
	 * error images by itself.
	 */
	private int defaultImageResId;
	private int errorImageResId;
	private ImageLoader.ImageContainer container;
	private boolean sizedLoad = false;

	public MCImageView(Context context) {
		super(context);
	}

	public MCImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDefaultImageResId(int defaultImage) {
		this.defaultImageResId = defaultImage;
		super.setDefaultImageResId(defaultImage);
	}

	@Override
	public void setErrorImageResId(int errorImage) {
		this.errorImageResId = errorImage;
		super.setErrorImageResId(errorImage);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, MCCacheManager.getInstance().getImageLoader());
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// A sized request still in flight would later overwrite the image that the superclass
		// loads, so it is cancelled first.
		cancelSizedLoad();
		sizedLoad = false;
		super.setImageUrl(url, imageLoader);
	}

	public void loadImage(String url, ImageLoader imageLoader, final int maxWidth, final int maxHeight,
			boolean forceCenterCrop, final MCAsyncImageDefine.ImageType imageType, final BitmapTransform transform) {
		cancelSizedLoad();
		// Removes the superclass's URL so that its own loading no longer targets this view while
		// the sized load owns it.
		super.setImageUrl(null, imageLoader);
		sizedLoad = true;
		// The default image shows at once and stays until the response arrives, even when the URL
		// below is empty.
		showResource(defaultImageResId);
		if (forceCenterCrop) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		// The size cap and the scale type go to the loader, so the decoded bitmap is already
		// scaled down before resize runs.
		container = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				// Volley's image loader calls back at once with no bitmap when the image is not
				// cached yet; the placeholder stays until the real response.
				if (bitmap == null) {
					return;
				}
				if (transform != null) {
					// Resize runs first and a null result keeps the original; the type transform
					// then always runs, on whichever bitmap remains.
					Bitmap resized = transform.resize(bitmap, maxWidth, maxHeight);
					if (resized != null) {
						bitmap = resized;
					}
					bitmap = transform.transform(bitmap, imageType);
				}
				setImageBitmap(bitmap);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error image is used if one was set, otherwise the default; if neither is
				// set, showResource clears the image.
				showResource(errorImageResId != 0 ? errorImageResId : defaultImageResId);
			}
		}, maxWidth, maxHeight, forceCenterCrop ? ScaleType.CENTER_CROP : ScaleType.CENTER_INSIDE);
	}

	private void showResource(int resId) {
		// A resource id of 0 means none was set, so the view is cleared instead of loading
		// resource 0.
		if (resId != 0) {
			setImageResource(resId);
		} else {
			setImageBitmap(null);
		}
	}

	private void cancelSizedLoad() {
		if (container != null) {
			container.cancelRequest();
			container = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// NetworkImageView would reset a loadImage bitmap to its default on layout
		if (!sizedLoad) {
			// Only plain URL loads let the superclass handle layout.
			super.onLayout(changed, left, top, right, bottom);
		}
	}
}
