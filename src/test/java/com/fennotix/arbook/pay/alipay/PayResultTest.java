/*
 * Checks that PayResult splits an Alipay result string of key={value} pairs, returning
 * resultStatus and result apart from memo, and turning empty result braces into an empty string.
 */
package com.fennotix.arbook.pay.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {
    @Test
    public void readsStatusAndResultApartFromMemo() {
        PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={out_trade_no=\"A1\"&success=\"true\"}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("out_trade_no=\"A1\"&success=\"true\"", r.getResult());
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
    }
}
