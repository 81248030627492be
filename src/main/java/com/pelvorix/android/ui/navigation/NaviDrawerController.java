/*
 * Wraps an optional DrawerLayout whose navigation opens from the start edge, and holds callbacks
 * back until the drawer closes. The constructor adds a close listener that drains the queue.
 * addCallback either runs a callback at once, when the drawer is not open, or queues it. Every
 * method checks for a null layout first, so with no drawer isShowing stays false and every
 * callback runs at once.
 */
package com.pelvorix.android.ui.navigation;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of the main window: shows and hides it, and runs work that must wait
 * until it is closed (such as a paste, which reads the folder shown behind the drawer). A window
 * without a drawer passes a null layout; the navigation then never shows and waiting work runs
 * at once.
 */
public class NaviDrawerController {

    /**
     * Run once, when the drawer has closed (or at once when it is not open).
     */
    public interface DrawerCallback {
        void onClosed(View navigPanel);
    }

    private final DrawerLayout drawer;
    private final View navigPanel;
    /**
     * Callbacks waiting for the next close, in the order they were added; every access holds the
     * list's own lock.
     */
    private final List<DrawerCallback> pending = new ArrayList<>();

    public NaviDrawerController(DrawerLayout drawer, View navigPanel) {
        this.drawer = drawer;
        this.navigPanel = navigPanel;
        if (drawer != null) {
            drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    runPending();
                }
            });
        }
    }

    public boolean isShowing() {
        return drawer != null && drawer.isDrawerOpen(Gravity.START);
    }

    public void show() {
        if (drawer != null) {
            drawer.openDrawer(Gravity.START);
        }
    }

    public void hide() {
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * Runs callback once the drawer is closed: at once when it is not open.
     */
    public void addCallback(DrawerCallback callback) {
        // With a null or closed drawer, isShowing is false, so the callback runs on the caller's
        // thread before this method returns.
        if (!isShowing()) {
            callback.onClosed(navigPanel);
            return;
        }
        synchronized (pending) {
            pending.add(callback);
        }
    }

    private void runPending() {
        List<DrawerCallback> callbacks;
        synchronized (pending) {
            // The list is copied and cleared under the lock, then run outside it, so each queued
            // callback runs once and a callback may call addCallback without changing the list
            // being walked.
            callbacks = new ArrayList<>(pending);
            pending.clear();
        }
        for (DrawerCallback callback : callbacks) {
            callback.onClosed(navigPanel);
        }
    }
}
