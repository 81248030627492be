/*
 * Process-wide singleton shared by PermissionCheckActivity. It holds an integer gate state and
 * flags saying whether overlay and write-settings permissions are also required. It is created
 * lazily under a class lock.
 */
package com.zenberix.runtime;

/**
 * @see PermissionCheckActivity
 */
public class PermissionState {
    private boolean overlayNeeded = false, writeSettingsNeeded = false;

    /**
     * Starts at -1. PermissionCheckActivity sets 0 on reset and 1 once all checks pass; any value
     * other than 1 makes onResume request again.
     */
    private int state = -1;
    private static PermissionState instance;

    private PermissionState() {
    }


    public static PermissionState getInstance() {
        if (instance == null) {
            synchronized (PermissionState.class) {
                if (instance == null)
                    instance = new PermissionState();
            }
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void clear() {
    }

    public void setOverlayNeeded(boolean overlayNeeded) {
        this.overlayNeeded = overlayNeeded;
    }

    public boolean isOverlayNeeded() {
        return overlayNeeded;
    }

    public void setWriteSettingsNeeded(boolean writeSettingsNeeded) {
        this.writeSettingsNeeded = writeSettingsNeeded;
    }

    public boolean isWriteSettingsNeeded() {
        return writeSettingsNeeded;
    }
}
