// Stand-in for the social SDK's service: QQ sign-in against a local identity, friends, and the text to share.
package com.pelrevex.socialize.controller;

import android.content.Context;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.controller.listener.SocializeListeners;

public interface UMSocialService {
	SocializeEntity getEntity();

	void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

	void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);

	void getFriends(Context context, SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform);

	void setShareContent(String content);

	void registerListener(SocializeListeners.SnsPostListener listener);

	void unregisterListener(SocializeListeners.SnsPostListener listener);
}
