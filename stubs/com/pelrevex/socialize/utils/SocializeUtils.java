// Stand-in for the social SDK's helpers: local share log, image insertion, dialogs, object files.
package com.pelrevex.socialize.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrevex.socialize.media.UMediaObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SocializeUtils {
	private static final String TAG = "SocializeUtils";

	/** Images put into the media store for a share, to be removed later. */
	public static List<Uri> deleteUris = new ArrayList<Uri>();

	/** Records a share in the log; no analytics are sent anywhere. */
	public static void sendAnalytic(Context context, String name, String content, UMediaObject media,
			String platform) {
		Log.d(TAG, "share " + name + " on " + platform + ": " + content + (media != null ? " +media" : ""));
	}

	public static Uri insertImage(Context context, String path) {
		try {
			String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), path,
					new File(path).getName(), null);
			return uri == null ? null : Uri.parse(uri);
		} catch (Exception e) {
			Log.w(TAG, "insertImage " + path, e);
			return null;
		}
	}

	public static void safeCloseDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.w(TAG, "close dialog", e);
		}
	}

	public static void saveObject(Object object, String fileName) {
		File file = new File(fileName);
		file.getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "saveObject " + fileName, e);
		}
	}

	public static Object getObject(String fileName) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "getObject " + fileName, e);
			return null;
		}
	}
}
