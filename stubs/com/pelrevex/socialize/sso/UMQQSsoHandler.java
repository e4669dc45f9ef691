// Stand-in for the social SDK's QQ sign-in handler: registering it enables QQ authorisation.
package com.pelrevex.socialize.sso;

import android.app.Activity;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeConfig;

public class UMQQSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().addSsoHandler(SHARE_MEDIA.QQ, this);
	}
}
