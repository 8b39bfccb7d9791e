/*
 * An insertion-ordered header map; put(HttpHeaders) copies another set in, replacing values for
 * any keys both share.
 */
package com.tools.httputils.model;

import java.util.LinkedHashMap;

/**
 * 请求头
 */
public class HttpHeaders {
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }

    public void put(HttpHeaders headers) {
        headersMap.putAll(headers.headersMap);
    }
}
