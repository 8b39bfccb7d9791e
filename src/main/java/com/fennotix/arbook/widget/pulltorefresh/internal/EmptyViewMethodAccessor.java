/*
 * Offers an internal empty-view setter next to the public setEmptyView.
 */
package com.fennotix.arbook.widget.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
