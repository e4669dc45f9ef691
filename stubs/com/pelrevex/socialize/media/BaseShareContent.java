// Stand-in for the social SDK's share content: text plus one media object.
package com.pelrevex.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	protected String mShareContent;
	protected UMediaObject mShareMedia;

	public String getShareContent() {
		return mShareContent;
	}

	public UMediaObject getShareMedia() {
		return mShareMedia;
	}
}
