/*
 * A button that ignores touches landing on fully transparent pixels of its background. Whenever
 * its size changes, it renders a bitmap or nine-patch background into a bitmap of the view's size.
 * onTouchEvent samples that bitmap at the touch-down point and declines the event when the pixel
 * is transparent, so views underneath can receive it.
 */
package com.elvaren.dimo_story.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class ClipButton extends Button {
	private Bitmap mBitmap;

	public ClipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 判断触摸点是否为透明区域
		if (event.getAction() == MotionEvent.ACTION_DOWN && mBitmap != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// The bounds check keeps getPixel from throwing when the point lies outside the cached
			// bitmap.
			if (x >= 0 && y >= 0 && x < mBitmap.getWidth() && y < mBitmap.getHeight()) {
				// 取得触摸点颜色值
				int color = mBitmap.getPixel(x, y);

				// Only the exact value 0 matches, meaning zero alpha and zero colour channels; a
				// nearly transparent pixel still counts as a hit.
				if (color == Color.TRANSPARENT) {
					// Returning false on ACTION_DOWN means this button receives no further events
					// of this gesture.
					return false;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// When every size is zero there is nothing to sample, so mBitmap keeps its previous value.
		if (w == 0 && h == 0 && oldw == 0 && oldh == 0) {
			super.onSizeChanged(w, h, oldw, oldh);
		} else {
			// 获取背景属性
			Drawable bkg = getBackground();

			// 判断背景属性的类型
			if (bkg instanceof BitmapDrawable) {
				// The bitmap is scaled to the view's size so touch coordinates map one to one onto
				// its pixels; other drawable types leave mBitmap unchanged.
				BitmapDrawable bkgBmp = (BitmapDrawable) bkg;
				// 按控件大小拷贝一份位图
				mBitmap = Bitmap.createScaledBitmap(bkgBmp.getBitmap(),
						getWidth(), getHeight(), true);
			} else if (bkg instanceof NinePatchDrawable) {
				// A nine-patch has no single bitmap, so it is drawn into a new one: ARGB_8888
				// keeps alpha when the drawable is not opaque, and RGB_565 is used otherwise.
				NinePatchDrawable bkgNp = (NinePatchDrawable) bkg;

				// 得到位图
				mBitmap = Bitmap.createBitmap(getWidth(),
						getHeight(),
						bkgNp.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);

				Canvas canvas = new Canvas(mBitmap);

				// Bounds match the view size so the stretched regions fall where they appear on
				// screen.
				bkgNp.setBounds(0, 0, getWidth(),
						getHeight());

				bkgNp.draw(canvas);
			}
		}
	}
}
