// Stand-in for the ad SDK's interstitial listener, as loadadFrag implements it.
package com.quaberen.mobads;

public interface InterstitialAdListener {
	void onAdReady();

	void onAdPresent();

	void onAdClick(InterstitialAd ad);

	void onAdDismissed();

	void onAdFailed(String reason);
}
