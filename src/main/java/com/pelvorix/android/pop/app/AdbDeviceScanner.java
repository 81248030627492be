/*
 * Finds hosts advertised over Zeroconf and probes each one for an ADB endpoint, saving the
 * reachable ones as network paths. start registers this scanner as a device listener and triggers
 * a browse. Each newly found host other than this device is recorded once and handed to a
 * three-thread pool, where AdbConnectTask tests it. stop removes the listener, clears the list and
 * shuts down the pool, and it stops Zeroconf unless the shared setting keeps it alive.
 */
package com.pelvorix.android.pop.app;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.impl.adb.AdbInstallHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdbDeviceScanner implements ZeroconfDeviceManager.DeviceListener {
	private final static String TAG = "f";
	private static AdbDeviceScanner instance = null;
	private ExecutorService executor;	
	/**
	 * Hosts already queued for probing. contains relies on DeviceInfo.equals, which compares only
	 * the IPv4 host address.
	 */
	private ArrayList<ZeroconfDeviceManager.DeviceInfo> discoveredHosts = new ArrayList<ZeroconfDeviceManager.DeviceInfo>();
	private boolean running = false;
	
	public static AdbDeviceScanner getInstance() {
		if (instance == null) {
			instance = new AdbDeviceScanner();
		}
		return instance;
	}

	private AdbDeviceScanner() {
		
	}
	
	public synchronized void start() {
		if (running) {
			return;
		}
		// Each start creates a fresh pool, because stop's shutdownNow leaves the old one unable to
		// accept tasks.
		executor = Executors.newFixedThreadPool(3);
		discoveredHosts.clear();
		running = true;
		if (!StringUtils.keepZeroconfAlive()) {
			ZeroconfDeviceManager.getInstance().restart();			
		}
		// The listener is added before browsing so that results from this browse reach
		// onDeviceFound.
		ZeroconfDeviceManager.getInstance().addListener(this);
		ZeroconfDeviceManager.getInstance().browseServices();
	}
	
	public synchronized void stop() {
		if (running) {
			ZeroconfDeviceManager.getInstance().removeListener(this);
			discoveredHosts.clear();
			if (executor != null) {
				executor.shutdownNow();
			}
			running = false;
			if (!StringUtils.keepZeroconfAlive()) {			
				ZeroconfDeviceManager.getInstance().stopZeroconf();
			}
		}
	}
	
	@Override
	public void onDeviceFound(ZeroconfDeviceManager.DeviceInfo deviceInfo) {
		
		if (running && !discoveredHosts.contains(deviceInfo)) {
			if (AddressUtils.getLocalIpAddress() != null && AddressUtils.getLocalIpAddress().equals(deviceInfo.address.getHostAddress()))
				return;
			discoveredHosts.add(deviceInfo);
			executor.execute(new AdbConnectTask(deviceInfo));
		}
	}
	
	@Override
	public void onDeviceLost(ZeroconfDeviceManager.DeviceInfo deviceInfo) {
		if (running) {
			// Dropping a lost host lets a later rediscovery probe it again.
			discoveredHosts.remove(deviceInfo);
		}
	}
	
	public class AdbConnectTask implements java.lang.Runnable {
		private ZeroconfDeviceManager.DeviceInfo device = null;
		
		public AdbConnectTask(ZeroconfDeviceManager.DeviceInfo info) {
			device = info;
		}
		
		@Override
		public void run() {
			if (AdbInstallHelper.canConnect(device.address.getHostAddress(), 5555)) {
				String path = "adb://" + device.address.getHostAddress() + "/";
				AppSettings.getInstance().addNetworkPath(path, device.name, false);
			}
		}
	}
}
