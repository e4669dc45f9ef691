// Stand-in for the ad SDK's interstitial ad: no ad network is reached, so every load reports no ad (onAdFailed).
package com.quaberen.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class InterstitialAd {
	private final String mPlaceId;
	private InterstitialAdListener mListener;

	public InterstitialAd(Context context, AdSize size, String placeId) {
		mPlaceId = placeId;
	}

	public void setListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public boolean isAdReady() {
		return false;
	}

	/** Shows nothing: there is never an ad ready. */
	public void showAdInParentForVideoApp(Activity activity, RelativeLayout parent) {
	}

	/** Reports on the main thread, as a load answer would arrive, that no ad is available. */
	public void loadAdForVideoApp(int width, int height) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onAdFailed("no ad for place " + mPlaceId);
				}
			}
		});
	}
}
