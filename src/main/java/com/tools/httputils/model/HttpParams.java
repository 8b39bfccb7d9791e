/*
 * An insertion-ordered form field map; put(HttpParams) copies another set in, replacing values for
 * any keys both share.
 */
package com.tools.httputils.model;

import java.util.LinkedHashMap;

/**
 * 表单参数
 */
public class HttpParams {
    public LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        paramsMap.put(key, value);
    }

    public void put(HttpParams params) {
        paramsMap.putAll(params.paramsMap);
    }
}
