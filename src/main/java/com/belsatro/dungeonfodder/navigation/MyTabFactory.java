package com.belsatro.dungeonfodder.navigation;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives the TabHost an empty view for each tab; the real pages come from the view pager.
 */
public class MyTabFactory implements TabHost.TabContentFactory {

	private final Context mContext;

	public MyTabFactory(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		// An empty view: the tab content area shows nothing of its own
		return new View(mContext);
	}
}
