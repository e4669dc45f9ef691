// Stand-in for the social SDK's service implementation: keeps one entity per descriptor and hands on to the services.
package com.pelrevex.socialize.controller.impl;

import android.content.Context;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeConfig;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.controller.AuthService;
import com.pelrevex.socialize.controller.ServiceLoader;
import com.pelrevex.socialize.controller.UMSocialService;
import com.pelrevex.socialize.controller.listener.SocializeListeners;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocialServiceController implements UMSocialService {
	/** Entities by descriptor joined with request type, as UMServiceFactory looks them up. */
	public static Map<String, SocializeEntity> entityCache = new ConcurrentHashMap<String, SocializeEntity>();

	private final SocializeEntity mEntity;

	public SocialServiceController(SocializeEntity entity) {
		mEntity = entity;
		String key = entity.mDescriptor + entity.mRequestType;
		if (!entityCache.containsKey(key)) {
			entityCache.put(key, entity);
		}
	}

	private AuthService auth() {
		return (AuthService) ServiceLoader.createService(mEntity, ServiceLoader.ServiceKind.AUTH);
	}

	@Override
	public SocializeEntity getEntity() {
		return mEntity;
	}

	@Override
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		auth().doOauthVerify(context, platform, listener);
	}

	@Override
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		auth().getPlatformInfo(context, platform, listener);
	}

	@Override
	public void getFriends(Context context, SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform) {
		auth().getFriends(context, listener, platform);
	}

	@Override
	public void setShareContent(String content) {
		// The text is only stored on the entity: this stub sends nothing, and the app opens its
		// own share board.
		mEntity.setShareContent(content);
	}

	@Override
	public void registerListener(SocializeListeners.SnsPostListener listener) {
		SocializeConfig.getSocializeConfig().registerListener(listener);
	}

	@Override
	public void unregisterListener(SocializeListeners.SnsPostListener listener) {
		SocializeConfig.getSocializeConfig().unregisterListener(listener);
	}
}
