/*
 * Lays out an adapter's item views side by side in one LinearLayout inside a horizontal scroll
 * view, with no recycling of off-screen views. Setting an adapter registers a data observer, and
 * every change or invalidation rebuilds the row through fill. Each rebuild passes the child
 * already at an index as the convert view.
 */
package com.fennotix.arbook.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row holding one view per adapter item; follows notifyDataSetChanged.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Detaches from the previous adapter so its later changes no longer refill this row.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The adapter must not be null, since it is registered and read straight away.
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		// getCount may be negative
		int count = Math.max(adapter.getCount(), 0);
		for (int i = 0; i < count; i++) {
			View old = row.getChildAt(i);
			View view = adapter.getView(i, old, row);
			// The child is replaced only when the adapter returned a different view; a reused
			// convert view stays where it is.
			if (view != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(view, i);
			}
		}
		// Drops leftovers from a larger earlier list: for example, 5 children and a count of 3
		// removes the last 2.
		if (row.getChildCount() > count) {
			row.removeViews(count, row.getChildCount() - count);
		}
	}
}
