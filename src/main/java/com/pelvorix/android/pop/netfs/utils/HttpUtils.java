package com.pelvorix.android.pop.netfs.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Reading Apache HTTP responses.
 */
public class HttpUtils {

    /**
     * The response body as text, in the charset the response names or else UTF-8; "" when there
     * is no body.
     */
    public static String readResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return "";
        }
        return EntityUtils.toString(entity, "UTF-8");
    }
}
