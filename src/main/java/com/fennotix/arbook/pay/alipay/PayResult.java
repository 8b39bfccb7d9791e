/*
 * Splits an Alipay result string into its resultStatus and result values; memo is not extracted,
 * and a value stays null when the input is null or its key is missing.
 */
package com.fennotix.arbook.pay.alipay;

/**
 * 支付宝返回的结果串：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult != null) {
            resultStatus = getValue(rawResult, "resultStatus");
            result = getValue(rawResult, "result");
        }
    }

    // 取 key={ 之后到下一个 "};"（最后一项到最后的 "}"）为止的值
    private static String getValue(String raw, String key) {
        int start = raw.indexOf(key + "={");
        if (start < 0) {
            return null;
        }
        // Skips the key and its "={". For "result={ok}" with no "};" after it, the value runs to
        // the last '}' and gives "ok". If no '}' follows, Math.max keeps the end at start, which
        // gives an empty string.
        start += key.length() + 2;
        int end = raw.indexOf("};", start);
        return raw.substring(start, end < 0 ? Math.max(start, raw.lastIndexOf('}')) : end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
