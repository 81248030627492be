/*
 * Finds other devices on the local IPv4 /24 network that answer a hostname request, and keeps them
 * in a table shared by all instances. performWork starts an optional zeroconf browse, then probes
 * all 256 last-octet addresses in four blocks of 64 threads. Each HostProbeThread writes its
 * result into hostTable and counts itself finished. getDiscoveredHosts later reads that table
 * back, leaving out the device's own address. hostTable is also the lock for the table and for
 * finishedProbes.
 */
package app.analysis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.zeroconf.ZeroconfListener;
import com.pelvorix.android.pop.zeroconf.ZeroconfManager;
import com.pelvorix.android.pop.zeroconf.ZeroconfService;
import com.pelvorix.android.ui.dialog.SimpleTaskProgressDialog;
import com.file.android.filemanaget.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;

public class LanScanner extends Task {

	/** 每次分析的ip数 */
	private static int BLOCK_SIZE = 64;

	private static final String TAG = "aje";

	/**
	 * Used both as the number of probed last octets and as the offset that turns a negative signed
	 * byte into 0..255, e.g. byte -64 + 256 = 192.
	 */
	private static int HOST_COUNT = 256;

	/**
	 * Four rows of 64 slots, one slot per last octet: octet 130 goes to row 130 / 64 = 2, column
	 * 130 % 64 = 2. An entry has the form "a.b.c.d:name". Because the table is static, results
	 * stay between scans.
	 */
	private static String[][] hostTable = new String[HOST_COUNT / BLOCK_SIZE][BLOCK_SIZE];

	private Context context;

	/**
	 * Number of probe threads in the current block that have finished; reset and read only while
	 * holding the hostTable lock.
	 */
	private long finishedProbes;

	private byte[] localAddress;

	/**
	 * Addresses reported through zeroconf; a failed TCP probe does not clear their slots.
	 */
	private ArrayList<String> foundHosts = new ArrayList<String>();

	/**
	 * The local address is read once here; if it is null, performWork returns false without
	 * scanning.
	 */
	LanScanner(Context context) {
		super();
		this.restartable = false;
		this.localAddress = localIpAddress(context);
		this.context = context;
		setDescription(context.getString(R.string.progress_scanning));
	}

	/**
	 * Returns the four IPv4 octets in network order, or null. The Wi-Fi address is tried first,
	 * then the first suitable interface address.
	 */
	@SuppressLint("NewApi")
	public static byte[] localIpAddress(Context context) {

		int sdkVersion = Build.VERSION.SDK_INT;

		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null) {
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				int ipAddress = wifiInfo.getIpAddress();
				// A zero Wi-Fi address means no address, so the code falls through to the
				// interface scan. The int keeps the first octet in its lowest byte, so that byte
				// goes to code[0].
				if (ipAddress != 0) {
					byte[] code = new byte[4];
					code[3] = ((byte) (ipAddress >> 24));
					code[2] = ((byte) (ipAddress >> 16));
					code[1] = ((byte) (ipAddress >> 8));
					code[0] = ((byte) (ipAddress >> 0));
					return code;
				}
			}
		}

		try {
			Enumeration<NetworkInterface> enNetI = NetworkInterface
					.getNetworkInterfaces();
			while (enNetI.hasMoreElements()) {
				NetworkInterface netI = enNetI.nextElement();
				String interfaceName = netI.getName().toUpperCase();
				// Loopback, cellular, USB and PPP interfaces are skipped by name; the name is
				// upper-cased first, so the prefix checks ignore case.
				if (interfaceName.equalsIgnoreCase("lo")
						|| interfaceName.startsWith("RMNET")
						|| interfaceName.startsWith("USB")
						|| interfaceName.startsWith("PPP")) {
					continue;
				}
				// On SDK 9 and later, an interface is used only if it is up and has a 6-byte
				// hardware address.
				if (sdkVersion >= 9) {
					// 过滤掉虚拟网卡、本地环回网卡
					byte[] mac = netI.getHardwareAddress();
					if (mac == null || mac.length != 6) {
						continue;
					}
					if (!netI.isUp()) {
						continue;
					}
				}
				Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress netAddress = enumIpAddr.nextElement();
					// 过滤掉ipv6的地址和127.0.0.1这样的回环地址
					if (netAddress.isLoopbackAddress()
							|| netAddress instanceof Inet6Address) {
						continue;
					}

					// The first IPv4 address that is not loopback, on the first interface that
					// passes the filters, is the result.
					return netAddress.getAddress();
				}
			}
		} catch (Exception ex) {
		}

		// Reached when nothing matches or enumeration throws, since the exception is swallowed.
		return null;
	}

	/**
	 * Returns true only after all four blocks finish; cancellation or an exception gives false.
	 * The zeroconf manager is closed in either case.
	 */
	@Override
	public boolean performWork() {
		if (localAddress == null)
			return false;

		ZeroconfManager zeroconfManager = null;

		Task task = Task.currentTask();
		try {
			zeroconfManager = new ZeroconfManager(FexApplication.getInstance(), 1);
			zeroconfManager.setListener(new ZeroconfListener() {

				// Only resolved services with an address are kept, and only when the context is
				// LocalFileSharingActivity. The activity's target list is then refreshed on its UI
				// thread.
				@Override
				public void onServiceFound(ZeroconfService service) {
					if (service.isResolved()) {
						if (service.address != null
								&& context instanceof LocalFileSharingActivity) {
							storeHost(service.address.getAddress(), service.name);
							foundHosts.add(service.address.getHostAddress());
							((LocalFileSharingActivity) context)
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											((LocalFileSharingActivity) context)
													.refreshTargets();
										}
									});
						}
					}
				}

				@Override
				public void onServiceLost(ZeroconfService arg0) {
				}
			});

			ArrayList<String> svcs = new ArrayList<String>();
			svcs.add(ZeroconfManager.SERVICE_TYPE);
			zeroconfManager.browse(svcs, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed zeroconf setup is closed and dropped, and the TCP scan still runs without
			// it.
			if (zeroconfManager != null) {
				zeroconfManager.close();
				zeroconfManager = null;
			}
		}
		try {
			for (int i = 0; i < HOST_COUNT / BLOCK_SIZE; i++) {
				if (task != null && task.checkPauseAndCancel())
					return false;
				// Signed bytes become 0..255 here; for example, byte -88 becomes 168.
				int first = localAddress[0];
				if (first < 0)
					first += HOST_COUNT;
				int second = localAddress[1];
				if (second < 0)
					second += HOST_COUNT;
				int third = localAddress[2];
				if (third < 0)
					third += HOST_COUNT;
				// Event 2 with 1L adds one unit of progress per block, so a full scan adds 4.
				task.dispatchEvent(2, 1L,
						context.getString(R.string.lan_scan_running));
				// Reset under the lock so no probe thread from the new block counts against a
				// stale value.
				synchronized (hostTable) {
					finishedProbes = 0;
				}
				for (int j = 0; j < BLOCK_SIZE; j++) {
					int fourth = i * BLOCK_SIZE + j;
					String ip = first + "." + second + "." + third + "."
							+ fourth;
					HostProbeThread thread = new HostProbeThread(ip, fourth);
					thread.start();

				}
				// wait until every probe of this block has finished
				while (true) {
					// Polls every 500 ms until all 64 threads of the block have counted
					// themselves. The scan does not move on while a probe is still in its connect
					// or read timeouts.
					synchronized (hostTable) {
						if (finishedProbes == BLOCK_SIZE)
							break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zeroconfManager != null) {
				zeroconfManager.close();
			}
		}
		return true;
	}

	/**
	 * Handles the per-block progress event; any other event goes to the superclass.
	 */
	@Override
	public void onDecision(int event, Object... params) {
		if (event == 2) {
			progress.processed += ((Long) params[0]).longValue();
			progress.message = (String) params[1];
			notifyProgress(progress);
		} else {
			super.onDecision(event, params);
		}
	}

	/**
	 * 取得可用IP数组
	 */
	public static String[] getDiscoveredHosts(Context context) {
		// Returns stored entries on the same first three octets as the current address, except
		// this device's own entry. If the address is unknown, or any entry has another prefix, the
		// table is cleared and an empty array is returned.
		int first = -1;
		int second = -1;
		int third = -1;
		int fourth = -1;
		byte[] localAddress = localIpAddress(context);
		String firstThree = null;
		String ipAddr = null;
		synchronized (hostTable) {
			if (localAddress != null) {
				first = localAddress[0];
				if (first < 0)
					first += HOST_COUNT;
				second = localAddress[1];
				if (second < 0)
					second += HOST_COUNT;
				third = localAddress[2];
				if (third < 0)
					third += HOST_COUNT;
				fourth = localAddress[3];
				if (fourth < 0)
					fourth += HOST_COUNT;
				firstThree = first + "." + second + "." + third;
				ipAddr = firstThree + "." + fourth;
				// Any stored entry that does not start with the current prefix, e.g. after joining
				// another network, makes the whole table count as stale.
				boolean same = true;
				for (int i = 0; i < HOST_COUNT; i++) {
					if (hostTable[i / BLOCK_SIZE][i % BLOCK_SIZE] != null
							&& !hostTable[i / BLOCK_SIZE][i % BLOCK_SIZE]
									.startsWith(firstThree)) {
						same = false;
						break;
					}
				}
				if (!same)
					localAddress = null;
			}

			if (localAddress != null) {
				int count = 0;
				for (int i = 0; i < HOST_COUNT; i++) {
					if (hostTable[i / BLOCK_SIZE][i % BLOCK_SIZE] != null) {
						String host = hostTable[i / BLOCK_SIZE][i % BLOCK_SIZE];
						int index = host.indexOf(":");
						if (index >= 0) {
							host = host.substring(0, index);
						}
						if (!host.equals(ipAddr)) {
							count++;
						}
					}
				}
				String[] array = new String[count];
				int index = 0;
				for (int i = 0; i < HOST_COUNT; i++) {
					if (hostTable[i / BLOCK_SIZE][i % BLOCK_SIZE] != null) {
						String host = hostTable[i / BLOCK_SIZE][i % BLOCK_SIZE];
						int hostIndex = host.indexOf(":");
						if (hostIndex >= 0) {
							host = host.substring(0, hostIndex);
						}
						if (!host.equals(ipAddr)) {
							array[index] = hostTable[i / BLOCK_SIZE][i
									% BLOCK_SIZE];
							index++;
						}
					}
				}
				return array;
			}

			for (int i = 0; i < HOST_COUNT; i++)
				hostTable[i / BLOCK_SIZE][i % BLOCK_SIZE] = null;

			return new String[0];
		}
	}

	/**
	 * Builds "a.b.c.d:hostName" with each octet shown as 0..255.
	 */
	private static String formatHostEntry(byte[] address, String hostName) {
		int a = address[0];
		if (a < 0)
			a += HOST_COUNT;
		int b = address[1];
		if (b < 0)
			b += HOST_COUNT;
		int c = address[2];
		if (c < 0)
			c += HOST_COUNT;
		int d = address[3];
		if (d < 0)
			d += HOST_COUNT;
		return a + "." + b + "." + c + "." + d + ":" + hostName;
	}

	/**
	 * Overwrites the slot chosen by the last octet, whatever the first three octets are.
	 */
	public static void storeHost(byte[] address, String hostName) {
		int last = address[3];
		if (last < 0)
			last += HOST_COUNT;
		synchronized (hostTable) {
			hostTable[last / BLOCK_SIZE][last % BLOCK_SIZE] = formatHostEntry(
					address, hostName);
		}
	}

	/**
	 * Probes one address and records it in the slot for its last octet.
	 */
	private class HostProbeThread extends Thread {

		String host;

		int index;

		HostProbeThread(String host, int index) {
			super("Find Thread:" + host);
			this.host = host;
			this.index = index;
		}

		/**
		 * Any failure, whether a refused connection, a timeout, an unexpected status or the stream
		 * ending with readLine giving null, leaves hostName null.
		 */
		@Override
		public void run() {
			String hostName = null;
			Socket socket = new Socket();
			DataInputStream is = null;
			DataOutputStream os = null;
			try {
				InetAddress inetAddress = InetAddress.getByName(host);
				InetSocketAddress address = new InetSocketAddress(inetAddress,
						FileShareServer.serverPort);
				socket.connect(address, 2000);
				if (!socket.isConnected())
					throw new Exception("connect timeout!");
				socket.setSoTimeout(10000);

				is = new DataInputStream(socket.getInputStream());
				os = new DataOutputStream(socket.getOutputStream());
				// Content-Length counts the device name's UTF-8 bytes plus 2 for the trailing
				// CRLF. For a 3-byte name "Pad" the value is 5.
				String request = "GET /hostname HTTP/1.1\r\n"
						+ "Connection: Keep-Alive\r\n"
						+ "Accept-Encoding: gzip\r\n"
						+ "User-Agent: Dalvik\r\n" + "Host: localhost\r\n"
						+ "Content-Length: "
						+ (FileShareServer.deviceName.getBytes("utf-8").length + 2) + "\r\n"
						+ "\r\n";
				os.write(request.getBytes("utf-8"));
				os.write(FileShareServer.deviceName.getBytes("utf-8"));
				os.write("\r\n".getBytes());
				String line = is.readLine();
				// The status line must contain "200 OK".
				if (line.indexOf("200 OK") == -1)
					throw new Exception();

				boolean esResponse = false;
				// Headers are read up to the blank line. A reply without one specific Server
				// header is rejected, and the line after the blank line is taken as the host name.
				while (true) {
					line = is.readLine();
					if (line.length() == 0) {
						if (!esResponse)
							throw new Exception();
						line = is.readLine();
						hostName = line;
						break;
					}
					if (line
							.equals("Server: ES Name Response Server")) {
						esResponse = true;
					}
				}

			} catch (Exception e) {

			} finally {
				try {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (os != null) {
						try {
							os.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					try {
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					// The nested finally makes the counter go up even if closing throws; otherwise
					// the wait loop in performWork would never end.
					synchronized (hostTable) {
						if (hostName != null)
							hostTable[index / BLOCK_SIZE][index % BLOCK_SIZE] = host
									+ ":" + hostName;
						else if (!foundHosts.contains(host))
							hostTable[index / BLOCK_SIZE][index % BLOCK_SIZE] = null;
						finishedProbes++;
					}
				}
			}
		}
	}

	/**
	 * 启动任务
	 */
	public static LanScanner start(Activity activity,
			TaskStatusListener statusListener,
			ProgressListener progressListener, boolean showDialog) {
		// The dialog, if asked for, is shown before the task starts. Both branches start the task
		// and return it.
		LanScanner task = new LanScanner(activity);
		task.addStatusListener(statusListener);
		task.addProgressListener(progressListener);
		if (showDialog) {
			SimpleTaskProgressDialog dialog = new SimpleTaskProgressDialog(
					activity,
					activity.getString(R.string.progress_scanning), task);
			dialog.show();
			task.start();
		} else {
			task.start();
		}
		return task;
	}

	/**
	 * Returns false in every case.
	 */
	@Override
	public boolean isSilent() {

		return false;
	}

}
