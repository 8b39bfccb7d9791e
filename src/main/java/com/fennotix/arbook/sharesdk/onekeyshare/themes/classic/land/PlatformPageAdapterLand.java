/*
 * Supplies the landscape share grid by fixing the column count at six; all cell rendering is
 * inherited from PlatformPageAdapter.
 */
package com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.land;

import com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * The landscape grid: 6 cells a row.
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells, 6);
    }
}
