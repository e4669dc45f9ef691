package com.elvaren.dimo_story.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类: picture pick and crop intents, decoding, scaling, round avatars, saving, and
 * background bitmaps.
 */
public class BitmapUtils {

	/**
	 * Opens the gallery. The result carries the picked picture's Uri.
	 */
	public static void selectImageUriAfterKitKat(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Picks a picture and crops it in one step (before API 19); the crop is written to
	 * dir/name.
	 */
	public static void cropImageUri(Activity activity, int width, int height, int requestCode,
			String dir, String name) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		putCropExtras(intent, width, height, dir, name);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Crops the picture at uri; the crop is written to dir/name.
	 */
	public static void cropImageUriAfterKitKat(Activity activity, Uri uri, int width, int height,
			int requestCode, String dir, String name) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		putCropExtras(intent, width, height, dir, name);
		activity.startActivityForResult(intent, requestCode);
	}

	private static void putCropExtras(Intent intent, int width, int height, String dir, String name) {
		new File(dir).mkdirs();
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, name)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}

	/**
	 * Returns null when the Uri cannot be opened or decoded.
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The file path of a file or media-store Uri, or null.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Scales to width x height; a null bitmap or an unknown size leaves it as it is.
	 */
	public static Bitmap smallBm(Bitmap bm, int width, int height) {
		if (bm == null || width <= 0 || height <= 0) {
			return bm;
		}
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * The middle square of the picture, cut to a circle.
	 */
	public static Bitmap toRoundBitmap(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		int d = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, (d - bm.getWidth()) / 2f, (d - bm.getHeight()) / 2f, paint);
		return out;
	}

	/**
	 * Saves as JPEG when the name ends in .jpg or .jpeg, else as PNG. Returns null on failure.
	 */
	public static File saveBitmap(Bitmap bm, String path) {
		if (bm == null) {
			return null;
		}
		File file = new File(path);
		String lower = path.toLowerCase();
		Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try {
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bm.compress(format, 100, fos);
			} finally {
				fos.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the drawable, halved while it stays at least width x height, sets it as the
	 * view's background and returns it, so the caller can recycle it later. A drawable that is
	 * not a bitmap is set as it is, and null is returned.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap setBgBitmap(Context context, View view, int resId, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);
		opts.inSampleSize = 1;
		while (width > 0 && height > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width
				&& opts.outHeight / (opts.inSampleSize * 2) >= height) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId, opts);
		if (bm != null) {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bm));
		} else {
			view.setBackgroundResource(resId);
		}
		return bm;
	}
}
