/*
 * Retrofit declaration of one form-encoded POST that sends a parameter map plus the vs query value
 * and returns a VerifyResponse.
 */
package app.analysis;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AnalyzeService {

    @FormUrlEncoded
    @POST("https://api.example/checker/v1/analyze")
    Call<VerifyResponse> requestAnalysis(@Query("vs") int vs, @FieldMap Map<String, Object> params);
}
