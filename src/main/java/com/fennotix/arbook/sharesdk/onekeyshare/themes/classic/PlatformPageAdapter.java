/*
 * Adapts the share page's cell list to a grid with one centred text view per cell. A CustomerLogo
 * cell shows its label above its bitmap and carries its own click listener, while a Platform cell
 * shows only its name. The column count is fixed by the subclass and read by PlatformPage when it
 * sets up the grid.
 */
package com.fennotix.arbook.sharesdk.onekeyshare.themes.classic;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.fennotix.arbook.sharesdk.onekeyshare.CustomerLogo;

import java.util.ArrayList;

/**
 * One cell per platform or CustomerLogo: its name or label, and a CustomerLogo's icon and click handler.
 */
public class PlatformPageAdapter extends BaseAdapter {
    private final ArrayList<Object> cells;
    /**
     * Package-private so PlatformPage.onCreate can read it when setting the GridView's column
     * count.
     */
    final int columns;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells, int columns) {
        this.cells = cells;
        this.columns = columns;
    }

    public int getCount() {
        return cells.size();
    }

    public Object getItem(int position) {
        return cells.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object cell = cells.get(position);
        // A new view is built on every call; convertView is never reused, so scrolling creates
        // fresh views.
        TextView tv = new TextView(parent.getContext());
        tv.setGravity(Gravity.CENTER);
        // Cells are either CustomerLogo or Platform; only a CustomerLogo cell gets a click
        // listener here, and any other type fails the Platform cast.
        if (cell instanceof CustomerLogo) {
            CustomerLogo logo = (CustomerLogo) cell;
            tv.setText(logo.label);
            tv.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(parent.getResources(), logo.logo), null, null);
            tv.setOnClickListener(logo.listener);
        } else {
            tv.setText(((Platform) cell).getName());
        }
        return tv;
    }
}
