/*
 * A lazily created singleton that, on first use, registers a WifiApController on the application
 * context with itself as the listener. It keeps only whether the last reported state was 13.
 * isApEnabled is false until a state arrives, and the receiver stays registered for the life of
 * the process.
 */
package app.analysis;

import com.pelvorix.android.pop.FexApplication;

public class WifiApMonitor implements WifiApController.ApStateListener {

	private boolean apEnabled;

	private static class Holder {
		private static final WifiApMonitor INSTANCE = new WifiApMonitor();
	}

	public static WifiApMonitor getInstance(){
		return Holder.INSTANCE;
	}

	private WifiApMonitor() {
		FexApplication application = FexApplication.getInstance();
		WifiApController wifiApController = new WifiApController(application,this);
		wifiApController.register();
	}

	public static boolean isApEnabled() {
		return getInstance().apEnabled;
	}

	@Override
	public void onApStateChanged(int state) {
		// 13: hotspot enabled
		apEnabled = (13 == state);
	}
}
