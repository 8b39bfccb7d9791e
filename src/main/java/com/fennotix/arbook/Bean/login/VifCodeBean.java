/*
 * Immutable pair of a verification code and its id, both set once in the constructor.
 */
package com.fennotix.arbook.Bean.login;

/**
 * 验证码
 */
public class VifCodeBean {
    private String id;
    private String code;

    public VifCodeBean(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
