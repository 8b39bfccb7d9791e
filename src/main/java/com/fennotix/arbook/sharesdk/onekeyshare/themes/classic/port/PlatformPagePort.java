/*
 * Portrait variant of PlatformPage. It requests portrait orientation during onCreate and supplies
 * a portrait cell adapter.
 */
package com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.port;

import com.fennotix.arbook.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		// The orientation request comes before the parent's onCreate runs.
		requestPortraitOrientation();
		super.onCreate();
	}

	/**
	 * Returns the portrait adapter for the given cells.
	 */
	protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
		return new PlatformPageAdapterPort(this, cells);
	}

}
