/*
 * On Android 8.0 (API 26) and later, passes every received broadcast to a.a with the code 4.
 */
package com.duapps.ad.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CallbackAReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			a.a(context, 4);
		}
	}

}
