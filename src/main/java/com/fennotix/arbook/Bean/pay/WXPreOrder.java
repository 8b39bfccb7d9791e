/*
 * Immutable holder for twelve WeChat Pay pre-order strings, all set by one constructor and never
 * changed afterwards. The getters hand back the stored values without checking or conversion.
 */
package com.fennotix.arbook.Bean.pay;

/**
 * 微信支付预订单
 */
public class WXPreOrder {
    private String return_code;
    private String return_msg;
    private String appid;
    private String mch_id;
    private String partnerId;
    private String nonce_str;
    private String sign;
    private String result_code;
    private String prepay_id;
    private String trade_type;
    private String out_trade_no;
    private String timestamp;

    /**
     * Twelve positional String arguments: keep the call order in step with the field order shown
     * above, because swapping two of them still compiles and silently stores each value in the
     * wrong field.
     */
    public WXPreOrder(String return_code, String return_msg, String appid, String mch_id, String partnerId, String nonce_str, String sign, String result_code, String prepay_id, String trade_type, String out_trade_no, String timestamp) {
        this.return_code = return_code;
        this.return_msg = return_msg;
        this.appid = appid;
        this.mch_id = mch_id;
        this.partnerId = partnerId;
        this.nonce_str = nonce_str;
        this.sign = sign;
        this.result_code = result_code;
        this.prepay_id = prepay_id;
        this.trade_type = trade_type;
        this.out_trade_no = out_trade_no;
        this.timestamp = timestamp;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getSign() {
        return sign;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getTimeStamp() {
        return timestamp;
    }
}
