// Stand-in for the QR reader view (a camera): its "frame" is the image file named by the system property qrcode.image, decoded with zxing.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Starting the preview reads the file once, on the main thread's queue: with no property set
 * there is no camera (cameraNotFound); a missing file or an image without a code gives
 * QRCodeNotFoundOnCamImage; a code gives onQRCodeRead with its text and corner points.
 */
public class QRCodeReaderView extends View {

	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);

		void cameraNotFound();

		void QRCodeNotFoundOnCamImage();
	}

	/** The stand-in camera: its preview is one read of the image file. */
	public class CameraManager {
		public void startPreview() {
			mHandler.removeCallbacks(mRead);
			mHandler.post(mRead);
		}

		public void stopPreview() {
			mHandler.removeCallbacks(mRead);
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final CameraManager mCameraManager = new CameraManager();
	private OnQRCodeReadListener mListener;

	private final Runnable mRead = new Runnable() {
		@Override
		public void run() {
			if (mListener == null) {
				return;
			}
			String path = System.getProperty("qrcode.image");
			if (path == null) {
				mListener.cameraNotFound();
				return;
			}
			Result result = decode(path);
			if (result == null) {
				mListener.QRCodeNotFoundOnCamImage();
				return;
			}
			ResultPoint[] found = result.getResultPoints();
			PointF[] points = new PointF[found == null ? 0 : found.length];
			for (int i = 0; i < points.length; i++) {
				points[i] = new PointF(found[i].getX(), found[i].getY());
			}
			mListener.onQRCodeRead(result.getText(), points);
		}
	};

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		mListener = listener;
	}

	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	private static Result decode(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		Bitmap bitmap;
		try (InputStream in = new FileInputStream(path)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
		} catch (Exception e) {
			return null;
		}
	}
}
