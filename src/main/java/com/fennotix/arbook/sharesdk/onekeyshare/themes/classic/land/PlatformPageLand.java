/*
 * Landscape variant of PlatformPage. It requests landscape orientation during onCreate and
 * supplies a landscape cell adapter.
 */
package com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.land;

import com.fennotix.arbook.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		// The orientation request comes before the parent's onCreate runs.
		requestLandscapeOrientation();
		super.onCreate();
	}

	/**
	 * Returns the landscape adapter for the given cells.
	 */
	protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
		return new PlatformPageAdapterLand(this, cells);
	}

}
