/*
 * Records a counter with event wlan and tag smb_open through UsageReporter.
 */
package app.analysis;

public class SmbReporter {

    public static void reportSmbOpen() {
        UsageReporter reporter = UsageReporter.getInstance();
        reporter.recordCounter("wlan", "smb_open", true);
    }

}
