// Stand-in for the social SDK's resource lookup: resolves the app's resources by name.
package com.pelrevex.socialize.common;

import android.content.Context;

public class ResContainer {

	public enum ResType {
		LAYOUT("layout"), ID("id"), DRAWABLE("drawable"), STYLE("style"), STRING("string");

		private final String mType;

		ResType(String type) {
			mType = type;
		}

		@Override
		public String toString() {
			return mType;
		}
	}

	/** The id of the named resource in the app's package, or 0 if there is none. */
	public static int getResourceId(Context context, ResType type, String name) {
		return context.getResources().getIdentifier(name, type.toString(), context.getPackageName());
	}
}
