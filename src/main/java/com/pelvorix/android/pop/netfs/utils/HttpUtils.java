/*
 * Static helpers for HTTP calls made with the Apache client: turning a response body into text,
 * putting name/value pairs into a GET query or a POST form, and reading an int out of a parsed
 * JSON map.
 */
package com.pelvorix.android.pop.netfs.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reading Apache HTTP responses.
 */
public class HttpUtils {

    /**
     * The response body as text, in the charset the response names or else UTF-8; "" when there
     * is no body, null when it can't be read.
     */
    public static String readResponse(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return "";
        }
        try {
            // EntityUtils takes the charset from the entity's Content-Type and falls back to
            // UTF-8; it reads the body's stream to its end.
            return EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            // null marks a failed read, unlike "" for a response without a body.
            return null;
        }
    }

    /**
     * Appends the name/value pairs (names at even, values at odd places) to url as a query:
     * "?a=1&b=2", or "&a=1..." when url already has one. Values are URL-encoded when encode is set.
     */
    public static String buildGetUrl(String url, Object[] properties, boolean encode) {
        StringBuilder sb = new StringBuilder(url);
        // Example: url "/list" with {"dir", "/a b", "n", 5} and encode set gives
        // "/list?dir=%2Fa+b&n=5".
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        // An odd last element, a name with no value, is left out.
        for (int i = 0; i + 1 < properties.length; i += 2) {
            String value = String.valueOf(properties[i + 1]);
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform supports UTF-8, so this branch does not run in practice.
                    throw new IllegalStateException(e);
                }
            }
            // Names are appended as given and are never encoded.
            sb.append(separator).append(properties[i]).append('=').append(value);
            separator = '&';
        }
        return sb.toString();
    }

    /**
     * Sets the name/value pairs (names at even, values at odd places) as the post's form body.
     */
    public static void setParameters(HttpPost post, Object[] properties) throws UnsupportedEncodingException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i + 1 < properties.length; i += 2) {
            params.add(new BasicNameValuePair(String.valueOf(properties[i]), String.valueOf(properties[i + 1])));
        }
        // UrlEncodedFormEntity encodes names and values itself, in UTF-8.
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    }

    /**
     * The number under key (a JSON number or numeric text); 0 when it is missing.
     */
    public static int getInt(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Numeric text is trimmed first, so " 12 " gives 12; text that is not a whole number
        // throws NumberFormatException, and a Number such as 3.9 is cut to 3.
        return value == null ? 0 : Integer.parseInt(value.toString().trim());
    }
}
