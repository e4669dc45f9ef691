package com.elvaren.dimo_story.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * Deletes a file, or a folder with everything in it. A missing file is ignored.
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		file.delete();
	}

	public static boolean isFileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}
}
