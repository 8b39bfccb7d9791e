/*
 * Keeps cookies in memory per host, keyed by cookie name, and mirrors each host's set into
 * SharedPreferences as newline-separated cookie strings. The constructor reloads those strings and
 * drops expired or unparsable ones. OkHttp calls saveFromResponse with received cookies and
 * loadForRequest before sending. Building one needs OkHttpUtils.init to have run, because the
 * preferences come from its context.
 */
package com.tools.httputils.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tools.httputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 按主机保存 cookie，写入 SharedPreferences，重启后仍在
 */
public class PersistentCookieStore implements CookieJar {
    private static final String COOKIE_PREFS = "okhttp_cookie";
    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore() {
        prefs = OkHttpUtils.getContext().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The stored host key is turned back into a URL so Cookie.parse has one to check
            // against; a key that doesn't parse yields an empty map for that host.
            HttpUrl url = HttpUrl.parse("http://" + entry.getKey());
            Map<String, Cookie> hostCookies = new HashMap<>();
            for (String line : String.valueOf(entry.getValue()).split("\n")) {
                Cookie cookie = url == null ? null : Cookie.parse(url, line);
                // Expired entries are dropped on load, and a later line with the same name
                // overwrites an earlier one.
                if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                    hostCookies.put(cookie.name(), cookie);
                }
            }
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // Keyed by exact host and then by name, so two cookies with the same name but different
        // paths replace each other.
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : list) {
            hostCookies.put(cookie.name(), cookie);
        }
        List<String> lines = new ArrayList<>();
        for (Cookie cookie : hostCookies.values()) {
            lines.add(cookie.toString());
        }
        // The host's whole current set is rewritten each time, including cookies that have already
        // expired; apply writes in the background.
        prefs.edit().putString(url.host(), TextUtils.join("\n", lines)).apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies != null) {
            for (Cookie cookie : hostCookies.values()) {
                // Only cookies saved under exactly this host are considered, and expiry plus
                // domain, path and secure matching are checked on every request.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    list.add(cookie);
                }
            }
        }
        return list;
    }
}
