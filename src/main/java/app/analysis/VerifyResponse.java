/*
 * Gson-mapped response body whose code LicenseVerifier compares with 200 and 1014; it stays 0 when
 * the field is missing.
 */
package app.analysis;

import com.google.gson.annotations.SerializedName;

public class VerifyResponse {
    @SerializedName("code")
    int code;
}
