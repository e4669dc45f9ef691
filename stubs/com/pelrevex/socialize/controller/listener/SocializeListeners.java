// Stand-in for the social SDK's listener interfaces, as this project's files implement and call them.
package com.pelrevex.socialize.controller.listener;

import android.content.Context;
import android.os.Bundle;

import com.pelrevex.socialize.bean.SHARE_MEDIA;
import com.pelrevex.socialize.bean.SocializeEntity;
import com.pelrevex.socialize.bean.UMFriend;
import com.pelrevex.socialize.exception.SocializeException;

import java.util.List;
import java.util.Map;

public class SocializeListeners {

	/**
	 * These four interfaces declare no methods in this stub, so they serve only as types.
	 */
	public interface FetchCommetsListener {
	}

	public interface MulStatusListener {
	}

	public interface SocializeClientListener {
	}

	public interface LoginListener {
	}

	public interface OnSnsPlatformClickListener {
		void onClick(Context context, SocializeEntity entity, SnsPostListener listener);
	}

	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
	}

	public interface UMShareBoardListener {
		void onShow();

		void onDismiss();
	}

	public interface FetchFriendsListener {
		void onStart();

		void onComplete(int status, List<UMFriend> friends);
	}

	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> info);
	}
}
