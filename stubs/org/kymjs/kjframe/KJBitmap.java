// Stand-in for the KJFrame library's image loader: shows a URL or file in a view through Universal Image Loader.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An ImageView gets the image as its content, any other view as its background. */
public class KJBitmap {
	private final Map<String, List<ImageAware>> loading = new HashMap<String, List<ImageAware>>();

	public void display(View view, String url) {
		show(view, url, 0, 0, 0, 0);
	}

	public void display(View view, String url, int width, int height) {
		show(view, url, width, height, 0, 0);
	}

	public void display(View view, String url, int width, int height, int loadingResId) {
		show(view, url, width, height, loadingResId, 0);
	}

	public void displayWithLoadBitmap(View view, String url, int loadingResId) {
		show(view, url, 0, 0, loadingResId, 0);
	}

	public void displayWithErrorBitmap(View view, String url, int errorResId) {
		show(view, url, 0, 0, 0, errorResId);
	}

	/** Stops the loads of url that this object started. */
	public void cancle(String url) {
		List<ImageAware> awares;
		synchronized (loading) {
			awares = loading.remove(url);
		}
		if (awares != null && ImageLoader.getInstance().isInited()) {
			for (ImageAware aware : awares) {
				ImageLoader.getInstance().cancelDisplayTask(aware);
			}
		}
	}

	private void show(View view, final String url, int width, int height, int loadingResId, int errorResId) {
		if (view == null) {
			return;
		}
		// This stub shows images through Universal Image Loader and, when that loader is not set
		// up yet, sets it up app-wide with its default configuration, unlike KJFrame's KJBitmap,
		// which loads and caches images with its own code.
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(loadingResId).showImageOnFail(errorResId).showImageForEmptyUri(errorResId).build();
		final ImageAware aware = view instanceof ImageView ? new ImageViewAware((ImageView) view) : new ViewAware(view) {
			@Override
			protected void setImageDrawableInto(Drawable drawable, View v) {
				v.setBackground(drawable);
			}

			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View v) {
				v.setBackground(new BitmapDrawable(v.getResources(), bitmap));
			}
		};
		synchronized (loading) {
			List<ImageAware> list = loading.get(url);
			if (list == null) {
				loading.put(url, list = new ArrayList<ImageAware>());
			}
			list.add(aware);
		}
		String uri = url != null && url.startsWith("/") ? "file://" + url : url;
		loader.displayImage(uri, aware, options, width > 0 && height > 0 ? new ImageSize(width, height) : null,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
						forget(url, aware);
					}

					@Override
					public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
						forget(url, aware);
					}
				}, null);
	}

	private void forget(String url, ImageAware aware) {
		synchronized (loading) {
			List<ImageAware> list = loading.get(url);
			if (list != null && list.remove(aware) && list.isEmpty()) {
				loading.remove(url);
			}
		}
	}
}
