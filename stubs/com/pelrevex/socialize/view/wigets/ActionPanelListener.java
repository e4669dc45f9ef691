// Stand-in for the social SDK's share-panel item source.
package com.pelrevex.socialize.view.wigets;

import android.view.View;
import android.view.ViewGroup;

public interface ActionPanelListener {
	View getView(int position, ViewGroup parent);

	Object getItem(int position);

	int getCount();
}
