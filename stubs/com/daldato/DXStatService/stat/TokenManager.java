// Stand-in for TokenManager of the DXStatService statistics SDK, which no public repository
// serves: it gives the device token that requests carry, the Base64 of the MD5 of the device id.
package com.daldato.DXStatService.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.UUID;

public class TokenManager {

    private static String token;

    /** The device token; the same on every call for one install. */
    public static synchronized String getToken(Context context) {
        if (token == null) {
            token = digest(getDeviceId(context));
        }
        return token;
    }

    /** ANDROID_ID, or an id made once and kept when the system has none. */
    private static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // no settings provider
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("dxstat_token", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    private static String digest(String id) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (Exception e) {
            return id;
        }
    }
}
