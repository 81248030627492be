/*
 * Turns package and screen-unlock broadcasts into numeric codes passed to a.a, only on API 26 and
 * later: a fresh install gives 2, a removal gives 3 and the user unlocking the screen gives 6. Any
 * other action, and all broadcasts on older versions, are ignored.
 */
package com.duapps.ad.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class CallbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches no branch, because each comparison calls equals on the constant.
        String action = intent.getAction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {// 安装事件
                // An add that is part of an update (EXTRA_REPLACING) is not reported.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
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
