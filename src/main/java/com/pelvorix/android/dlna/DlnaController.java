package com.pelvorix.android.dlna;

import app.analysis.DlnaDevice;

/**
 * Holds the DLNA renderer that casting currently goes to; null while none is chosen.
 */
public class DlnaController {
    private static DlnaController instance;

    private volatile DlnaDevice currentDevice;

    public static synchronized DlnaController getInstance() {
        if (instance == null) {
            instance = new DlnaController();
        }
        return instance;
    }

    public DlnaDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Chooses the device to cast to; null clears the choice.
     */
    public void setCurrentDevice(DlnaDevice device) {
        currentDevice = device;
    }
}
