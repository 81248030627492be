/*
 * Runs the Cling UPnP stack as an Android service, with onCreate building the stack itself instead
 * of calling the superclass onCreate. createConfiguration supplies DlnaConfiguration, createRouter
 * wraps the Wi-Fi router in SafeWifiRouter, and the inner UpnpServiceImpl uses both together with
 * a SearchControlPoint. onBind returns the inherited binder, which DlnaManager casts to
 * AndroidUpnpService.
 */
package com.pelvorix.dlna.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import app.analysis.DlnaLog;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class DlnaUpnpService extends AndroidUpnpServiceImpl {

	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new DlnaConfiguration(wifiManager);
	}

	@Override
	protected AndroidWifiSwitchableRouter createRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, WifiManager wifiManager, ConnectivityManager cm) {
		AndroidWifiSwitchableRouter result = null;
		try {
			// Any Throwable while constructing the router is printed and null is returned, which
			// the stack's createRouter passes on without registering a receiver.
			result = new SafeWifiRouter(configuration, protocolFactory, wifiManager, cm);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onCreate() {
		DlnaLog.logError("DlnaUpnpService : onCreate");
		// If construction fails here, the inherited upnpService field is not assigned and the
		// error is only printed.
		try {
			WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			upnpService = new UpnpServiceImpl(createConfiguration(wifiManager)) {

				@Override
				protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
					AndroidWifiSwitchableRouter router = DlnaUpnpService.this.createRouter(
							getConfiguration(),
							protocolFactory,
							wifiManager,
							connectivityManager);

					if (router != null) {
						// The router's connectivity receiver is registered only for a non-null
						// router, off the emulator, and when the service listens for connectivity
						// changes.
						if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges()) {
							registerReceiver(router.getBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
						}
					}

					return router;
				}

				@Override
				protected ControlPoint createControlPoint(ProtocolFactory protocolFactory, Registry registry) {
					// Substitutes SearchControlPoint so searches and executed callbacks catch
					// their own errors.
					return new SearchControlPoint(getConfiguration(), protocolFactory, registry);
				}
			};
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		DlnaLog.logError("DlnaUpnpService : onBind");
		return super.onBind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DlnaLog.logError("DlnaUpnpService : onDestroy");
	}
	
	
	
}
