/*
 * Immutable pair of a trade state and its description, kept exactly as given to the constructor,
 * with no checking or parsing of either value.
 */
package com.fennotix.arbook.Bean.pay;

/**
 * 支付结果查询
 */
public class PayResultBean {
    private String trade_state;
    private String trade_state_desc;

    public PayResultBean(String trade_state, String trade_state_desc) {
        this.trade_state = trade_state;
        this.trade_state_desc = trade_state_desc;
    }

    public String getTrade_state() {
        return trade_state;
    }

    public String getTrade_state_desc() {
        return trade_state_desc;
    }
}
