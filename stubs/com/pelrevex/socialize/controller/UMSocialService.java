// Stand-in for the social SDK's service: QQ sign-in against a local identity, friends, and the share board.
package com.pelrevex.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.media.UMediaObject;

public interface UMSocialService {
	SocializeEntity getEntity();

	void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

	void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);

	void getFriends(Context context, SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform);

	void setShareContent(String content);

	void setShareMedia(UMediaObject media);

	void registerListener(SocializeListeners.SnsPostListener listener);

	void unregisterListener(SocializeListeners.SnsPostListener listener);

	/** Opens the share board over the activity; the chosen platform's result goes to the registered listeners.
	 * The board is always shown (forceShowBoard is accepted as callers pass it). */
	void openShare(Activity activity, boolean forceShowBoard);
}
