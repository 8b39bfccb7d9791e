/*
 * Supplies the portrait share grid by fixing the column count at four; all cell rendering is
 * inherited from PlatformPageAdapter.
 */
package com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.port;

import com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.fennotix.arbook.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * The portrait grid: 4 cells a row.
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells, 4);
    }
}
