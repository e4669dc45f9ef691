/*
 * Plays a frame animation from an animation XML resource by setting each frame's drawable as the
 * ImageView background on a timer. setRes parses the item tags into aiList, then play chains
 * postDelayed runnables, each waiting its frame's duration before showing that frame and
 * scheduling the next. isPlay stays true from parse start until the last frame, so setRes calls
 * made during playback are ignored.
 */
package com.elvaren.dimo_story.view.boot;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class SceneAnimation {

	private XmlResourceParser mXrp;
	private AnimItem ai;
	private ArrayList<AnimItem> aiList;
	private int mLastFrameNo;
	private OnFinishListener mListener;

	private Context mContext;
	private ImageView mImageView;
	private int[] res = new int[] {};

	/** 播放状态标示 */
	private boolean isPlay = false;

	public SceneAnimation(Context c, ImageView animview)
	{
		mContext = c;
		mImageView = animview;
	}

	/**
	 * 清除imageview的资源
	 * 
	 * @param imageView
	 */
	public void releaseImageViewResource(ImageView imageView)
	{
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			// Only a BitmapDrawable set as the image is recycled; backgrounds set during playback
			// are not touched here.
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	public void cleanview()
	{
		releaseImageViewResource(mImageView);
	}

	public void setRes(int animId)
	{
		if (!isPlay) {
			mXrp = mContext.getResources().getAnimation(animId);

			aiList = new ArrayList<AnimItem>();// 按顺序放入每帧的资源id和时长

			try {
				while (mXrp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (mXrp.getEventType() == XmlPullParser.START_TAG) {
						if (mXrp.getName().startsWith("item")) {
							ai = new AnimItem();
							// Attributes are read by position, so each item must list its duration
							// first and its drawable second.
							ai.setAnimResId(mXrp.getAttributeResourceValue(1, 0));
							ai.setDura(Long.valueOf(mXrp.getAttributeValue(0)));
						}
					} else if (mXrp.getEventType() == XmlPullParser.END_TAG) {
						if (mXrp.getName().startsWith("item")) {
							aiList.add(ai);
						}
					}
					mXrp.next();
				}
			} catch (Exception e) {
			}
			mXrp.close();
			// play(0) reads aiList.get(0), so the resource must yield at least one item.
			mLastFrameNo = aiList.size();
			isPlay = true;
			mImageView.setBackground(null);
			mImageView.setVisibility(View.VISIBLE);
			play(0);
		}
	}

	private void play(final int pFrameNo)
	{
		mImageView.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				mImageView.setBackgroundResource(aiList.get(pFrameNo).getAnimResId());
				// After the last frame is set, playback ends, the listener is told, and the view
				// is hidden at once, so the final frame is barely visible.
				if (pFrameNo == (mLastFrameNo - 1)) {
					isPlay = false;
					if (mListener != null) {
						mListener.onFinish();
					}
					mImageView.setVisibility(View.INVISIBLE);
				} else {
					play(pFrameNo + 1);
					// onFinish_Booby fires right after the second-to-last frame is shown, one
					// frame duration before onFinish.
					if (pFrameNo == mLastFrameNo - 2 && mListener != null) {
						mListener.onFinish_Booby();
					}
				}
			}
		}, aiList.get(pFrameNo).getDura());
	}

	public void setOnFinishListener(OnFinishListener listener)
	{
		mListener = listener;
	}

	public interface OnFinishListener {
		void onFinish();

		void onFinish_Booby();
	}
}
