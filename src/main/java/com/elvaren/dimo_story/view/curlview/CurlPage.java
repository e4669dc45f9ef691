package com.elvaren.dimo_story.view.curlview;

import android.graphics.Bitmap;

/**
 * One page of the reader: a picture and a tint colour for each of its two sides. The page
 * provider fills it; CurlView draws it. The front is what the reader sees, the back shows on the
 * part of the page that is folded over while it turns.
 */
public class CurlPage {
	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;

	private Bitmap mTextureFront;
	private Bitmap mTextureBack;
	private int mColorFront = 0;
	private int mColorBack = 0;

	/**
	 * Sets the picture of a side. The bitmap is not copied and not recycled here, since the
	 * provider may pass the same one for both sides.
	 */
	public void setTexture(Bitmap texture, int side) {
		if (side == SIDE_BACK) {
			mTextureBack = texture;
		} else {
			mTextureFront = texture;
		}
	}

	/**
	 * Sets the colour laid over a side's picture; its alpha tells how strongly (0 leaves the
	 * picture as it is).
	 */
	public void setColor(int color, int side) {
		if (side == SIDE_BACK) {
			mColorBack = color;
		} else {
			mColorFront = color;
		}
	}

	Bitmap getTexture(int side) {
		return side == SIDE_BACK ? mTextureBack : mTextureFront;
	}

	int getColor(int side) {
		return side == SIDE_BACK ? mColorBack : mColorFront;
	}

	/** Empties both sides before the provider fills the page again. */
	void reset() {
		mTextureFront = null;
		mTextureBack = null;
		mColorFront = 0;
		mColorBack = 0;
	}
}
