package app.analysis;

import java.util.Map;

public interface AnalyzeService {

    @axr
    @ayb(a = "https://api.example/checker/v1/analyze")
    retrofit2.b<VerifyResponse> requestAnalysis(@ayg(a = "vs") int vs, @axq Map<String, Object> params);
}
