/*
 * Declares the user-center operations: opening the center with optional style ints, logging out,
 * logging in by account or by platform, and showing a login dialog.
 */
package com.pelrevex.socialize.controller;

import android.content.Context;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SnsAccount;
import com.pelrevex.socialize.controller.listener.SocializeListeners;

public interface UserCenterService {
  void openUserCenter(Context context, int... styles);

  void loginout(Context context, SocializeListeners.SocializeClientListener listener);

  void login(Context context, SnsAccount account,
      SocializeListeners.SocializeClientListener listener);

  /**
   * Overload that logs in through a chosen SHARE_MEDIA platform instead of a given SnsAccount.
   */
  void login(final Context activity, final SHARE_MEDIA platform,
      SocializeListeners.SocializeClientListener listener);

  /**
   * 显示login box
   */
  void showLoginDialog(Context context, SocializeListeners.LoginListener listener);
}
