// Stand-in for the social SDK's share service: shows the share board over an activity.
package com.pelrevex.socialize.controller.impl;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.controller.UMSocialService;
import com.pelrevex.socialize.view.ShareBoard;
import com.pelrevex.socialize.view.abs.ActionBoard;

public class ShareServiceController {
	public ShareServiceController(SocializeEntity entity) {
	}

	public ShareBoard openShare(Activity activity, UMSocialService service) {
		ActionBoard boardView = new ActionBoard(activity);
		final ShareBoard board = new ShareBoard(activity, boardView, service);
		boardView.setMaskClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				board.dismiss();
			}
		});
		board.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		boardView.slideIn();
		return board;
	}
}
