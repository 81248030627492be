package app.analysis;

/**
 * Traffic recording is a no-op; the counter and list are never touched here.
 */
public class EventTracker {
	static EventTracker instance = new EventTracker();

	public static EventTracker getInstance() {
		return instance;
	}

	private static ValueList<String> values = new ValueList<String>();

	private int count = 0;

	public void recordTraffic(long upload, long download) {
	}
}
