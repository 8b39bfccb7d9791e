package com.fennotix.arbook.sharesdk.onekeyshare.themes.classic;

import android.content.pm.ActivityInfo;
import android.widget.GridView;

import com.fennotix.arbook.sharesdk.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;

/**
 * The page listing the share cells; subclasses pick the orientation and the grid adapter.
 */
public abstract class PlatformPage {
    protected final OnekeyShareThemeImpl impl;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    /**
     * Shows the cells as a grid, as the content of the theme's activity.
     */
    public void onCreate() {
        // The subclass adapter fixes the column count: 6 for landscape, 4 for portrait.
        PlatformPageAdapter adapter = newAdapter(impl.cells);
        GridView grid = new GridView(impl.activity);
        // Columns come from the adapter so the grid matches the chosen subclass.
        grid.setNumColumns(adapter.columns);
        grid.setAdapter(adapter);
        // The grid replaces the activity's whole content view.
        impl.activity.setContentView(grid);
    }

    protected void requestLandscapeOrientation() {
        impl.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    protected void requestPortraitOrientation() {
        impl.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cells);
}
