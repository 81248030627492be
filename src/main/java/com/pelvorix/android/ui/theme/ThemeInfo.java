/*
 * Describes one theme and drives its install. A theme whose package file is already downloaded
 * goes straight to the installer; otherwise a background download fetches the file and the handler
 * is told of its progress. The progress field is shared between the download thread and the UI,
 * which reads it through bindProgress and bindButton whenever the handler message arrives. The
 * file is written under a temporary name and renamed only when the download completes, so its
 * presence means a whole download.
 */
package com.pelvorix.android.ui.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppPreferences;
import com.pelvorix.android.pop.app.IntentHelper;
import com.pelvorix.android.util.ThreadPools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A theme: the package its resources come from and the lock item that unlocks it (null for a
 * theme that needs no unlocking). A theme other than the app's own is a package of its own,
 * downloaded from the theme server (app preferences, key theme_server_url) as
 * packageName + version + ".apk" and installed by the system's installer.
 */
public class ThemeInfo {
    /**
     * The server is read from preferences at each download, so a changed server takes effect on
     * the next one.
     */
    public static final String KEY_SERVER_URL = "theme_server_url";
    /** What the handler is sent while a download moves on and when it ends. */
    public static final int MSG_DOWNLOAD = 2;

    public String packageName;
    public String lockId;
    public String title;
    /**
     * Part of the file name, so each version downloads to a file of its own.
     */
    public int version;
    /**
     * Cached after the first successful load, until refresh() clears it.
     */
    private Drawable icon;
    /** Percent downloaded; -1 while no download runs. */
    private volatile int progress = -1;

    public ThemeInfo(String packageName, String lockId) {
        this.packageName = packageName;
        this.lockId = lockId;
    }

    public ThemeInfo(String packageName, String lockId, String title, int version) {
        this(packageName, lockId);
        this.title = title;
        this.version = version;
    }

    public boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package counts as installed even when the package manager lookup
            // fails.
            return context.getPackageName().equals(packageName);
        }
    }

    /** Forgets the icon, so that the installed package's own is shown. */
    public void refresh() {
        icon = null;
    }

    /** The installed package's icon, null while it is not installed. */
    public Drawable loadIcon(Context context, Handler handler) {
        if (icon == null) {
            try {
                // A failed lookup leaves icon null, so the next call tries again and picks up a
                // package installed since.
                icon = context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return icon;
    }

    public void bindProgress(ProgressBar progressBar) {
        progressBar.setVisibility(progress < 0 ? View.GONE : View.VISIBLE);
        // Clamped to 0 so that -1 never reaches the bar, which is hidden in that case anyway.
        progressBar.setProgress(Math.max(progress, 0));
    }

    /** The button waits while the download runs. */
    public void bindButton(Button button) {
        button.setEnabled(progress < 0);
    }

    /** The folder that the downloaded packages are kept in. */
    public String getBasePath() {
        return AppPaths.WORK_DIR + "/theme/";
    }

    /** Installs the downloaded package, or downloads it first. */
    public void startDownload(final Context context, final Handler handler) {
        // For example, package "a.b" at version 3 gives "a.b3.apk" in the theme folder.
        final File apk = new File(getBasePath() + packageName + version + ".apk");
        if (apk.exists()) {
            context.startActivity(IntentHelper.getInstallIntent(context, apk.getPath()));
            return;
        }
        // While a download runs, progress is 0 or more, so a second call does nothing.
        if (progress >= 0) {
            return;
        }
        // Set before the thread starts, so a quick second tap already sees a running download and
        // the handler can show 0 percent at once.
        progress = 0;
        handler.sendEmptyMessage(MSG_DOWNLOAD);
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                File part = new File(apk.getPath() + ".part");
                try {
                    String server = AppPreferences.getInstance().getString(KEY_SERVER_URL, "");
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + apk.getName()).openConnection();
                    // getContentLength returns -1 when the server sends no length; progress then
                    // stays at 0 until the end.
                    long total = connection.getContentLength();
                    apk.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        // read returns -1 at the end of the stream, and the loop stops on anything
                        // not above 0.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // For example, 4096 of 8192 bytes gives 50. done is a long, so
                                // done * 100 stays in range for large files.
                                progress = (int) (done * 100 / total);
                                handler.sendEmptyMessage(MSG_DOWNLOAD);
                            }
                        }
                    }
                    // Only a whole package gets the name that tells it is there.
                    part.renameTo(apk);
                } catch (Exception e) {
                    // Any failure removes the partial file, so nothing is left under the temporary
                    // name.
                    part.delete();
                } finally {
                    // Runs on success and on failure, so the bar hides and the button is enabled
                    // again; the next startDownload then finds the finished file or tries again.
                    progress = -1;
                    handler.sendEmptyMessage(MSG_DOWNLOAD);
                }
            }
        });
    }
}
