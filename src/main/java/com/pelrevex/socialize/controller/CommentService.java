/*
 * Declares the comment operations: posting a comment with a multi-status listener to chosen
 * platforms, opening the comment screen in horizontal or vertical layout, and fetching comments
 * from a start time.
 */
package com.pelrevex.socialize.controller;

import android.content.Context;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.UMComment;
import com.pelrevex.socialize.controller.listener.SocializeListeners;

public interface CommentService {
  void postComment(Context context, final UMComment message,
      SocializeListeners.MulStatusListener listener, SHARE_MEDIA... platforms);

  void openComment(Context context, boolean isHorizontalView);

  void getComments(Context context, SocializeListeners.FetchCommetsListener listener,
      long startTime);

}
