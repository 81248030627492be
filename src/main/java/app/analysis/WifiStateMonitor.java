/*
 * Listens for system Wi-Fi state broadcasts and turns them into mode codes for a WifiModeListener.
 * It can also switch Wi-Fi on or off and report the requested mode itself. register must come
 * before any broadcasts can arrive, and unregister must use the same context.
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public class WifiStateMonitor {

	private Context context;
	private final WifiManager wifiManager;

	private final IntentFilter filter;

	private WifiModeListener listener = null;

	/**
	 * WiFi模式监听器
	 */
	public interface WifiModeListener {
		public void onModeChanged(int mode);
	}

	public WifiStateMonitor(Context context, WifiModeListener listener) {
		this.context = context;
		this.listener = listener;

		// Fetched from the given context directly, not from its application context as
		// WifiApController does.
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Supplicant and network state actions are subscribed as well, but onReceive acts only on
		// WIFI_STATE_CHANGED_ACTION, so broadcasts for the other two are ignored.
		filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		filter.addAction("android.net.wifi.STATE_CHANGE");
	}

	public void register() {
		context.registerReceiver(wifiStateReceiver, filter);
	}

	public void unregister() {
		context.unregisterReceiver(wifiStateReceiver);
	}

	private final BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				handleWifiState(state);
			}
		}
	};

	/**
	 * When the request succeeds, reports 1 for enabling or 4 for disabling; 4 is the same code
	 * handleWifiState sends for the disabling state. Exceptions from WifiManager are printed and
	 * swallowed.
	 */
	public boolean setWifiEnabled(boolean enabled) {
		try {
			boolean succ = wifiManager.setWifiEnabled(enabled);
			if (succ) {
				if (enabled) {
					listener.onModeChanged(1);
				} else {
					listener.onModeChanged(4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Maps the system Wi-Fi state to this monitor's mode codes
	private void handleWifiState(int state) {
		// For example, WIFI_STATE_ENABLED gives 3 and WIFI_STATE_ENABLING gives 2. Any other
		// value, including the WIFI_STATE_UNKNOWN default used by onReceive, gives 6.
		switch (state) {
		case WifiManager.WIFI_STATE_DISABLED:
			listener.onModeChanged(5);
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			listener.onModeChanged(4);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			listener.onModeChanged(3);
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			listener.onModeChanged(2);
			break;
		default:
			listener.onModeChanged(6);
		}
	}

}
