// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk): billing stand-in, unpaid (6001, cancelled) unless a test sets a status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String status = "6001";

    /** Tests only: resultStatus the next payments answer with, e.g. "9000" paid, "8000" pending; "6001" is the default. */
    public static void setStatusForTests(String resultStatus) {
        status = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    /** The app calls it on a worker thread; answers resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户取消" : "") + "};result={"
                + ("9000".equals(status) ? orderInfo : "") + "}";
    }
}
