/*
 * Detects whether any of a fixed list of file-transfer apps is installed and, when one is, records
 * a usage counter through UsageReporter. The time of the last check is kept in AppSettings, where
 * 0 means none has run. checkSenderAppAsync reads that time on a new thread, runs
 * isSenderAppInstalled when a check is due and then stores the current time.
 */
package com.pelvorix.android.util;

import android.content.Context;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.utils.AppInfoUtils;

import app.analysis.UsageReporter;

public class SenderAppChecker {

    private String[] packageNames= {
            "com.lenovo.anyshare.gps",
            "cn.xender",
            "com.fshareapps.android",
            "com.fw.appshare",
            "com.estmob.android.sendanywhere",
            "com.appshare.shrethis.appshare",
            "my.mobi.android.apps4u.btfiletransfer",
            "com.fshareapps.android",
            "com.asus.sharerim",
            "com.dewmobile.kuaiya.play",
            "com.cmcm.transfer",
            "com.floriandraschbacher.fastfiletransfer",
            "it.medieval.blueftp",
            "com.smarterdroid.wififiletransfer",
            "com.rhmsoft.fm",
            "com.mobomarket.share",
            "com.newpower.apkmanager",
            "pankdroid.firstproject",
            "com.appattitude.shareapp",
            "com.onegogo.explorer",
            "com.cshare.tools",
            "com.yschi.MyAppSharer",
            "com.estmob.android.sendanywhere",
            "com.delitestudio.filetransferfree",
            "nz.intelx.send.lite",
            "com.youchy.android.sendmy",
            "com.maineavtech.android.grasshopper",
            "com.phototransfer",
            "com.infinix.xshare",
            "com.simpleapp.shareapps",
            "com.sonymobile.xperiatransfermobile",
            "com.lenovo.anyshare.cloneit",
    };

    public boolean isSenderAppInstalled() {
        // Stops at the first installed package, so the result is true as soon as one entry
        // matches.
        for (int i = 0; i < packageNames.length; i++) {
            if (AppInfoUtils.isAppInstalled(packageNames[i]))
                return true;
        }

        return false;
    }

    public void saveCheckDate(Context context, long checkDate) {
        // Stored as epoch milliseconds under a fixed AppSettings key, which getCheckDate reads
        // back with 0 as the default.
        AppSettings.getInstance().putLong("check_senderapp_currentDate", checkDate);
    }

    public long getCheckDate(Context context) {
        return AppSettings.getInstance().getLong("check_senderapp_currentDate", 0L);
    }

    /**
     * 异步执行检查，然后发报告
     */
    public void checkSenderAppAsync(Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                // A stored 0 means no check has run yet, so the first call checks at once and
                // starts the 14-day interval.
                if (getCheckDate(context) == 0) {
                    if (isSenderAppInstalled()) {
                        UsageReporter.getInstance().recordCounter("sender", "compete", true);
                    }
                    // Saved whether or not an app was found, so a negative result also waits out
                    // the full interval.
                    saveCheckDate(context, System.currentTimeMillis());

                } else {
                    long checkDateLong = getCheckDate(context);
                    long nowDateLong = System.currentTimeMillis();
                    // Integer division counts whole days: 13.9 days gives 13 and skips the check,
                    // while 14 days gives 14 and checks again.
                    if ((nowDateLong - checkDateLong) / (1000 * 60 * 60 * 24) >= 14) {
                        try {
                            if (isSenderAppInstalled()) {
                                UsageReporter.getInstance()
                                        .recordCounter("sender", "compete", true);
                            }
                            saveCheckDate(context, System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }.start();
    }
}
