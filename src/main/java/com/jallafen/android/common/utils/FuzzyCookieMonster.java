package com.jallafen.android.common.utils;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

/**
 * The cookie store of the app's HTTP connections: the API's session cookies are kept for the
 * process and sent back on every request. An empty domain accepts cookies from every host.
 */
public class FuzzyCookieMonster {
    private static String sDomain = "";

    public static void initialize(Context context) {
        CookieHandler.setDefault(new CookieManager(null, new CookiePolicy() {
            @Override
            public boolean shouldAccept(URI uri, HttpCookie cookie) {
                return sDomain.length() == 0 || HttpCookie.domainMatches(sDomain, uri.getHost());
            }
        }));
    }

    public static void setDomain(String domain) {
        sDomain = domain;
    }
}
