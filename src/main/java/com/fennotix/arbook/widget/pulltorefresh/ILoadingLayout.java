/*
 * Setters for the pull, release and refreshing labels, and for the typeface, loading drawable and
 * last-updated label, of a loading layout.
 */
package com.fennotix.arbook.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);
	
	public void setLoadingDrawable(Drawable imageDrawable);
	
	public void setLastUpdatedLabel(CharSequence label);
}
