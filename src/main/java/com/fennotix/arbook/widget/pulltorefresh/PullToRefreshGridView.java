package com.fennotix.arbook.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with pull to refresh; the GridView attributes of the layout (numColumns, spacing...)
 * go to the inner grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Built from the same attrs so the layout's GridView attributes apply to the inner grid.
		GridView gv = new GridView(context, attrs);
		// Clears the id the attrs gave, so only this outer view carries the layout's id.
		gv.setId(View.NO_ID);
		return gv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
