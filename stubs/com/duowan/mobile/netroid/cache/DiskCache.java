// Stand-in for the Netroid library's disk cache: makes the cache folder (the app's requests are downloads and are not cached).
package com.duowan.mobile.netroid.cache;

import java.io.File;

public class DiskCache {

	public DiskCache(File dir, int maxSize) {
		dir.mkdirs();
	}
}
