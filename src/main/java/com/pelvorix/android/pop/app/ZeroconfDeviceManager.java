/*
 * Runs one Zeroconf instance that advertises this device and browses for peers, turning found and
 * removed services into DeviceInfo events for registered listeners. The singleton's constructor
 * subscribes to connectivity broadcasts. On a disconnect these stop Zeroconf and close the FTP
 * server socket. On a Wi-Fi connection with an SSID and a local IP, they restart Zeroconf when the
 * keep-alive setting is on and start the FTP server if one exists. A single lock serialises every
 * start, stop and browse on the shared zeroconfService field.
 */
package com.pelvorix.android.pop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvorix.android.ftp.FtpServer;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.zeroconf.ZeroconfListener;
import com.pelvorix.android.pop.zeroconf.ZeroconfManager;
import com.pelvorix.android.pop.zeroconf.ZeroconfService;
import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.StringUtils;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Map;

public class ZeroconfDeviceManager implements ZeroconfListener {
	public static interface DeviceListener {
		public void onDeviceFound(DeviceInfo device);

		public void onDeviceLost(DeviceInfo device);
	}

	public static class DeviceInfo {
		public String name;
		public Inet4Address address;
		private Map<String, byte[]> txtRecords;

		@Override
		public boolean equals(Object object) {
			if (object == null || !(object instanceof DeviceInfo))
				return false;
			if (!address.getHostAddress().equals(((DeviceInfo) object).address.getHostAddress()))
				return false;
			return true;
		}
	}

	private final static String TAG = "g";
	private com.pelvorix.android.pop.zeroconf.ZeroconfManager zeroconfService = null;

	private static ZeroconfDeviceManager instance = null;
	/**
	 * Guards zeroconfService and orders the background close and start threads against callers.
	 */
	private Object lock = new Object();
	private ArrayList<DeviceListener> listeners = new ArrayList<DeviceListener>();
	public static String serviceName = "ESDevice";
	public static int port = 42136;

	public static ZeroconfDeviceManager getInstance() {
		if (instance == null)
			instance = new ZeroconfDeviceManager();
		return instance;
	}

	public static void initIfWifi() {
		// Creates the singleton, and with it the connectivity receiver, only when Wi-Fi is
		// connected; otherwise nothing happens.
		boolean isWifi;
		isWifi = FexApplication.getInstance().isWifiConnected();
		if (isWifi) {
			getInstance();
		}
	}

	private ZeroconfDeviceManager() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Creating the singleton is what starts listening for connectivity changes.
		FexApplication.getInstance().registerReceiver(networkReceiver, filter);
	}

	public void addListener(DeviceListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DeviceListener listener) {
		listeners.remove(listener);
	}

	public void restart() {
		// Stop and start happen under one lock hold, so browseServices cannot see a half-replaced
		// service; the old instance is closed later on its own thread.
		synchronized (lock) {
			if (zeroconfService != null) {
				stopZeroconfAsync();
				zeroconfService = null;
			}
			startZeroconf();
		}
	}

	public void stopZeroconf() {
		stopZeroconfAsync();
	}

	private void startZeroconf() {
		try {
			zeroconfService = new com.pelvorix.android.pop.zeroconf.ZeroconfManager(FexApplication.getInstance(), 2);
			zeroconfService.registerService(ZeroconfManager.SERVICE_TYPE, serviceName, port);
			zeroconfService.setListener(this);
		} catch (Exception e) {
			// A failure after construction closes the partial instance and leaves the field null,
			// so browseServices does nothing until a later start succeeds.
			if (zeroconfService != null) {
				zeroconfService.close();
				zeroconfService = null;
			}
			e.printStackTrace();
		}
	}

	private void restartZeroconf() {
		synchronized (lock) {
			if (zeroconfService != null) {
				stopZeroconfAsync();
				zeroconfService = null;
			}
		}

		// The start runs on a new thread. If another path has already set a service by the time
		// this thread takes the lock, that service is left in place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (zeroconfService != null) {
						return;
					}
					startZeroconf();
				}
			}
		}).start();
	}

	private void stopZeroconfAsync() {
		synchronized (lock) {
			if (zeroconfService == null) {
				return;
			}
			// The field is cleared at once so that new starts can proceed, while the detached
			// instance is closed on a separate thread that waits for the lock.
			final com.pelvorix.android.pop.zeroconf.ZeroconfManager manager = zeroconfService;
			zeroconfService = null;

			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						if (manager != null)
							manager.close();
					}
				}
			}).start();
		}
	}

	public void browseServices() {
		synchronized (lock) {
			// Does nothing when Zeroconf is not running.
			if (zeroconfService != null) {
				ArrayList<String> types = new ArrayList<String>();
				types.add(ZeroconfManager.SERVICE_TYPE);
				zeroconfService.browse(types, 0);
			}
		}
	}

	@Override
	public void onServiceAdded(ZeroconfService service) {
		DeviceInfo device = toDeviceInfo(service);
		// Each listener receives the same DeviceInfo instance.
		for (DeviceListener listener : listeners) {
			listener.onDeviceFound(device);
		}
	}

	@Override
	public void onServiceRemoved(ZeroconfService service) {
		DeviceInfo device = toDeviceInfo(service);
		for (DeviceListener listener : listeners) {
			listener.onDeviceLost(device);
		}
	}

	private DeviceInfo toDeviceInfo(ZeroconfService service) {
		DeviceInfo device = new DeviceInfo();
		device.address = service.address;
		device.txtRecords = service.getTxtRecords();
		// The device name is the service name before its first dash; a name with no dash is
		// used whole.
		int pos = service.name.indexOf("-");
		// For example, ESDevice-phone gives ESDevice, and NAS gives NAS.
		device.name = pos >= 0 ? service.name.substring(0, pos) : service.name;
		return device;
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info == null)
				return;
			if (noConnectivity || info.getState() == NetworkInfo.State.DISCONNECTED) {
				stopZeroconfAsync();
				if (FtpServer.getCurrent() != null) {
					FtpServer.getCurrent().closeServerSocket();
				}
			} else {
				// A connected network that is not Wi-Fi changes nothing.
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					WifiManager manager = null;
					WifiInfo wifiInfo = null;
					try {
						manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						wifiInfo = manager.getConnectionInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If the Wi-Fi state cannot be read, it is handled the same way as a
					// disconnect.
					if (manager == null || wifiInfo == null) {
						stopZeroconfAsync();
						if (FtpServer.getCurrent() != null) {
							FtpServer.getCurrent().closeServerSocket();
						}
						return;
					}

					if (wifiInfo.getSSID() != null && AddressUtils.getLocalIpAddress() != null) {
						if (StringUtils.keepZeroconfAlive()) {
							restartZeroconf();
						}

						if (FtpServer.getCurrent() != null) {
							FtpServer.getCurrent().startServer(FexApplication.getInstance());
						}
					}
				}
			}
		}
	};
}
