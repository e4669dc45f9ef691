// Stand-in for the social SDK's image media: an image file on the device.
package com.pelrevex.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage implements UMediaObject {
	private final String mPath;

	public UMImage(Context context, String path) {
		mPath = path;
	}

	/** The image's file path if the file exists, otherwise null. */
	public String getImageCachePath() {
		return mPath != null && new File(mPath).isFile() ? mPath : null;
	}
}
