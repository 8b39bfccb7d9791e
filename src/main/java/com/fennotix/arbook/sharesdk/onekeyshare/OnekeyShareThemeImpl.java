package com.fennotix.arbook.sharesdk.onekeyshare;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Holds what a share page shows: the activity it is shown in and its cells (Platform or CustomerLogo).
 */
public class OnekeyShareThemeImpl {
    public final Activity activity;
    public final ArrayList<Object> cells;

    /**
     * The list is stored as given, so later changes to it show up in the page.
     */
    public OnekeyShareThemeImpl(Activity activity, ArrayList<Object> cells) {
        this.activity = activity;
        this.cells = cells;
    }
}
