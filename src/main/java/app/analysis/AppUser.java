/*
 * Collects display facts for one installed package from PackageManager and its ApplicationInfo
 * when it is built; the getters only return those stored values, so a later update of the package
 * shows only in a new AppUser.
 */
package app.analysis;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Installed package facts shown for an app file: label, apk size, update time and whether it is
 * a user app.
 */
public class AppUser {

    public String packageName;
    private String label;
    private long size;
    private long lastModified;
    private boolean userApp;

    public AppUser(PackageManager pm, ApplicationInfo info) {
        packageName = info.packageName;
        CharSequence name = info.loadLabel(pm);
        // A null label from loadLabel falls back to the package name.
        label = name == null ? packageName : name.toString();
        File apk = info.sourceDir == null ? null : new File(info.sourceDir);
        // Without a sourceDir both size and time stay 0; the install or update time read below can
        // still replace that time.
        size = apk == null ? 0 : apk.length();
        lastModified = apk == null ? 0 : apk.lastModified();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            lastModified = pi.lastUpdateTime;
        } catch (Exception e) {
            // keeps the apk file time
        }
        // Updated system apps count as system apps too.
        userApp = (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    /** Size of the apk in bytes. */
    public long getSize() {
        return size;
    }

    /** Time the package was installed or last updated. */
    public long getLastModified() {
        return lastModified;
    }

    public boolean isUserApp() {
        return userApp;
    }
}
