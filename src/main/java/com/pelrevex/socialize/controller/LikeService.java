/*
 * Declares like, unlike and like-toggle calls, each taking a context and a
 * SocializeClientListener.
 */
package com.pelrevex.socialize.controller;

import android.content.Context;

import com.pelrevex.socialize.controller.listener.SocializeListeners;

public interface LikeService {
  void postUnLike(Context context, SocializeListeners.SocializeClientListener listener);

  void postLike(Context context, SocializeListeners.SocializeClientListener listener);

  void likeChange(Context context, SocializeListeners.SocializeClientListener listener);

}
