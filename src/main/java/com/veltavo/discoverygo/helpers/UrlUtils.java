/*
 * Splits a URL's query string into decoded key-value pairs.
 */
package com.veltavo.discoverygo.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL helpers.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * The decoded query parameters of a URL (the part after '?', up to any '#').
     */
    public static Map<String, String> parseQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        String query = url.substring(start + 1, end < 0 ? url.length() : end);
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            // Pairs without '=' or with an empty key are skipped, and a repeated key keeps its
            // last value. Example: "?a=1&b=x%20y#top" gives a=1 and b="x y".
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }
}
