/*
 * Holds one lazily created instance whose two synchronized methods share the showing flag and its
 * timestamp, so callers on different threads see one consistent slot.
 */
package com.pelvorix.android.pop.app.unlock;

import android.os.SystemClock;

/**
 * Lets only one scene popup be up at a time. canShowPopup takes the slot and onPopupDismissed
 * frees it; a slot taken by a popup that never reported its dismissal is given up after
 * STALE_MS, so a lost dismissal cannot block popups for good.
 */
public class UnlockPopupManager {
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long STALE_MS = 10 * 60 * 1000L;
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile UnlockPopupManager instance;

    private boolean showing;
    private long shownAt;

    private UnlockPopupManager() {
    }

    public static UnlockPopupManager getInstance() {
        if (instance == null) {
            synchronized (UnlockPopupManager.class) {
                if (instance == null) {
                    instance = new UnlockPopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false while another popup holds the slot; otherwise takes the slot and returns true.
     */
    public synchronized boolean canShowPopup() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so changing
        // the time cannot shorten or stretch the stale window.
        long now = SystemClock.elapsedRealtime();
        // Example: the slot is taken at 1000 ms. A call at 300000 ms sees 299000 < 600000 and is
        // refused. A call at 601000 ms sees 600000, which is not less, so it takes the slot over.
        if (showing && now - shownAt < STALE_MS) {
            return false;
        }
        showing = true;
        shownAt = now;
        return true;
    }

    public synchronized void onPopupDismissed() {
        showing = false;
        shownAt = 0;
    }
}
