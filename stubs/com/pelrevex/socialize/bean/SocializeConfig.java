// Stand-in for the social SDK's configuration: share-board platforms, sign-in handlers, share listeners.
package com.pelrevex.socialize.bean;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrevex.socialize.common.ResContainer;
import com.pelrevex.socialize.controller.UMSocialService;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.media.UMImage;
import com.pelrevex.socialize.sso.UMQQSsoHandler;
import com.pelrevex.socialize.utils.DeviceConfig;
import com.pelrevex.socialize.utils.SocializeUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {
	/** The package of the QQ app, the target of a QQ share. */
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private static final SocializeConfig sConfig = new SocializeConfig();
	private static SHARE_MEDIA sSelected;

	private final Map<SHARE_MEDIA, UMQQSsoHandler> mSsoHandlers = new EnumMap<SHARE_MEDIA, UMQQSsoHandler>(SHARE_MEDIA.class);
	private final Set<SocializeListeners.SnsPostListener> mListeners = new LinkedHashSet<SocializeListeners.SnsPostListener>();

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	public static void setSelectedPlatfrom(SHARE_MEDIA platform) {
		sSelected = platform;
	}

	public static SHARE_MEDIA getSelectedPlatfrom() {
		return sSelected;
	}

	public synchronized void addSsoHandler(SHARE_MEDIA platform, UMQQSsoHandler handler) {
		mSsoHandlers.put(platform, handler);
	}

	public synchronized UMQQSsoHandler getSsoHandler(SHARE_MEDIA platform) {
		return mSsoHandlers.get(platform);
	}

	public synchronized void registerListener(SocializeListeners.SnsPostListener listener) {
		mListeners.add(listener);
	}

	public synchronized void unregisterListener(SocializeListeners.SnsPostListener listener) {
		mListeners.remove(listener);
	}

	public synchronized List<SocializeListeners.SnsPostListener> getSnsPostListeners() {
		return new ArrayList<SocializeListeners.SnsPostListener>(mListeners);
	}

	/** The platforms of the share board: QQ, SMS and e-mail, each sharing through the app that handles it. */
	public List<SnsPlatform> getAllPlatforms(Context context, UMSocialService service) {
		List<SnsPlatform> platforms = new ArrayList<SnsPlatform>();
		platforms.add(platform(SHARE_MEDIA.QQ, "QQ",
				ResContainer.getResourceId(context, ResContainer.ResType.DRAWABLE, "pelrevex_socialize_qq_on")));
		platforms.add(platform(SHARE_MEDIA.SMS, "短信", -1));
		platforms.add(platform(SHARE_MEDIA.EMAIL, "邮件", -1));
		return platforms;
	}

	private static SnsPlatform platform(final SHARE_MEDIA media, String showWord, int icon) {
		SnsPlatform p = new SnsPlatform(media.toString());
		p.mShowWord = showWord;
		p.mIcon = icon;
		p.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {
			@Override
			public void onClick(Context context, SocializeEntity entity, SocializeListeners.SnsPostListener listener) {
				if (listener != null) {
					listener.onStart();
				}
				int status = share(context, media, entity) ? 200 : 40000;
				if (listener != null) {
					listener.onComplete(media, status, entity);
				}
			}
		};
		return p;
	}

	/** Hands the entity's text (and image) to the app that shares on the platform; true if one was started. */
	private static boolean share(Context context, SHARE_MEDIA media, SocializeEntity entity) {
		String content = entity == null ? null : entity.getShareContent();
		content = content == null ? "" : content;
		Intent intent;
		if (media == SHARE_MEDIA.SMS) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", content);
		} else if (media == SHARE_MEDIA.EMAIL) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, content);
			intent.putExtra(Intent.EXTRA_TEXT, content);
		} else {
			if (!DeviceConfig.isAppInstalled(QQ_PACKAGE, context)) {
				Toast.makeText(context, "您还没有安装" + media, Toast.LENGTH_SHORT).show();
				return false;
			}
			intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(QQ_PACKAGE);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, content);
			String image = entity != null && entity.getMedia() instanceof UMImage
					? ((UMImage) entity.getMedia()).getImageCachePath() : null;
			Uri uri = TextUtils.isEmpty(image) ? null : SocializeUtils.insertImage(context, image);
			if (uri != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				SocializeUtils.deleteUris.add(uri);
			}
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, media + " 无法分享", Toast.LENGTH_SHORT).show();
			return false;
		}
		SocializeUtils.sendAnalytic(context, media.toString(), content, entity == null ? null : entity.getMedia(),
				media.toString());
		return true;
	}
}
