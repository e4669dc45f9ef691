// Stand-in for the social SDK's platform entry built by the app side (CustomPlatformHelper).
package com.pelrevex.socialize.bean;

public class CustomPlatform extends SnsPlatform {

	public CustomPlatform(String keyword, int icon) {
		super(keyword);
		mIcon = icon;
	}
}
