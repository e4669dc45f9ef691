package com.elvaren.dimo_story.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvaren.dimo_story.Constants;

/**
 * Decodes a page picture no larger than needed for the screen.
 */
public class BitmapTwoUtil {

	/**
	 * The picture is halved while it stays at least screen size both ways (2048 px before the
	 * screen size is known). Returns null when the file cannot be decoded.
	 */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int maxW = Constants.width > 0 ? Constants.width : 2048;
		int maxH = Constants.height > 0 ? Constants.height : 2048;
		opts.inSampleSize = 1;
		while (opts.outWidth / (opts.inSampleSize * 2) >= maxW
				&& opts.outHeight / (opts.inSampleSize * 2) >= maxH) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
