/*
 * Sends a purchase's signature and JSON to AnalyzeService and reduces the outcome to one of three
 * codes for the callback: 1 when the body's code is 200, 3 when it equals INVALID (1014), and 2
 * for any other code, an HTTP error or a network failure. The nonce is the current time in
 * milliseconds.
 */
package app.analysis;

import com.pelvorix.android.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class LicenseVerifier {

    public interface VerifyCallback {
        void onResult(int verifyResult);
    }

    public static void verifyLicense(String signature, String originalJson, boolean checkDuplication,
                                     final VerifyCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("signature", signature);
        params.put("originalJson", originalJson);
        params.put("nonce", String.valueOf(System.currentTimeMillis()));
        params.put("checkDuplication", String.valueOf(checkDuplication));

        // enqueue returns at once; the result arrives later through this callback.
        ApiClient.getService(AnalyzeService.class).requestAnalysis(1, params).enqueue(new retrofit2.Callback<VerifyResponse>() {
            final int INVALID = 1014;

            @Override
            public void onResponse(retrofit2.Call<VerifyResponse> call, retrofit2.Response<VerifyResponse> response) {
                if (response.isSuccessful()) {
                    VerifyResponse result = response.body();
                    // A successful response with no body keeps code 0 and so reports 2.
                    int code = 0;
                    if (result != null) {
                        code = result.code;
                    }
                    if (code == 200) {
                        callback.onResult(1);
                    } else if (code == INVALID) {
                        callback.onResult(3);
                    } else {
                        callback.onResult(2);
                    }
                } else {
                    callback.onResult(2);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<VerifyResponse> call, Throwable t) {
                callback.onResult(2);
            }
        });
    }
}
