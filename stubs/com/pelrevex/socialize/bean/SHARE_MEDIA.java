// Stand-in for the social SDK's platform enum: the platforms this project's files name.
package com.pelrevex.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SMS, EMAIL, FACEBOOK, TWITTER, zvrlhmPLUS;

	/** The platform whose keyword (its toString) is the given text, ignoring case; null if none. */
	public static SHARE_MEDIA convertToEmun(String keyword) {
		for (SHARE_MEDIA media : values()) {
			if (media.toString().equalsIgnoreCase(keyword)) {
				return media;
			}
		}
		return null;
	}
}
