// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk): billing stand-in, no WeChat client unless a test gives one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    /** Type of a payment answer. */
    private static final int COMMAND_PAY_BY_WX = 5;
    private static final String EXTRA_TYPE = "wxstub_resp_type", EXTRA_ERR = "wxstub_resp_errcode";
    private static int supportApi = 0;
    private static int payErrCode = -2;

    /** Tests only: a client that can pay is installed (true) or none (false, the default). */
    public static void setClientForTests(boolean installed) {
        supportApi = installed ? 0x22000001 : 0;
    }

    /** Tests only: errCode the client answers a payment with (default -2, cancelled). */
    public static void setPayResultForTests(int errCode) {
        payErrCode = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return supportApi != 0;
            }

            @Override
            public int getWXAppSupportAPI() {
                return supportApi;
            }

            /** The client answers a payment by starting the app's wxapi.WXPayEntryActivity. */
            @Override
            public boolean sendReq(BaseReq req) {
                if (supportApi == 0 || !(req instanceof PayReq)) {
                    return false;
                }
                String pkg = context.getPackageName();
                context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TYPE, COMMAND_PAY_BY_WX).putExtra(EXTRA_ERR, payErrCode));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
