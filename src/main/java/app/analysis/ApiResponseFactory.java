/*
 * Supplies the Retrofit converter that turns server JSON into response objects through Gson.
 */
package app.analysis;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The converter for server replies: JSON read into the response classes by gson, so that their
 * SerializedName annotations name the fields.
 */
public class ApiResponseFactory {

    public static Converter.Factory create() {
        // Each call returns a new factory with a default Gson, so no Gson settings are shared
        // between callers.
        return GsonConverterFactory.create();
    }
}
