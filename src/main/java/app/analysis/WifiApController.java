/*
 * Starts and stops the Wi-Fi hotspot through WifiHelper and passes hotspot state broadcasts on to
 * an ApStateListener. If Wi-Fi is on or turning on, startHotspot switches it off and records that
 * in the wifi_setting preferences. stopHotspot switches Wi-Fi back on only when that record is
 * present, then clears it. register must be called before state broadcasts arrive, and unregister
 * must then be called on the same context.
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.pelvorix.android.util.WifiHelper;

public class WifiApController {

	/**
	 * 热点状态发生变化监听器
	 */
	public interface ApStateListener {
		/**
		 * 热点状态发生变化
		 * 
		 * @param state
		 *            状态
		 */
		public void onApStateChanged(int state);
	}

	private final Context context;

	private WifiManager wifiManager;
	private ApStateListener listener;
	private SharedPreferences prefs;
	private IntentFilter filter;

	public WifiApController(Context context, ApStateListener listener) {
		this.context = context;
		this.listener = listener;
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		prefs = context.getSharedPreferences("wifi_setting", Context.MODE_PRIVATE);
		filter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
	}

	public void register() {
		context.registerReceiver(apStateReceiver, filter);
	}

	public void unregister() {
		context.unregisterReceiver(apStateReceiver);
	}

	private final BroadcastReceiver apStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
				// The state is passed on unchanged, including the fallback 14 when the extra is
				// missing.
				int state = intent
						.getIntExtra("wifi_state",
								14);
				listener.onApStateChanged(state);
			}
		}
	};

	public boolean startHotspot(WifiConfiguration apConfig) {
		int wifiState = wifiManager.getWifiState();
		boolean wifiEnabled = (WifiManager.WIFI_STATE_ENABLED == wifiState) || (WifiManager.WIFI_STATE_ENABLING == wifiState);

		// Wi-Fi is switched off before the hotspot starts, and the saved value 1 is what later
		// lets stopHotspot turn it back on.
		if (wifiEnabled) {
			wifiManager.setWifiEnabled(false);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wifi_saved_state", 1);
			editor.apply();
		}

		// Reports 12 as soon as the WifiHelper call succeeds, without waiting for the system
		// broadcast.
		if (WifiHelper.setWifiApEnabled(apConfig, true)) {
			// 12: hotspot enabling
			listener.onApStateChanged(12);
		}
		return false;
	}

	public void stopHotspot() {
		WifiHelper.disableWifiAp();

		// Reads -1 when nothing was ever saved; writing 0 afterwards means a second stopHotspot
		// leaves Wi-Fi alone.
		if (prefs.getInt("wifi_saved_state", -1) == 1) {
			wifiManager.setWifiEnabled(true);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("wifi_saved_state", 0);
			editor.apply();
		}
	}

	public WifiConfiguration getHotspotConfig() {
		return WifiHelper.getWifiApConfig();
	}

}
