/*
 * Keeps a process-wide cache of drive quotas keyed by account root, and resolves any path to the
 * quota of the longest root it starts with. fetchQuota runs on a ThreadPools worker. It can first
 * ask the net disk file system to read the quota again and then reads the cache, so that refresh
 * changes the result only if the read stores it through setSpaceInfo. The other methods wrap drive
 * calls so that runtime errors surface as NetFsException, and the sign-in queries always return
 * null.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.netfs.NetFsException;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.FileSystemManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Storage quota of cloud drive and net disk accounts, as the account's file system last reported
 * it. Paths are matched to the account by the longest known root they start with.
 */
public class CloudAuth {

    /**
     * Each value is {total, used} in bytes; every access locks on the map itself.
     */
    private static final Map<String, long[]> quotas = new HashMap<String, long[]>();

    /**
     * Records an account's quota: total and used bytes.
     */
    public static void setSpaceInfo(String accountRoot, long total, long used) {
        if (accountRoot == null) {
            return;
        }
        synchronized (quotas) {
            // A later report for the same root replaces the earlier one.
            quotas.put(accountRoot, new long[]{total, used});
        }
    }

    /**
     * {total, used} bytes of the account that holds the path, or null when no quota was reported
     * for it.
     */
    public static long[] getSpaceInfo(String path) {
        if (path == null) {
            return null;
        }
        synchronized (quotas) {
            String best = null;
            for (String root : quotas.keySet()) {
                if (path.startsWith(root) && (best == null || root.length() > best.length())) {
                    best = root;
                }
            }
            // A copy is returned, so callers cannot change the cached array.
            return best == null ? null : quotas.get(best).clone();
        }
    }

    /**
     * Total and used bytes of a drive account.
     */
    public static class QuotaInfo {
        private final long total;
        private final long used;

        public QuotaInfo(long total, long used) {
            this.total = total;
            this.used = used;
        }

        public long getTotal() {
            return total;
        }

        public long getUsed() {
            return used;
        }
    }

    public interface QuotaCallback {
        void onQuota(QuotaInfo quota);
    }

    /**
     * Hands the account's quota to callback on a worker thread: the one its file system reported
     * (asked for it again with refresh), or null when none is known.
     */
    public static void fetchQuota(Context context, final String accountPath, final QuotaCallback callback,
                                  final boolean refresh) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    // The return value is discarded; only the cache read below gives the result.
                    com.pelvorix.fs.impl.netdisk.NetDiskFileSystem.readQuota(accountPath);
                }
                long[] info = getSpaceInfo(accountPath);
                // The callback runs on the worker thread, not the caller's, and gets null when no
                // root matches.
                callback.onQuota(info == null ? null : new QuotaInfo(info[0], info[1]));
            }
        });
    }

    /**
     * Whether the drive path exists; NetFsException when the drive can't be asked.
     */
    public static boolean exists(String path) throws NetFsException {
        try {
            return FileSystemManager.getInstance().exists(path);
        } catch (RuntimeException e) {
            // Only runtime exceptions are wrapped, and the original is kept as the cause.
            throw new NetFsException("Network error", e);
        }
    }

    /**
     * Whether the drive path is a folder, as its drive says; NetFsException when the drive can't
     * be asked.
     */
    public static boolean isDirectory(String path) throws NetFsException {
        try {
            return FileSystemManager.getInstance().isDirectory(path);
        } catch (RuntimeException e) {
            throw new NetFsException("Network error", e);
        }
    }

    /**
     * The credential that a drive's shared sign-in text gives. The sign-in service is not part of
     * this build (see README), so none does: null.
     */
    public static String getCredential(String netType, String shareText) {
        // Always null, whatever the arguments.
        return null;
    }

    /** The sign-in of the device token at the service; none here (null). */
    public static Object queryAuthInfo(String token, String netType) {
        return null;
    }

    /** The sign-in that a forced registration gives; none here (null). */
    public static Object queryForcedAuthInfo(String token, String regToken, String netType) {
        return null;
    }

    /**
     * Whether the path is a cloud file that gets a share link as it is, with no upload first: one
     * on the cloud (pcs) disk.
     */
    public static boolean supportsShareLink(String path) {
        return com.pelvorix.android.util.PathUtils.isPcsPath(path);
    }

    /**
     * The public link of a cloud file, made by the drive that holds it (the cloud (pcs) disk, or a
     * drive with its own client behind "net://"); null when it makes none, which the caller
     * reports as a network error.
     */
    public static String createShareUrl(String path) throws NetFsException {
        // Any path that is not a pcs path goes to the net disk file system, whatever its scheme.
        return com.pelvorix.android.util.PathUtils.isPcsPath(path) ? com.pelvorix.fs.impl.pcs.PcsFileSystem.createShare(path)
                : com.pelvorix.fs.impl.netdisk.NetDiskFileSystem.createShare(path);
    }
}
