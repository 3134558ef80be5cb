package com.quatatec.credit.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import ar.j_2;

import aq.e_2;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.load.f_2;
import com.quatatec.credit.app.App;

/**
 * Fluent request options. Width and height of -1 mean unset, and a resource id of 0 means none.
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	private int height = -1;
	private int width = -1;
	private int placeholderResId;
	private int errorResId;
	private f_2 transformation;
	private boolean skipTransform = false;
	private ImageView.ScaleType scaleType;

	public static ImageLoader create() {
		return new ImageLoader();
	}

	public ImageLoader transformation(f_2 transformation) {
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
		request(model).a(imageView);
	}

	/**
	 * A null callback is allowed. On failure, the base handling runs before onFailure.
	 */
	public <T> void displayWithCallback(T model, final LoadCallback callback) {
		request(model).b(new j_2<Bitmap>() {
			@Override
			public void a(Bitmap resource, e_2 transition) {
				if (callback != null) {
					callback.onSuccess(resource);
				}
			}

			@Override
			public void a(Exception e, Drawable errorDrawable) {
				super.a(e, errorDrawable);
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * onFailure does nothing by default, so subclasses only have to implement onSuccess.
	 */
	public abstract static class LoadCallback {
		public abstract void onSuccess(final Bitmap resource);

		public void onFailure() {

		}
	}

	/**
	 * Loads through the App context, not the view's.
	 */
	public <T> h_2 request(T model) {
		g_2<T> builder = l_2.c(App.getInstance()).a(model);
		h_2 requestBuilder = builder;

		// Once i() is called, all later options go to the builder it returns.
		if (!skipTransform) {
			com.bumptech.glide.c_2 bitmapBuilder = builder.i();

			// Only CENTER_CROP and FIT_CENTER change anything; other scale types are ignored.
			if (scaleType != null) {
				if (scaleType == ImageView.ScaleType.CENTER_CROP) {
					bitmapBuilder.f();
				} else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
					bitmapBuilder.g();
				}
			}
			requestBuilder = bitmapBuilder;
		}

		// Size is applied only when both dimensions have been set.
		if (width != -1 && height != -1) {
			requestBuilder.c(width, height);
		}

		if (placeholderResId > 0) {
			requestBuilder.h(placeholderResId);
		}

		if (errorResId > 0) {
			requestBuilder.f(errorResId);
		}

		if (transformation != null) {
			requestBuilder.b(transformation);
		}

		requestBuilder.o();

		return requestBuilder;
	}

	/***
	 * 根据外网地址，缓存图片
	 * */
	public void preload(String url) {
		l_2.c(App.getInstance()).a(url)
				.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
}
