/* Stand-in for the ad SDK's statistics entry (not served by the registry), under the one-letter name its receivers call: no ad network here; it takes the events the receivers forward and keeps them in order. */
package com.duapps.ad.stats;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Takes the device events the SDK's receivers forward: 2 app installed, 3 removed, 4 SDK alarm, 6 unlocked. */
public class a {
    static final List<Integer> events = new ArrayList<Integer>();

    public static synchronized void a(Context context, int event) {
        events.add(event);
    }
}
