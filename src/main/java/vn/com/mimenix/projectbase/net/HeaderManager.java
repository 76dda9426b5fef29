/*
 * Holds one cookie in a static string: saveHeaders takes it from a response's Set-Cookie header
 * and applyHeaders adds it to the headers of outgoing requests.
 */
package vn.com.mimenix.projectbase.net;

import android.text.TextUtils;

import java.util.Map;

/**
 * Keeps the server session: the cookie set by a response is sent back with every later request.
 */
public class HeaderManager {
    public static String cachedHeader = "";
    private static HeaderManager instance;

    public static synchronized HeaderManager getInstance() {
        if (instance == null) {
            instance = new HeaderManager();
        }
        return instance;
    }

    public void saveHeaders(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && !TextUtils.isEmpty(header.getValue())) {
                // Only the part before the first ";" is kept, so "SID=abc; Path=/" stores
                // "SID=abc"; a later Set-Cookie replaces it.
                cachedHeader = header.getValue().split(";")[0];
            }
        }
    }

    public void applyHeaders(Map<String, String> headers) {
        // Until a cookie is saved no Cookie header is added.
        if (!TextUtils.isEmpty(cachedHeader)) {
            headers.put("Cookie", cachedHeader);
        }
    }
}
