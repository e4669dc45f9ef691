/*
 * Builds CustomPlatform entries that share by launching an installed app directly.
 * getCustomPlatform accepts only media keyed in platformPackages, and buildPlatform gives each
 * entry an icon and a click listener. On click, the listener takes text and media from the entity,
 * builds a send intent with createShareIntent, and targets a fixed package and activity. It then
 * starts that activity, records analytics, and reports a status code to the post listener.
 */
package com.pelrevex.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrevex.socialize.bean.CustomPlatform;
import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeConfig;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.common.ResContainer;
import com.pelrevex.socialize.controller.listener.SocializeListeners;
import com.pelrevex.socialize.media.BaseShareContent;
import com.pelrevex.socialize.media.UMImage;
import com.pelrevex.socialize.media.UMediaObject;
import com.pelrevex.socialize.utils.DeviceConfig;
import com.pelrevex.socialize.utils.Log;
import com.pelrevex.socialize.utils.SocializeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPlatformHelper {

  /**
   * Media-to-package map; its keys decide which media getCustomPlatform builds, so a medium
   * missing here yields null even if buildPlatform could handle it.
   */
  private static Map<SHARE_MEDIA, String> platformPackages = new HashMap<SHARE_MEDIA, String>();

  static {
    platformPackages.put(SHARE_MEDIA.FACEBOOK, "com.facebook.katana");
    platformPackages.put(SHARE_MEDIA.TWITTER, "com.twitter.android");
    platformPackages.put(SHARE_MEDIA.zvrlhmPLUS, "com.zvrlhm.android.apps.plus");
  }

  public static CustomPlatform getCustomPlatform(Context context, SHARE_MEDIA shareMedia,
      String name) {
    CustomPlatform customPlatform = null;
    // Unsupported media fall through and null is returned; a null or empty name is replaced by the
    // medium's string form, so sendAnalytic gets a non-empty label.
    if (platformPackages.keySet().contains(shareMedia)) {
      if (TextUtils.isEmpty(name)) {
        name = shareMedia.toString();
      }
      customPlatform = buildPlatform(context, shareMedia, name);
    }
    return customPlatform;
  }

  private static CustomPlatform buildPlatform(final Context context,
      final SHARE_MEDIA shareMedia, final String name) {

    // The default drawable name covers every medium not matched below, which among the mapped
    // media is only zvrlhmPLUS.
    String resName = "pelrevex_socialize_zvrlhm";
    if (shareMedia == SHARE_MEDIA.FACEBOOK) {
      resName = "pelrevex_socialize_facebook";
    } else if (shareMedia == SHARE_MEDIA.TWITTER) {
      resName = "pelrevex_socialize_twitter";
    }

    int id = ResContainer.getResourceId(context, ResContainer.ResType.DRAWABLE, resName);
    CustomPlatform p = new CustomPlatform(shareMedia.toString(), id);
    // The same drawable id is reused for the gray icon; no separate resource is looked up.
    p.mGrayIcon = id;

    p.mClickListener = new SocializeListeners.OnSnsPlatformClickListener() {

      @Override
      public void onClick(Context context, SocializeEntity entity,
          SocializeListeners.SnsPostListener snsPostListener) {
        String content = null;
        UMediaObject media = null;
        if (entity != null) {
          content = entity.getShareContent();
          media = entity.getMedia();
        }
        // Content wrapped in BaseShareContent overrides the entity's values, so the wrapper's own
        // text wins even when the entity has share text.
        if (media != null && media instanceof BaseShareContent) {
          BaseShareContent shareContent = (BaseShareContent) media;
          content = shareContent.getShareContent();
          media = shareContent.getShareMedia();
        }


        String pakName = null;
        String cls = null;

        // Each case pins an explicit package and activity; any other medium leaves both null and
        // ends in the not-installed toast.
        switch (shareMedia) {
          case zvrlhmPLUS:
            pakName = "com.zvrlhm.android.apps.plus";
            cls = "com.zvrlhm.android.libraries.social.gateway.GatewayActivity";
            break;
          case FACEBOOK:
            pakName = "com.facebook.katana";
            cls = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
            break;
          case TWITTER:
            pakName = "com.twitter.android";
            cls = "com.twitter.android.composer.ComposerActivity";
            break;
          default:
            cls = null;
            pakName = null;
            break;
        }

        boolean isSuc = false;

        // Installation is checked before the intent is built, so no image is inserted for a medium
        // that cannot be launched.
        if (pakName != null && cls != null && DeviceConfig.isAppInstalled(pakName, context)) {
          SocializeConfig.setSelectedPlatfrom(shareMedia);
          Intent shareIntent = createShareIntent(context, content, media);
          shareIntent.setClassName(pakName, cls);
          // If startActivity or the analytics call throws, the disabled toast is shown and isSuc
          // stays false.
          try {
            context.startActivity(shareIntent);

            SocializeUtils.sendAnalytic(context, name, content, media, shareMedia.toString());
            isSuc = true;

          } catch (Exception e) {
            Toast.makeText(context, shareMedia + " is disabled", Toast.LENGTH_SHORT).show();

          }
        } else {
          Toast.makeText(context, "sorry, you haven't installed " + shareMedia + "yet.",
              Toast.LENGTH_SHORT).show();
        }

        // The listener is called on every path, with 200 on success and 40000 otherwise, so each
        // click gives one completion.
        if (snsPostListener != null) {
          snsPostListener.onComplete(
              shareMedia,
              isSuc ? 200
                  : 40000,
              entity);
        }

      }

    };
    return p;
  }


  /**
   * Returns the send intent retargeted to HomeActivity in the first resolved activity's package
   * that matches the medium's mapped package. It returns null when nothing matches or the lookup
   * throws; an unmapped medium gives a null package name, whose exception is caught.
   */
  private static Intent resolveZvrlhmIntent(Context context, SHARE_MEDIA shareMedia,
      Intent shareIntent) {
    shareIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED + Intent.FLAG_ACTIVITY_NEW_TASK);

    try {

      List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(shareIntent, 0);
      String targetPackageName = platformPackages.get(shareMedia);

      // use the first activity of the target package
      ResolveInfo best = null;
      for (ResolveInfo info : matches) {

        if (targetPackageName.equals(info.activityInfo.packageName)) {
          best = info;
          break;
        }
      }

      if (best != null) {
        shareIntent.setClassName(best.activityInfo.packageName,
            "com.zvrlhm.android.apps.plus.phone.HomeActivity");
        return shareIntent;
      }
    } catch (Exception e) {
      Log.w("com.pelrevex.socialize", "", e);
    }
    return null;
  }


  /**
   * With non-empty content, the same string goes to both EXTRA_TEXT and EXTRA_SUBJECT; empty or
   * null content leaves both unset.
   */
  private static Intent createShareIntent(Context context, String content, UMediaObject media) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*;text/plain");

    if (!TextUtils.isEmpty(content)) {
      shareIntent.putExtra(Intent.EXTRA_TEXT, content);
      shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, content);
    }

    // Only a UMImage with a cache path adds a stream: the file is inserted via
    // SocializeUtils.insertImage, and the returned Uri is attached and added to
    // SocializeUtils.deleteUris; a null Uri adds nothing.
    if (media instanceof UMImage) {
      UMImage image = (UMImage) media;
      String imgPath = image.getImageCachePath();
      if (imgPath != null) {
        Uri photoUri = SocializeUtils.insertImage(context, imgPath);
        if (photoUri != null) {
          shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
          SocializeUtils.deleteUris.add(photoUri);
        }
      }
    }
    return shareIntent;
  }


}
