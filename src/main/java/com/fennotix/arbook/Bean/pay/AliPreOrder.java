/*
 * Immutable holder for the fourteen string fields of an Alipay pre-order, all set in one
 * constructor and read back unchanged through getters. No value is checked, parsed or formatted
 * here.
 */
package com.fennotix.arbook.Bean.pay;

/**
 * 支付宝预订单
 */
public class AliPreOrder {
    private String service;
    private String partner;
    private String _input_charset;
    private String sign_type;
    private String sign;
    private String notify_url;
    private String app_id;
    private String out_trade_no;
    private String subject;
    private String payment_type;
    private String seller_id;
    private String total_fee;
    private String body;
    private String it_b_pay;

    /**
     * All fourteen arguments are positional Strings, so swapping two of them still compiles: keep
     * the order service, partner, charset, sign type, sign, notify url, app id, trade number,
     * subject, payment type, seller id, total fee, body, it_b_pay.
     */
    public AliPreOrder(String service, String partner, String _input_charset, String sign_type, String sign, String notify_url, String app_id, String out_trade_no, String subject, String payment_type, String seller_id, String total_fee, String body, String it_b_pay) {
        this.service = service;
        this.partner = partner;
        this._input_charset = _input_charset;
        this.sign_type = sign_type;
        this.sign = sign;
        this.notify_url = notify_url;
        this.app_id = app_id;
        this.out_trade_no = out_trade_no;
        this.subject = subject;
        this.payment_type = payment_type;
        this.seller_id = seller_id;
        this.total_fee = total_fee;
        this.body = body;
        this.it_b_pay = it_b_pay;
    }

    public String getService() {
        return service;
    }

    public String getPartner() {
        return partner;
    }

    public String get_input_charset() {
        return _input_charset;
    }

    public String getSign_type() {
        return sign_type;
    }

    public String getSign() {
        return sign;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getSeller_id() {
        return seller_id;
    }

    /**
     * Returned as the exact string given; no number parsing or rounding happens here.
     */
    public String getTotal_fee() {
        return total_fee;
    }

    public String getBody() {
        return body;
    }

    public String getIt_b_pay() {
        return it_b_pay;
    }
}
