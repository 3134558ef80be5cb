/*
 * Builds Glide 3 image requests from a fluent set of options. create() returns a fresh loader, and
 * each setter stores one option and returns the loader for chaining. request turns the stored
 * options into a Glide request, which display and displayWithCallback then bind to a view or to a
 * bitmap callback. Each request uses the application context, so loads are not tied to any
 * screen's lifecycle.
 */
package com.quatatec.credit.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.quatatec.credit.app.App;

public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	/**
	 * -1 means no size override, and the override is applied only when both width and height are
	 * set.
	 */
	private int height = -1;
	private int width = -1;
	/**
	 * Zero, the default, means none, since only positive resource ids are applied.
	 */
	private int placeholderResId;
	private int errorResId;
	private Transformation transformation;
	/**
	 * When true, asBitmap is not called, so scaleType is ignored and the request stays a drawable
	 * request.
	 */
	private boolean skipTransform = false;
	private ImageView.ScaleType scaleType;

	public static ImageLoader create() {
		return new ImageLoader();
	}

	public ImageLoader transformation(Transformation transformation) {
		this.transformation = transformation;
		return this;
	}

	public ImageLoader size(int width, int height) {
		this.height = height;
		this.width = width;
		return this;
	}

	public ImageLoader error(int errorResId) {
		this.errorResId = errorResId;
		return this;
	}

	public ImageLoader placeholder(int placeholderResId) {
		this.placeholderResId = placeholderResId;
		return this;
	}

	public ImageLoader dontTransform() {
		skipTransform = true;
		return this;
	}

	public ImageLoader scaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		return this;
	}

	public <T> void display(T model, ImageView imageView) {
		request(model).into(imageView);
	}

	/**
	 * The callback may be null, and the load still runs and fills Glide's caches.
	 */
	public <T> void displayWithCallback(T model, final LoadCallback callback) {
		request(model).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation transition) {
				if (callback != null) {
					callback.onSuccess(resource);
				}
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				super.onLoadFailed(e, errorDrawable);
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * Only onSuccess must be implemented, and onFailure does nothing unless overridden.
	 */
	public abstract static class LoadCallback {
		public abstract void onSuccess(final Bitmap resource);

		public void onFailure() {

		}
	}

	/**
	 * Builds the request in this order: optional bitmap conversion with crop or fit, then size
	 * override, placeholder, error image and custom transformation. Animation is turned off last.
	 */
	public <T> GenericRequestBuilder request(T model) {
		DrawableTypeRequest<T> builder = Glide.with(App.getInstance()).load(model);
		GenericRequestBuilder requestBuilder = builder;

		// Once asBitmap() is called, all later options go to the builder it returns.
		if (!skipTransform) {
			com.bumptech.glide.BitmapTypeRequest bitmapBuilder = builder.asBitmap();

			// Only CENTER_CROP and FIT_CENTER are mapped, and any other scale type adds no
			// fitting.
			if (scaleType != null) {
				if (scaleType == ImageView.ScaleType.CENTER_CROP) {
					bitmapBuilder.centerCrop();
				} else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
					bitmapBuilder.fitCenter();
				}
			}
			requestBuilder = bitmapBuilder;
		}

		if (width != -1 && height != -1) {
			requestBuilder.override(width, height);
		}

		if (placeholderResId > 0) {
			requestBuilder.placeholder(placeholderResId);
		}

		if (errorResId > 0) {
			requestBuilder.error(errorResId);
		}

		if (transformation != null) {
			requestBuilder.transform(transformation);
		}

		// Images appear at once without a crossfade.
		requestBuilder.dontAnimate();

		return requestBuilder;
	}

	/***
	 * 根据外网地址，缓存图片
	 * */
	public void preload(String url) {
		// Integer.MIN_VALUE for both sizes is Glide's marker for the original image size.
		Glide.with(App.getInstance()).load(url)
				.preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
}
