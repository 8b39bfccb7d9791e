/*
 * Plain holder for a custom share entry: a bitmap, a label and a click listener, as public fields
 * with no behaviour.
 */
package com.fennotix.arbook.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap logo;
	
	public String label;
	
	public View.OnClickListener listener;
}
