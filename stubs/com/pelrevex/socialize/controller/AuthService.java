// Stand-in for the social SDK's authorisation service.
package com.pelrevex.socialize.controller;

import android.content.Context;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.controller.listener.SocializeListeners;

public interface AuthService {
	void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

	void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);

	void getFriends(Context context, SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform);
}
