/*
 * Declares two callbacks: a yes-or-no test on any object, and a notification that takes no
 * arguments.
 */
package com.pelvorix.android.util;

/**
 * A media folder picker: which files it backs up (filter, as for a folder's thumbnail), and saving
 * its choice when it is left (onSwitchMode).
 */
public interface PickerCallbacks {
    boolean filter(Object obj);

    void onSwitchMode();
}
