/*
 * Each test starts from an empty a.events. Receivers are found through the package manager for
 * each broadcast and a new instance is made for every delivery.
 */
package com.duapps.ad.stats;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The ad SDK's receivers, declared in the manifest, forward the system's broadcasts to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class CallbackReceiverTest {

    @Before
    public void clear() {
        a.events.clear();
    }

    /**
     * Hands the broadcast to each receiver the manifest declares for it, as the system does
     * (Robolectric's own delivery ignores the data part of manifest filters).
     */
    private static void deliver(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each matching receiver is built by reflection through its no-argument constructor and
        // called directly on this thread, so its effects are in place when deliver returns.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app, intent);
        }
    }

    @Test
    public void installsRemovalsAndUnlocksReachTheSdkButNotAnUpdate() throws Exception {
        Uri game = Uri.parse("package:com.example.game");
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, game));
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, game).putExtra(Intent.EXTRA_REPLACING, true));
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, game));
        deliver(new Intent(Intent.ACTION_USER_PRESENT));
        deliver(new Intent(RuntimeEnvironment.getApplication(), CallbackAReceiver.class));
        // Five broadcasts but four expected entries in delivery order, so exactly one delivery
        // must add nothing.
        assertEquals(Arrays.asList(2, 3, 6, 4), a.events);
    }
}
