/*
 * A singleton reporter whose record, flush and reset methods do nothing with their arguments.
 * report passes its arguments straight to recordEvent.
 */
package app.analysis;

public class UsageReporter {

    private static UsageReporter instance = new UsageReporter();

    public static UsageReporter getInstance() {
        return instance;
    }


    public void recordCounter(final String event, final String tag, final boolean total) {
    }

    public void flush(){

    }

    public void recordEvent(final String event, final String tag, final boolean total) {
    }

    public void reset(){

    }


    public void report(final String event, final String tag, final boolean total) {
        recordEvent(event, tag, total);
    }
}
