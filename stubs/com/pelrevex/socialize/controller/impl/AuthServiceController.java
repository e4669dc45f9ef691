// Stand-in for the social SDK's sign-in: authorises a local identity of this device and app (nothing leaves the device).
package com.pelrevex.socialize.controller.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeConfig;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.controller.AuthService;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.exception.SocializeException;
import com.pelrevex.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The uid is derived from the device id and the app's package. The profile's name and picture
 * address come from the system properties socialize.qq.name and socialize.qq.avatar.
 */
public class AuthServiceController implements AuthService {
	private static final int FAILED = 40000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final SocializeEntity mEntity;

	public AuthServiceController(SocializeEntity entity) {
		mEntity = entity;
	}

	@Override
	public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		// This stub never calls onCancel, since it has no sign-in screen to back out of.
		listener.onStart(platform);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (SocializeConfig.getSocializeConfig().getSsoHandler(platform) == null) {
					listener.onError(new SocializeException("no sign-in handler added for " + platform), platform);
					return;
				}
				String uid = localUid(context);
				OauthHelper.setUsid(context, platform, uid);
				Bundle value = new Bundle();
				value.putString("uid", uid);
				listener.onComplete(value, platform);
			}
		});
	}

	@Override
	public void getPlatformInfo(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String uid = OauthHelper.getUsid(context, platform);
				if (uid == null) {
					listener.onComplete(FAILED, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", uid);
				info.put("screen_name", System.getProperty("socialize.qq.name", "本机用户"));
				// Gender is fixed in this stub and not read from the account, as a platform
				// profile would be.
				info.put("gender", "男");
				info.put("profile_image_url", System.getProperty("socialize.qq.avatar", "http://127.0.0.1/avatar.png"));
				listener.onComplete(200, info);
			}
		});
	}

	/** The local identity has no friends on the platform: an empty list once authorised. */
	@Override
	public void getFriends(final Context context, final SocializeListeners.FetchFriendsListener listener,
			final SHARE_MEDIA platform) {
		listener.onStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean authorised = OauthHelper.getUsid(context, platform) != null;
				listener.onComplete(authorised ? 200 : FAILED, authorised ? new ArrayList<com.pelrevex.socialize.bean.UMFriend>() : null);
			}
		});
	}

	private static String localUid(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = device + "/" + context.getPackageName();
		// The same device and package always give the same 16-character uid, where the SDK takes
		// the uid from the platform account.
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").substring(0, 16).toUpperCase();
	}
}
