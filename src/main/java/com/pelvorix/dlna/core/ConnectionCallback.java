/*
 * Adapts Android's ServiceConnection to two argument-free hooks, onConnected and onDisconnected,
 * which subclasses implement and which run when the bound service connects or disconnects.
 */
package com.pelvorix.dlna.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class ConnectionCallback implements ServiceConnection
{
  public void onServiceConnected(ComponentName className, IBinder iBinder)
  {
	  onConnected();
  }

  public void onServiceDisconnected(ComponentName className)
  {
	  onDisconnected();
  }
  
  public abstract void onConnected();
  
  public abstract void onDisconnected();
}
