/*
 * Wraps each locking, sending and Wi-Fi enable or disable call of the Cling Wi-Fi router in a
 * catch-all that prints the Throwable instead of propagating it. Callers therefore get defaults on
 * failure: a stream send yields null, enable and disable yield false, and a failed lock or
 * datagram send simply returns.
 */
package com.pelvorix.dlna.core;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.concurrent.locks.Lock;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.protocol.ProtocolFactory;

public class SafeWifiRouter extends AndroidWifiSwitchableRouter
{
  public SafeWifiRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, WifiManager wifiManager, ConnectivityManager connectivityManager)
  {
	  super(configuration, protocolFactory, wifiManager, connectivityManager);
  }

  @Override
protected void lock(Lock lock) {
	try {
		// A Throwable from acquiring the lock is printed and not rethrown, so the caller continues
		// past this point.
		super.lock(lock);
	} catch (Throwable e) {
		e.printStackTrace();
	}
}

protected void lock(Lock lock, int timeoutMillis) {
	try {
		super.lock(lock, timeoutMillis);
	} catch (Throwable e) {
		e.printStackTrace();
	}
}

public void send(OutgoingDatagramMessage msg) {
	try {
		super.send(msg);
	} catch (Throwable e) {
		e.printStackTrace();
	}
}

public StreamResponseMessage send(StreamRequestMessage msg) {
	try {
		return super.send(msg);
	} catch (Throwable e) {
		e.printStackTrace();
		return null;
	}
}

public boolean enable() {
	try {
		return super.enable();
	} catch (Throwable e) {
		e.printStackTrace();
		return false;
	}
}
public boolean disable() {
	try {
		return super.disable();
	} catch (Throwable e) {
		e.printStackTrace();
		return false;
	}
}
}
