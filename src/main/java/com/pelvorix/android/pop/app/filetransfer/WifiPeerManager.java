/*
 * Gathers nearby peers from four sources and reports them to one PeerListener: Wi-Fi scan results
 * whose SSIDs match a shared pattern, a PeerDiscovery receiver, a LanScanner and a Zeroconf
 * browse. start must come after setListener, since every path calls the listener without a null
 * check. Scan-matched networks are reported through onPeerAdded from the controller callback. The
 * other three sources post peers through the handler, which delivers them as onPeerUpdated.
 * connectToPeer starts a hotspot for a chosen peer, and onWifiStateChanged later reports
 * onPeerConnected once the device joins that SSID.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.zeroconf.ZeroconfListener;
import com.pelvorix.android.pop.zeroconf.ZeroconfManager;
import com.pelvorix.android.pop.zeroconf.ZeroconfService;
import com.pelvorix.android.util.AddressUtils;

import app.analysis.WifiApController;
import app.analysis.DeviceInfo;
import app.analysis.PathCodec;
import app.analysis.WifiStateMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WifiPeerManager implements WifiApController.ApStateListener, WifiStateMonitor.WifiModeListener,
		PathCodec.WifiApCallback, PathCodec.WifiApStateCallback {

	private Context context;
	/**
	 * Keyed by scanned SSID so each shared network is reported through onPeerAdded once, until
	 * stop or clearPeers empties the map.
	 */
	private Map<String, DeviceInfo> peersBySsid = new HashMap<String, DeviceInfo>();
	private PeerDiscovery peerDiscovery;
	private PathCodec wifiApController = null;
	private Handler handler;
	private PeerListener listener = null;
	private LanScanner hotspotServer = null;
	private ZeroconfManager zeroconfManager;
	/**
	 * Guards zeroconfManager between the worker thread in startZeroconf and stop, so stop waits
	 * until creation and browsing have finished.
	 */
	private Object lock = new Object();

	public WifiPeerManager(Context context) {
		this.context = context;
		this.wifiApController = new PathCodec(context, this, this, this);

		// Every message carries a DeviceInfo in obj, placed there by postPeer.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This runs on the thread that created the manager, so a listener must be set
				// before start or connectToPeer posts anything.
				DeviceInfo peer = (DeviceInfo) msg.obj;
				listener.onPeerUpdated(peer);
			}
		};
	}

	public void stop() {

		try {
			// Exceptions from unregistering or stopping discovery are swallowed so that the LAN
			// scan, peer map and Zeroconf shutdown below still run.
			wifiApController.unregister();
			if (null != peerDiscovery) {
				peerDiscovery.stop();
				peerDiscovery = null;
			}
		} catch (Exception e) {
		}
		if(hotspotServer!=null){
			hotspotServer.stopScan();
			hotspotServer=null;
		}
		peersBySsid.clear();
		synchronized (lock) {
			if (null != zeroconfManager) {
				zeroconfManager.close();
			}
		}
	}

	public void release() {
		// Unlike stop, this keeps the controller registered and keeps the peer map.
		wifiApController.stopHotspot();
		if (null != peerDiscovery) {
			peerDiscovery.stop();
			peerDiscovery = null;
		}
		if(hotspotServer!=null){
			hotspotServer.stopScan();
			hotspotServer=null;
		}
	}

	public void clearPeers() {
		peersBySsid.clear();
	}

	@Override
	public void onNetworkListChanged() {
		// The loop re-reads the count on each pass, and known SSIDs are skipped, so repeated scan
		// callbacks add only new networks.
		for (int i = 0; i < wifiApController.getNetworkCount(); i++) {
			String ssid = wifiApController.getNetwork(i).getSsid();
			if (isSharedSsid(ssid) && !peersBySsid.containsKey(ssid)) {
				DeviceInfo peer = createPeer(ssid);
				peersBySsid.put(ssid, peer);
				listener.onPeerAdded(peer);
			}
		}
	}

	// A shared SSID has the form <base64 starting with "-">_<base64 user name>
	private boolean isSharedSsid(String ssid) {
		// Only the text before the first underscore is decoded. An SSID with no underscore, or a
		// prefix that fails to decode, is not treated as shared.
		if (ssid.indexOf("_") != -1) {
			try {
				String encodedUsername = ssid.substring(0, ssid.indexOf("_"));
				if (new String(Base64.decode(encodedUsername.getBytes(), Base64.NO_WRAP)).startsWith("-"))
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else {
			return false;
		}
	}

	private DeviceInfo createPeer(String ssid) {
		DeviceInfo peer = new DeviceInfo();
		peer.name = extractUserName(ssid);
		peer.ssid = ssid;
		peer.isAp = true;
		return peer;
	}

	private String extractUserName(String ssid) {
		// Everything after the first underscore is decoded. If decoding fails, the fixed fallback
		// name is used instead of dropping the peer.
		String httpUsername = ssid.substring(ssid.indexOf("_") + 1);
		try {
			httpUsername = new String(Base64.decode(httpUsername.getBytes(), Base64.NO_WRAP));
		} catch (Exception e) {
			e.printStackTrace();
			httpUsername = "esuser";
		}
		return httpUsername;
	}

	/**
	 * Target of the latest connectToPeer, written on that call's worker thread and read by
	 * onWifiStateChanged.
	 */
	private DeviceInfo currentPeer;

	@Override
	public void onWifiStateChanged(WifiInfo info, NetworkInfo.DetailedState state) {
		if (null == currentPeer || info == null || TextUtils.isEmpty(info.getSSID())) {
			return;
		}
		String encodedSsid = PathCodec.SsidEncoder.encode(currentPeer.ssid);
		String connectedSsid = info.getSSID();
		// A connected SSID that does not start with a quote goes through the same encoder, so both
		// sides are compared in the same form.
		if (!connectedSsid.startsWith("\"")) {
			connectedSsid = PathCodec.SsidEncoder.encode(connectedSsid);
		}
		if (null != state && state == NetworkInfo.DetailedState.CONNECTED && null != info && connectedSsid.equals(encodedSsid)
				&& !currentPeer.isConnected) {
			// The report waits 3000 ms. isConnected is set straight away below, so further
			// CONNECTED events for the same peer do not queue a second report.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					String ssid = wifiApController.getHotspotSsid();
					currentPeer.ip = ssid;
					currentPeer.isAp = true;
					listener.onPeerConnected(currentPeer);
				}
			}, 3000);
			currentPeer.isConnected = true;
		}
	}

	public void setListener(PeerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onModeChanged(int mode) {
	}

	public static interface PeerListener {

		void onPeerAdded(DeviceInfo peer);

		void onPeerUpdated(DeviceInfo peer);

		void onPeerConnected(DeviceInfo peer);
	}

	public void start() {
		resetWifiAp();
		startPeerDiscovery();
		startHotspotServer();
		startZeroconf();
	}

	private void resetWifiAp() {
		// Callbacks are registered before the scan starts, so the first network-list change is not
		// missed.
		wifiApController.register();
		wifiApController.startScan();
	}

	private void startPeerDiscovery() {
		// An existing receiver is reused, but its listener is replaced on each call.
		if (null == peerDiscovery) {
			peerDiscovery = new PeerDiscovery();
		}
		peerDiscovery.setListener(new PeerDiscovery.PeerListener() {
			@Override
			public void onPeerFound(DeviceInfo peer) {
				postPeer(peer);
			}
		});
		peerDiscovery.startReceiver();
	}

	public void connectToPeer(final DeviceInfo peer) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				WifiConfiguration config = new WifiConfiguration();
				// currentPeer is set before the hotspot starts, so a state change caused by
				// startHotspot can already be matched against it.
				currentPeer = peer;
				config.SSID = PathCodec.SsidEncoder.encode(peer.ssid);
				// KeyManagement NONE makes the configuration an open network with no passphrase.
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiApController.startHotspot(config);
			}

		};
		thread.start();

	}

	private void startZeroconf() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				synchronized (lock) {
					try {
						// Creation, listener setup and browse all run while holding lock. On any
						// failure the manager is closed and cleared, so stop sees null.
						zeroconfManager = new ZeroconfManager(FexApplication.getInstance(), 1);
						zeroconfManager.setListener(new ZeroconfListener() {

							@Override
							public void onServiceRemoved(ZeroconfService service) {

							}

							@Override
							public void onServiceAdded(ZeroconfService service) {
								// Unresolved services, or services with no address, are ignored
								// until they are reported again with an address.
								if (!service.isResolved() || service.address == null) {
									return;
								}
								String localAddress = AddressUtils.getLocalIpAddress();
								String remoteAddress = service.address.getHostAddress();
								if (!TextUtils.isEmpty(remoteAddress) && isSelfAddress(localAddress, remoteAddress)) {
									return;
								}
								// Zeroconf peers have no SSID and are not access points, which
								// sets them apart from scan-found peers.
								DeviceInfo peer = new DeviceInfo();
								peer.ip = remoteAddress;
								peer.name = service.name;
								peer.isAp = false;
								peer.ssid = null;
								postPeer(peer);

							}
						});

						ArrayList<String> serviceTypes = new ArrayList<String>();
						serviceTypes.add(ZeroconfManager.SERVICE_TYPE);
						zeroconfManager.browse(serviceTypes, 0);

					} catch (Exception e) {
						e.printStackTrace();
						if (null != zeroconfManager) {
							zeroconfManager.close();
							zeroconfManager = null;
						}
					}
				}
			}

		};
		thread.start();
	}

	// Returns true for the local address itself or an address outside the local subnet
	private boolean isSelfAddress(String localAddress, String remoteAddress) {
		try {
			if (TextUtils.isEmpty(localAddress) || TextUtils.isEmpty(remoteAddress)) {
				return true;
			}
			String localHeader = localAddress.substring(0, localAddress.lastIndexOf("."));
			if (remoteAddress.equals(localAddress)) {
				return true;
			}
			return !remoteAddress.startsWith(localHeader);
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	private void startHotspotServer() {
		hotspotServer = new LanScanner(context, new LanScanner.ScanListener() {

			@Override
			public void onHostFound(DeviceInfo peer) {
				postPeer(peer);
			}
		});
		hotspotServer.startScan();

	}

	private void postPeer(DeviceInfo peer) {
		// This may be called from discovery or Zeroconf threads. The handler moves delivery to the
		// thread that created this manager.
		Message msg = handler.obtainMessage();
		msg.obj = peer;
		handler.sendMessage(msg);
	}

	public String getLocalName() {
		// The name is read from the controller's current hotspot SSID, not from a stored field.
		return wifiApController.getHotspotSsid();

	}

	@Override
	public void onApStateChanged(int state) {
	}

}
