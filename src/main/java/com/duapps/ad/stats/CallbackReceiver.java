package com.duapps.ad.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CallbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only on Android O and above do these events reach a.a, using code 2 for a fresh install,
        // 3 for removal and 6 for unlock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {// 安装事件
                // The extra is read under the ACTION_PACKAGE_REPLACED key, so when it is true the
                // add is treated as part of an update and not reported.
                boolean replacing = intent.getBooleanExtra(Intent.ACTION_PACKAGE_REPLACED, false);
                if (!replacing) {
                    a.a(context, 2);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {// 卸载事件
                a.a(context, 3);
            }else if(Intent.ACTION_USER_PRESENT.equals(action)){// 解锁屏事件
				a.a(context, 6);
            }
        }
    }
}
