package app.analysis;

import java.util.HashMap;
import java.util.Map;

/**
 * Storage quota of cloud drive and net disk accounts, as the account's file system last reported
 * it. Paths are matched to the account by the longest known root they start with.
 */
public class CloudAuth {

    private static final Map<String, long[]> quotas = new HashMap<String, long[]>();

    /**
     * Records an account's quota: total and used bytes.
     */
    public static void setSpaceInfo(String accountRoot, long total, long used) {
        if (accountRoot == null) {
            return;
        }
        synchronized (quotas) {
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
            return best == null ? null : quotas.get(best).clone();
        }
    }
}
