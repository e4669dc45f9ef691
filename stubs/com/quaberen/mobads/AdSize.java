// Stand-in for the ad SDK's ad sizes: the one this project's files name.
package com.quaberen.mobads;

public enum AdSize {
	InterstitialForVideoPausePlay
}
