/*
 * Creates a ContentLoadingProgressBar from the given context and calls show() on it immediately in
 * the constructor.
 */
package com.fennotix.arbook.widget;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;

public class ARLoading {
	
	private Context context;
	private ContentLoadingProgressBar loadingProgressBar;

	public ARLoading(Context context,String text){
		this.context = context;
		loadingProgressBar = new ContentLoadingProgressBar(context);
		loadingProgressBar.show();
	}
	
}
