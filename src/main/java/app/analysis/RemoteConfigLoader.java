/*
 * Callers read through loadConfig or its two aliases and refresh through prepare or fetchRemote. A
 * fetch runs on ThreadPools and lands in applyRemote, which replaces the in-memory response under
 * the same lock that loadConfig takes. Subclasses supply parseConfig and may override loadCached,
 * getDefaultData and postProcess; every response, null included, passes through postProcess before
 * it is kept. The stored version goes with each request as the v parameter.
 */
package app.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.ThreadPools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Base of the remote config loaders. Each loader serves one named config: loadConfig answers from
 * memory, else from the copy stored by the last fetch (loaders built with useCache), else from the
 * built-in getDefaultData. fetchRemote asks the config server, whose base address is the setting
 * KEY_SERVER_URL in the PREFS_NAME preferences; with no address set or no server answering, the
 * loader keeps what it has.
 */
public abstract class RemoteConfigLoader {

    private static final String TAG = "RemoteConfig";

    /**
     * Preferences holding the server address and the stored configs.
     */
    public static final String PREFS_NAME = "remote_config";

    /**
     * Base address of the config server, e.g. "https://host/config"; empty means never fetch.
     */
    public static final String KEY_SERVER_URL = "remote_config_server_url";

    /**
     * Text and version are kept under "data_" + key and "version_" + key, so loaders with
     * different keys share one preferences file without clashing.
     */
    private static final String KEY_DATA_PREFIX = "data_";
    private static final String KEY_VERSION_PREFIX = "version_";
    /**
     * Applied to both connecting and reading, so a stalled server holds a pool thread for at most
     * about 15 seconds per phase.
     */
    private static final int TIMEOUT_MS = 15000;

    protected final String key;
    private final boolean useCache;

    /**
     * Read and written only under the object's lock: by loadConfig, applyRemote and prepare's
     * reset.
     */
    private AdResponse current;
    /**
     * True once loadConfig or a fetch has produced a result (possibly null) since the last
     * prepare, so a config that parses to null is not parsed again on every call.
     */
    private boolean loaded;
    /**
     * Set before the background task is queued and cleared in its finally block, so the next fetch
     * can run after a failed one too.
     */
    private volatile boolean fetching;

    protected RemoteConfigLoader(String key) {
        // Without useCache nothing fetched is stored, so such a loader starts again from
        // getDefaultData after every prepare.
        this(key, false);
    }

    /**
     * @param useCache whether a fetched config is stored and read back on later starts
     */
    protected RemoteConfigLoader(String key, boolean useCache) {
        this.key = key;
        this.useCache = useCache;
    }

    /**
     * Builds the response from config text.
     *
     * @param version the version the server gave the text, 0 for built-in text
     * @param local   true for stored or built-in text, false for text just fetched
     */
    protected abstract AdResponse parseConfig(String json, int version, boolean local);

    /**
     * The response already in memory, or null to make loadConfig read it.
     */
    protected AdResponse loadCached() {
        return current;
    }

    /**
     * Built-in config used while nothing is stored; null means none.
     */
    protected String getDefaultData() {
        return null;
    }

    /**
     * Last step for every parsed response before it is kept; the result is what loadConfig
     * returns.
     */
    protected AdResponse postProcess(AdResponse response) {
        return response;
    }

    protected void onError(Throwable e) {
        AppLog.logError(TAG, key + ": " + e);
    }

    public String getKey() {
        return key;
    }

    public boolean isUseCache() {
        return useCache;
    }

    /**
     * Returns the current response, reading the stored or built-in config on first use.
     */
    public synchronized AdResponse loadConfig() {
        AdResponse cached = loadCached();
        // loaded keeps a config that parsed to null from being parsed again on each call; only
        // prepare clears it.
        if (cached != null || loaded) {
            // A loader that keeps its own copy (loadCached) gets a fetched config it has not taken yet.
            return cached != null ? cached : current;
        }
        loaded = true;
        AdResponse response = null;
        SharedPreferences prefs = getPrefs();
        // With useCache off, or no preferences yet, stored is null and only the built-in text is
        // tried.
        String stored = useCache && prefs != null ? prefs.getString(KEY_DATA_PREFIX + key, null) : null;
        try {
            if (!TextUtils.isEmpty(stored)) {
                // Stored text wins over the built-in text; its version is the one saved with it by
                // applyRemote.
                response = parseConfig(stored, prefs.getInt(KEY_VERSION_PREFIX + key, 0), true);
            } else {
                String defaults = getDefaultData();
                if (!TextUtils.isEmpty(defaults)) {
                    response = parseConfig(defaults, 0, true);
                }
            }
        } catch (Exception e) {
            // A parser exception counts as no config, and loaded stays true, so it is not retried
            // until prepare.
            onError(e);
            response = null;
        }
        // postProcess also receives null here, so an override must accept null.
        current = postProcess(response);
        return current;
    }

    /**
     * Same as loadConfig.
     */
    public AdResponse getConfig() {
        return loadConfig();
    }

    /**
     * Same as loadConfig.
     */
    public AdResponse getAdResponse() {
        return loadConfig();
    }

    /**
     * Drops the response in memory so the next loadConfig reads it again, and fetches anew.
     */
    public void prepare() {
        synchronized (this) {
            // Cleared under the lock, so a loadConfig already running finishes before the reset.
            current = null;
            loaded = false;
        }
        // Runs outside the lock; until the answer lands, loadConfig reads the stored or built-in
        // text again.
        fetchRemote();
    }

    /**
     * Fetches this config from the server off the calling thread. Does nothing when no server
     * address is set or a fetch is already running; a failed fetch keeps the current response.
     */
    public void fetchRemote() {
        final String server = getServerUrl();
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(key) || fetching) {
            return;
        }
        fetching = true;
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = download(server);
                    // An empty body, or the null from a non-200 answer, leaves the current
                    // response as it is.
                    if (!TextUtils.isEmpty(body)) {
                        applyRemote(body);
                    }
                } catch (Exception e) {
                    onError(e);
                } finally {
                    fetching = false;
                }
            }
        });
    }

    private synchronized void applyRemote(String body) {
        int version = 0;
        try {
            // Example: a body starting {"version":7 stores 7, and the next download asks with v=7;
            // text that is not an object keeps version 0.
            version = new JSONObject(body).optInt("version", 0);
        } catch (Exception ignore) {
            // Not an object; the loader's parser decides what to make of it.
        }
        // Parsing runs before anything is stored, so text whose parsing throws is neither stored
        // nor applied; the exception reaches onError through fetchRemote's catch.
        AdResponse response = parseConfig(body, version, false);
        SharedPreferences prefs = getPrefs();
        if (useCache && prefs != null) {
            prefs.edit()
                    .putString(KEY_DATA_PREFIX + key, body)
                    .putInt(KEY_VERSION_PREFIX + key, version)
                    .apply();
        }
        current = postProcess(response);
        // Set so that the next loadConfig returns this response rather than reading storage.
        loaded = true;
    }

    /**
     * GETs "server/key?v=storedVersion" and returns the body of a 200 answer, else null.
     */
    private String download(String server) throws Exception {
        SharedPreferences prefs = getPrefs();
        int version = prefs != null ? prefs.getInt(KEY_VERSION_PREFIX + key, 0) : 0;
        String url = Uri.parse(server).buildUpon()
                .appendPath(key)
                .appendQueryParameter("v", String.valueOf(version))
                .build().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            // Any code other than 200 gives null, which fetchRemote treats as nothing new.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * True while the app counts as newly installed: installed less than newUserDays days ago. -1
     * or a failed lookup counts as not new.
     */
    protected boolean isFresh(int newUserDays) {
        if (newUserDays < 0) {
            return false;
        }
        try {
            Context context = FexApplication.getInstance();
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Example: newUserDays 7 gives 604,800,000 ms, so an install 3 days old is fresh and
            // one 8 days old is not; the 24L keeps the product in long arithmetic. With 0 days no
            // install counts as fresh.
            return System.currentTimeMillis() - installed < newUserDays * 24L * 60 * 60 * 1000;
        } catch (Exception e) {
            return false;
        }
    }

    private static String getServerUrl() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getString(KEY_SERVER_URL, "") : "";
    }

    /**
     * Null before the application exists, which reads as nothing stored and no server.
     */
    private static SharedPreferences getPrefs() {
        Context context = FexApplication.getInstance();
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }
}
