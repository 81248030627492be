/*
 * Scans the local IPv4 /24 subnet for devices running the file-share server. run() takes the first
 * three octets of this device's address and submits probes for hosts 0 to 255 to a thread pool in
 * batches of 64. After each batch it polls until every probe in the batch has counted itself in
 * finishedCount under the lock. Each probe sends GET /hostname with this device's name as the
 * body. It accepts the peer only on a 200 OK status that includes the expected Server header, and
 * reads the peer's name from the first body line. Found hosts other than this device go to the
 * listener, and stopScan ends the scan through a flag and by shutting the pool down.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;

import app.analysis.DeviceInfo;
import app.analysis.FileShareServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LanScanner implements Runnable {

	private byte[] localAddress;
	private Context appContext;
	/**
	 * Guards finishedCount and the callback hand-off, so probes on several pool threads count and
	 * report one at a time.
	 */
	private Object lock = new Object();
	private long finishedCount;
	private static int batchSize = 64;
	/**
	 * Serves both as the number of host addresses scanned, 0 to 255, and as the 256 offset that
	 * turns a negative signed byte into its unsigned octet.
	 */
	private static int hostCount = 256;

	public static interface ScanListener {
		void onHostFound(DeviceInfo deviceInfo);
	}

	private ScanListener callback = null;
	private ThreadPoolExecutor executor = null;
	private boolean stopped = false;

	public LanScanner(Context context, ScanListener cb) {
		localAddress = getLocalAddressBytes(context);
		appContext = context;
		callback = cb;
		executor = new ThreadPoolExecutor(5, 10, 30, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
	}

	/**
	 * One probe per candidate address, run on the pool; whether it finds a host or fails, it
	 * always ends by counting itself finished.
	 */
	private class HostProbe implements Runnable {
		String pingAddress;
		int idx;

		HostProbe(String address, int id) {
			pingAddress = address;
			idx = id;
		}

		public void run() {
			DataOutputStream ops = null;
			DataInputStream ips = null;
			Socket s = new Socket();
			String hostname = null;

			try {
				InetAddress addr = InetAddress.getByName(pingAddress);
				// Gives up after 2000 ms; an unreachable address throws here and lands in the
				// catch.
				s.connect(new InetSocketAddress(addr, FileShareServer.serverPort), 2000);
				if (!s.isConnected()) {
					throw new Exception("connect timeout!");
				}
				// Bounds each later read to 10 seconds, so a silent peer ends in a timeout
				// exception rather than holding a pool thread.
				s.setSoTimeout(10000);
				ips = new DataInputStream(s.getInputStream());
				ops = new DataOutputStream(s.getOutputStream());

				// The body is this device's name plus the CRLF written separately below, hence the
				// +2 in Content-Length.
				String url = "GET /hostname HTTP/1.1\r\nConnection: Keep-Alive\r\nAccept-Encoding: gzip\r\nUser-Agent: Dalvik\r\nHost: localhost\r\n"
						+ "Content-Length: " + (FileShareServer.deviceName.getBytes("utf-8").length + 2) + "\r\n\r\n";
				ops.write(url.getBytes("utf-8"));
				ops.write(FileShareServer.deviceName.getBytes("utf-8"));
				ops.write("\r\n".getBytes());
				String rsp = ips.readLine();
				if (rsp.indexOf("200 OK") == -1) {
					throw new Exception();
				}

				boolean isResponse = false;
				// Reads headers up to the blank line; the peer counts only if one of them equals
				// the exact Server line tested below.
				while (true) {
					rsp = ips.readLine();
					if (rsp.length() == 0) {
						break;
					}
					if (rsp.equals("Server: ES Name Response Server")) {
						isResponse = true;
					}
				}
				if (!isResponse) {
					throw new Exception();
				}

				// The first body line is taken as the peer's name.
				hostname = ips.readLine();
			} catch (Exception e) {
				// host unreachable or not a name response server
			} finally {
				if (ips != null) {
					try {
						ips.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (ops != null) {
					try {
						ops.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Counting happens in finally so failed probes count too; run() waits for
				// finishedCount to reach batchSize before starting the next batch.
				synchronized (lock) {
					if (hostname != null) {
						String localIp = getLocalIpAddress(appContext);
						// Skips this device's own address; after stopScan appContext is null,
						// getLocalIpAddress returns null and nothing is reported.
						if (localIp != null && !localIp.equals(pingAddress)) {
							DeviceInfo device = new DeviceInfo();
							device.ip = pingAddress;
							device.name = hostname;
							device.isAp = false;
							device.ssid = null;
							if (callback != null) {
								callback.onHostFound(device);
							}
						}
					}
					++finishedCount;
				}
			}
		}
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if (localAddress == null) {
			return;
		}

		try {
			int i = 0;
			int j = 0;

			// With 256 hosts and batches of 64 this makes four batches, so at most 64 probes are
			// queued at a time.
			for (i = 0; i < hostCount / batchSize; i++) {

				if (stopped)
					return;

				// Bytes are signed, so 192 is stored as -64, and 256 + (-64) gives back 192.
				int p1 = localAddress[0] >= 0 ? localAddress[0] : hostCount + localAddress[0];
				int p2 = localAddress[1] >= 0 ? localAddress[1] : hostCount + localAddress[1];
				int p3 = localAddress[2] >= 0 ? localAddress[2] : hostCount + localAddress[2];

				synchronized (lock) {
					finishedCount = 0;
					j = 0;
				}

				for (j = 0; j < batchSize; j++) {
					// Batch i=2, j=5 probes host 2*64+5 = 133; across all batches p4 covers 0 to
					// 255.
					int p4 = i * batchSize + j;
					String address = p1 + "." + p2 + "." + p3 + "." + p4;
					if (executor != null && !stopped) {
						executor.execute(new HostProbe(address, p4));
					}
				}

				// Polls every 500 ms; stopScan ends the wait through the stopped flag.
				while (!stopped) {
					synchronized (lock) {
						if (finishedCount == batchSize) {
							break;
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the four octets of the local IPv4 address with the first octet at index 0, or null.
	 * Wi-Fi's address is tried first; otherwise it uses the first non-loopback IPv4 address of an
	 * interface not named lo, rmnet, usb or ppp.
	 */
	@SuppressLint("NewApi")
	public static byte[] getLocalAddressBytes(Context context) {
		if (context == null) {
			return null;
		}

		int api = android.os.Build.VERSION.SDK_INT;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				int ipAddress = info.getIpAddress();
				// 0 means Wi-Fi reports no address, so fall through to the interface scan.
				if (ipAddress != 0) {
					byte[] addressBytes = { 0, 0, 0, 0 };
					// The int holds the first octet in its lowest byte: 0x0501A8C0 yields C0, A8,
					// 01, 05, that is 192.168.1.5.
					addressBytes[3] = (byte) (ipAddress >> 24);
					addressBytes[2] = (byte) (ipAddress >> 16);
					addressBytes[1] = (byte) (ipAddress >> 8);
					addressBytes[0] = (byte) (ipAddress >> 0);
					return addressBytes;
				}
			}
		}

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				String name = intf.getName().toUpperCase();
				if (name.equalsIgnoreCase("lo") || name.startsWith("RMNET") || name.startsWith("USB")
						|| name.startsWith("PPP")) {
					continue;
				}

				// The 6-byte hardware address and isUp checks apply only on Gingerbread and later.
				if (api >= android.os.Build.VERSION_CODES.GINGERBREAD) {
					byte[] hardwareAddress = intf.getHardwareAddress();
					if (hardwareAddress == null || hardwareAddress.length != 6) {
						// not physical interface
						continue;
					}
					if (!intf.isUp()) {
						// not up
						continue;
					}
				}

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !(inetAddress instanceof Inet6Address)) {
						return inetAddress.getAddress();
					}
				}
			}
		} catch (Exception ex) {
		}

		return null;
	}

	/**
	 * Runs the scan itself on the same pool, so it occupies one pool thread alongside the probes.
	 */
	public void startScan() {
		try {
			executor.execute(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * shutdownNow interrupts running probes; executor is null afterwards, so this instance submits
	 * no further work.
	 */
	public void stopScan() {
		stopped = true;
		executor.shutdownNow();
		executor = null;
		appContext = null;
	}

	public static String getLocalIpAddress(Context context) {
		String ipAddress = null;
		byte[] addressBytes = getLocalAddressBytes(context);
		if (addressBytes != null) {
			int p1 = addressBytes[0] >= 0 ? addressBytes[0] : hostCount + addressBytes[0];
			int p2 = addressBytes[1] >= 0 ? addressBytes[1] : hostCount + addressBytes[1];
			int p3 = addressBytes[2] >= 0 ? addressBytes[2] : hostCount + addressBytes[2];
			int p4 = addressBytes[3] >= 0 ? addressBytes[3] : hostCount + addressBytes[3];
			ipAddress = p1 + "." + p2 + "." + p3 + "." + p4;
		}
		return ipAddress;
	}
}
