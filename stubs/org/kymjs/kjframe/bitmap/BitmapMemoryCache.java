// Stand-in for the KJFrame library's bitmap memory cache: an LRU cache by key, sized to an eighth of the heap.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapMemoryCache {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}
