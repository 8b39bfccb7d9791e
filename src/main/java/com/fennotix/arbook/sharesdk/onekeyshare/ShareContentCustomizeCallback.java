/*
 * Single-method callback that receives a ShareSDK Platform together with its ShareParams object.
 */
package com.fennotix.arbook.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
