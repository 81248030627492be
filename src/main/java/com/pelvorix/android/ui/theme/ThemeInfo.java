package com.pelvorix.android.ui.theme;

/**
 * A theme: the package its resources come from and the lock item that unlocks it (null for a
 * theme that needs no unlocking).
 */
public class ThemeInfo {

    public String themePackage;
    public String lockName;

    public ThemeInfo(String themePackage, String lockName) {
        this.themePackage = themePackage;
        this.lockName = lockName;
    }
}
