package app.analysis;

public class VerifyResponse {
    @amb(a = "code")
    int code;
}
