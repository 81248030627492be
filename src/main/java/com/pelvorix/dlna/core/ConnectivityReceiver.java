/*
 * Reacts to each connectivity-change broadcast by refreshing the cached network information, then
 * clearing the shared manager's remote devices and searching again; register creates an instance
 * and subscribes it to that broadcast.
 */
package com.pelvorix.dlna.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.analysis.DlnaUtils;

public class ConnectivityReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    DlnaUtils.refreshNetworkInfo(context, true);
    DlnaManager.getInstance().resetDevices();
  }
  
  public static ConnectivityReceiver register(Context context)
  {
    ConnectivityReceiver receiver = new ConnectivityReceiver();
    context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    return receiver;
  }
}
