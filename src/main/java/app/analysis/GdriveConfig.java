/*
 * Holds string settings in two maps keyed alike, values and extras, persisted to Gdrive.cfg in the
 * application's files directory as one line per key with key, value and extra joined by "#####".
 * The file is read lazily by the first synchronized accessor and counts as loaded only once a read
 * succeeds; save rewrites the whole file from memory. The longs map lives only in memory, since
 * neither load nor save touches it.
 */
package app.analysis;

import com.pelvorix.android.pop.FexApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class GdriveConfig {
    private final HashMap<String, String> values = new HashMap<>();
    private final HashMap<String, String> extras = new HashMap<>();
    private final HashMap<String, Long> longs = new HashMap<>();
    private boolean loaded = false;

    /**
     * Parses into temporary maps and swaps them in only after the whole file is read, so an
     * exception keeps the current contents and returns false. A missing file counts as success
     * with empty maps.
     */
    private boolean load() {
        HashMap<String, String> mapTmp = new HashMap<>();
        HashMap<String, String> extraTmp = new HashMap<>();
        try {
            File f = new File(FexApplication.getInstance().getFilesDir(), "Gdrive.cfg");
            if (f.exists()) {
                FileInputStream fileInput = new FileInputStream(f);
                DataInputStream input = new DataInputStream(fileInput);
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                while (true) {
                    String line;
                    if ((line = reader.readLine()) == null) {
                        break;
                    }
                    // Each line holds key, value and extra separated by "#####".
                    String[] array = line.split("#####");
                    // String.split drops trailing empty parts, so "k#####v#####" yields two parts
                    // and is skipped; a key repeated on a later line keeps its last value.
                    if (array.length != 3) continue;
                    mapTmp.put(array[0], array[1]);
                    extraTmp.put(array[0], array[2]);
                }
                input.close();
            }
            this.values.clear();
            this.values.putAll(mapTmp);
            this.extras.clear();
            this.extras.putAll(extraTmp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void ensureLoaded() {
        if (this.loaded) {
            return;
        }
        // A failed load leaves loaded false, so the next accessor retries.
        this.loaded = this.load();
    }

    /**
     * Writes one line per key in values; an extra whose key has no value is not saved, and a
     * missing extra is written as the text "null". Write errors are caught and discarded.
     */
    public void save() {
        GdriveConfig gdriveConfig = this;
        synchronized (gdriveConfig) {
            this.ensureLoaded();
            try {
                File f = new File(FexApplication.getInstance().getFilesDir(), "Gdrive.cfg");
                BufferedWriter output = new BufferedWriter(new FileWriter(f));
                for (Map.Entry<String, String> kv : this.values.entrySet()) {
                    String key = kv.getKey();
                    String value = kv.getValue();
                    output.write(String.valueOf(key) + "#####" + value + "#####" + this.extras.get(key) + "\r\n");
                }
                output.flush();
                output.close();
            } catch (Exception e) {
            }
        }
    }

    public synchronized String getExtra(String key) {
        this.ensureLoaded();
        return this.extras.get(key);
    }

    public synchronized void putExtra(String key, String value) {
        this.ensureLoaded();
        this.extras.put(key, value);
    }

    public synchronized String getValue(String key) {
        this.ensureLoaded();
        return this.values.get(key);
    }

    public synchronized void putValue(String key, String value) {
        this.ensureLoaded();
        this.values.put(key, value);
    }

    public synchronized boolean contains(String key) {
        this.ensureLoaded();
        return this.values.containsKey(key);
    }

    /**
     * Clears the key from all three maps and saves at once; save re-enters the lock already held
     * on this object, so it does not block.
     */
    public synchronized void remove(String key) {
        this.ensureLoaded();
        this.values.remove(key);
        this.extras.remove(key);
        this.longs.remove(key);
        this.save();
    }

    public long getLong(String key) {
        Long l = this.longs.get(key);
        return l == null ? 0 : l;
    }

    public void putLong(String key, long value) {
        this.longs.put(key, value);
    }
}
