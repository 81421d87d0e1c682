/*
 * Joins the entries with & as key=value pairs, encoding each part with URLEncoder, so a space
 * becomes +.
 */
package cn.evledex.net.http.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters in the order they are put, written as a URL-encoded (UTF-8) query string.
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // Putting a key again replaces its value and keeps the key's first position.
        params.put(key, value);
    }

    public String toQueryString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                // A null value still writes the key with nothing after =, so a=1 and b=null give
                // a=1&b=.
                if (entry.getValue() != null) {
                    query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is rethrown unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
