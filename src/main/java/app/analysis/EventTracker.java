/*
 * A singleton tracker whose recordTraffic does nothing with its arguments. Its static helpers send
 * consent-screen views and clicks to EventReporter as consent_screen and consent_click values.
 */
package app.analysis;

public class EventTracker {
	static EventTracker instance = new EventTracker();

	public static EventTracker getInstance() {
		return instance;
	}

	private static java.util.List<String> values = new java.util.ArrayList<String>();

	private int count = 0;

	public void recordTraffic(long upload, long download) {
	}

	/**
	 * Consent-screen view and click events, sent through EventReporter.
	 */
	public static void trackScreen(android.content.Context context, String screen) {
		com.pelvorix.android.statistics.EventReporter.getInstance().logEventValue("consent_screen", screen);
	}

	/**
	 * The value joins screen and button with an underscore, so screen intro and button accept give
	 * intro_accept; the context argument goes unused, as it does in trackScreen.
	 */
	public static void trackClick(android.content.Context context, String screen, String button) {
		com.pelvorix.android.statistics.EventReporter.getInstance().logEventValue("consent_click", screen + "_" + button);
	}
}
