// Stand-in for the ad SDK's banner view (only named by AdViewListener; this build shows no ads).
package com.quaberen.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}
}
