package com.pelvorix.android.pop.app.filetransfer;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AddressUtils;

import app.analysis.DeviceInfo;
import app.analysis.SessionInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;
import java.util.Map;

public class PeerDiscovery {

	/**
	 * Volatile because the announcer, the receiver and stop() use the socket from different
	 * threads.
	 */
	private volatile MulticastSocket multicastSocket;
	private volatile InetAddress multicastGroup;
	private String localIp;
	private PeerListener listener;
	private ReceiveThread receiver = null;
	private AckListener ackListener = null;
	/**
	 * Keyed by sender IP and touched only by the receiver thread, so each peer is reported and
	 * acknowledged once.
	 */
	private Map<String, DeviceInfo> peers = new HashMap<String, DeviceInfo>();
	private Thread announcer = null;
	private boolean stopped = false;

	public static interface PeerListener {
		void onPeerFound(DeviceInfo peer);
	}

	public PeerDiscovery() {
		try {
			localIp = AddressUtils.getLocalIpAddress();
			WifiManager wifiMgr = (WifiManager) FexApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			wifiMgr.getDhcpInfo();

			joinGroup();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startReceiver() {
		receiver = new ReceiveThread();
		receiver.start();
	}

	/**
	 * Leaves any existing socket before opening a new one; leaveGroup also clears the group, so it
	 * is resolved again here.
	 */
	private void joinGroup() throws IOException {
		if (multicastGroup == null) {
			multicastGroup = InetAddress.getByName("224.0.0.1");
		}

		if (multicastSocket != null) {
			leaveGroup();
		}

		multicastSocket = new MulticastSocket(6343);
		multicastSocket.joinGroup(multicastGroup);
	}

	private void leaveGroup() {
		if (multicastSocket != null) {
			try {
				try {
					multicastSocket.leaveGroup(multicastGroup);
				} catch (Error e) {
					e.printStackTrace();
				}
				multicastSocket.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			multicastSocket = null;
			multicastGroup = null;
		}
	}

	/**
	 * Each call starts an AckListener and an announcer thread; sending repeats until stopped is
	 * set by stop() or by the first ack.
	 */
	public void announce(final String name) {
		ackListener = new AckListener();
		ackListener.start();

		announcer = new Thread() {
			public void run() {
				try {
					while (!stopped) {
						SessionInfo info = new SessionInfo();
						info.first = name;
						info.second = localIp;
						info.third = "receive";

						byte[] rsp = info.toRecord().getBytes();
						DatagramPacket packet = new DatagramPacket(rsp, rsp.length, multicastGroup, 6343);
						if (multicastSocket != null && !multicastSocket.isClosed()) {
							multicastSocket.send(packet);
						}
						Thread.sleep(3000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		announcer.start();
	}

	/**
	 * Sends one "OK" datagram from and to port 6123, the port the peer's AckListener waits on.
	 */
	public void sendAck(DeviceInfo peer) {
		try {
			DatagramSocket s = new DatagramSocket(6123);
			InetAddress targetAddr = InetAddress.getByName(peer.ip);
			byte[] buf = "OK".getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, targetAddr, 6123);
			s.send(packet);
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setListener(PeerListener listener) {
		this.listener = listener;
	}

	/**
	 * A receiver blocked in receive ends when leaveGroup closes the socket and the exception
	 * leaves its loop; the announcer is interrupted out of its sleep.
	 */
	public void stop() {
		receiver = null;
		stopped = true;
		Thread t = announcer;
		if (t != null) {
			t.interrupt();
		}
		AckListener a = ackListener;
		if (a != null) {
			a.close();
		}
		leaveGroup();
	}

	class ReceiveThread extends Thread {

		public void run() {
			try {
				byte[] buffer = new byte[8192];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				while (receiver != null) {
					// receive shrinks the packet length to the last datagram, so it is reset to
					// the full buffer each time.
					packet.setLength(buffer.length);
					multicastSocket.receive(packet);
					// stop() may have run while receive was blocked.
					if (receiver == null) {
						break;
					}

					String textContent = new String(buffer, 0, packet.getLength());
					String senderIp = packet.getAddress().getHostAddress();
					if (localIp.equals(senderIp)) {
						continue;
					}
					SessionInfo info = new SessionInfo(textContent);
					// The listener must be set before a new peer arrives; a null listener throws
					// and ends this loop.
					if (info.third.equals("receive") && !peers.containsKey(senderIp)) {
						DeviceInfo peer = new DeviceInfo();
						peer.ip = senderIp;
						peer.name = info.first;
						peer.isAp = false;
						peer.ssid = null;

						peers.put(senderIp, peer);
						// notify listener here
						listener.onPeerFound(peer);
						sendAck(peer);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class AckListener extends Thread {
		/**
		 * Volatile so close() called from stop() sees the socket and unblocks receive.
		 */
		private volatile DatagramSocket socket;

		void close() {
			DatagramSocket s = socket;
			if (s != null) {
				s.close();
			}
		}

		@Override
		public void run() {
			try {
				DatagramSocket s = new DatagramSocket(6123);
				socket = s;
				// If stop() ran before the socket was stored, close now so receive throws instead
				// of waiting.
				if (stopped) {
					s.close();
				}
				byte[] b = new byte[1024];
				DatagramPacket receiverPacket = new DatagramPacket(b, b.length);
				// Takes exactly one datagram; anything other than "OK" ends the thread without
				// stopping announcements.
				s.receive(receiverPacket);
				s.close();
				String content = new String(receiverPacket.getData(), 0, receiverPacket.getLength());
				if ("OK".equals(content)) {
					onAckReceived();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Setting the shared stopped flag ends the announcer loop at its next check, after its current
	 * sleep.
	 */
	private void onAckReceived() {
		stopped = true;
		announcer = null;
	}

}
