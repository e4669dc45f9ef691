// Stand-in for the social SDK's platform entry on the share board.
package com.pelrevex.socialize.bean;

import android.content.Context;

import com.pelrevex.socialize.controller.listener.SocializeListeners;

public class SnsPlatform {
	public String mKeyword;
	public String mShowWord;
	public int mIcon = -1;
	public int mGrayIcon = -1;
	public SHARE_MEDIA mPlatform;
	public SocializeListeners.OnSnsPlatformClickListener mClickListener;

	public SnsPlatform(String keyword) {
		mKeyword = keyword;
		mShowWord = keyword;
		mPlatform = SHARE_MEDIA.convertToEmun(keyword);
	}

	public void performClick(Context context, SocializeEntity entity,
			SocializeListeners.SnsPostListener listener) {
		if (mClickListener != null) {
			mClickListener.onClick(context, entity, listener);
		}
	}
}
