// Stand-in for the social SDK's listener helper: a share listener that passes results on to the registered ones.
package com.pelrevex.socialize.utils;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeConfig;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.controller.listener.SocializeListeners;

public class ListenerUtils {

	public static SocializeListeners.SnsPostListener createSnsPostListener() {
		return new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				for (SocializeListeners.SnsPostListener l : SocializeConfig.getSocializeConfig().getSnsPostListeners()) {
					l.onStart();
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
				for (SocializeListeners.SnsPostListener l : SocializeConfig.getSocializeConfig().getSnsPostListeners()) {
					l.onComplete(platform, status, entity);
				}
			}
		};
	}
}
