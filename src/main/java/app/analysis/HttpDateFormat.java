package app.analysis;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in the HTTP header form (RFC 1123), e.g. "Sun, 06 Nov 1994 08:49:37 GMT".
 */
public final class HttpDateFormat {

    private HttpDateFormat() {
    }

    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
