/*
 * Reads remote file systems through FileSystemManager in two levels: listFiles gets the account
 * entries under a protocol root, and loadEntries lists the top-level files of each account in turn
 * and joins them. Read errors are logged and swallowed at each level, so a failing account drops
 * only its own files. loadAccounts instead builds entries from the net disk paths stored in
 * AppSettings.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.android.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists what is stored under a remote protocol root such as "net://" or "ftp://": the accounts
 * (servers) signed in, and the files at the top of each.
 */
public class CloudAccountLoader {

    /**
     * The accounts under the protocol root; empty when there are none or the root cannot be read.
     */
    public static List<FileSystemEntry> listFiles(Context context, String protocol) {
        List<FileSystemEntry> result = new ArrayList<>();
        try {
            // Only RuntimeException is caught; a null list counts as empty.
            List<FileSystemEntry> list = FileSystemManager.getInstance(context).listFiles(protocol);
            if (list != null) {
                result.addAll(list);
            }
        } catch (RuntimeException e) {
            AppLog.logError("CloudAccountLoader", protocol + ": " + e);
        }
        return result;
    }

    /**
     * The files directly inside each account of the protocol; accounts that cannot be read are
     * skipped. The list is never null and may be sorted by the caller.
     */
    public static List<FileSystemEntry> loadEntries(Context context, String protocol) {
        List<FileSystemEntry> result = new ArrayList<>();
        for (FileSystemEntry account : listFiles(context, protocol)) {
            try {
                // Each account is listed on its own, so files keep the order of their accounts and
                // one failure leaves the others' entries in place.
                List<FileSystemEntry> children = FileSystemManager.getInstance(context).listFiles(account, false, null);
                if (children != null) {
                    result.addAll(children);
                }
            } catch (RuntimeException e) {
                AppLog.logError("CloudAccountLoader", account.getFullPath() + ": " + e);
            }
        }
        return result;
    }

    /**
     * The drive accounts signed in, as the backup screens show them (see
     * AppSettings.getAccountEntry).
     */
    public static List<FileSystemEntry> loadAccounts(Context context) {
        List<FileSystemEntry> result = new ArrayList<>();
        // One entry per stored path, in stored order; context is not used here.
        for (String path : AppSettings.getInstance().getNetDiskPaths()) {
            result.add(AppSettings.toAccountEntry(path));
        }
        return result;
    }
}
