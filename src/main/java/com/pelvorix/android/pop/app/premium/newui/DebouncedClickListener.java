/*
 * Forwards a click to the wrapped listener only if at least one second has passed since the last
 * forwarded one. The first click always passes.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {

    private long minIntervalMs = 1000L;
    private long lastClickTime = 0L;

    private View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime >= minIntervalMs) {
            this.delegate.onClick(v);
            // Stamped after the delegate returns.
            lastClickTime = System.currentTimeMillis();
        }
    }
}
