/*
 * Callbacks for a scanning component: a Handler, the decoded Result with its bitmap, and hooks to
 * start an activity, set a result and finish.
 */
package com.fennotix.arbook.zxing.listener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * Interface to receive scanning results.
 */
public interface OnCaptureListener {

	Handler getHandler();

	void handleDecode(Result rawResult, Bitmap barcode);

	void onStartActivity(Intent intent);

	void onSetResult(int resultCode, Intent intent);

	void onFinish();
}
