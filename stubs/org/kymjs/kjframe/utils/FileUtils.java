// Stand-in for the KJFrame library's file helper: a folder under external storage.
package org.kymjs.kjframe.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/** The absolute path (no trailing slash) of folderName under external storage, created if missing. */
	public static String getSavePath(String folderName) {
		File dir = new File(Environment.getExternalStorageDirectory(), folderName);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
