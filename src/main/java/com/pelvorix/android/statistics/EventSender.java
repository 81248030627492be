/*
 * sendEvent, sendValue and endEvent build a record on the caller's thread, holding the event, its
 * kind and the current time, then queue an append. flush queues an upload on the same single
 * worker thread. Because that thread runs tasks in submission order, an upload always sees every
 * record queued before it, and no two tasks touch the log file at once. Each append reads the
 * whole file, adds one line and rewrites it. writeLines trims the file to the newest MAX_EVENTS
 * lines on every write.
 */
package com.pelvorix.android.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records usage events on the device, one JSON object a line in files/statistics/events.log, and
 * on flush posts them as a JSON array to the server address saved in the "statistics" settings
 * under "server_url". Without an address events only stay on the device. A server that does not
 * answer, or answers with an error, leaves the events in place for the next flush. At most
 * MAX_EVENTS are kept; older ones are dropped first. All file and network work runs on one
 * background thread, so callers never wait and never see a failure.
 */
public class EventSender {
    public static final String PREFS_NAME = "statistics";
    public static final String KEY_SERVER_URL = "server_url";
    /**
     * Enforced by writeLines on every write, not by the callers.
     */
    static final int MAX_EVENTS = 1000;
    /**
     * Used for both the connect timeout and the read timeout, so one upload can wait up to about
     * twenty seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Created on first use under the class lock and kept for the life of the process.
     */
    private static EventSender instance;

    /**
     * The only thread that reads or writes the log file, which keeps the read-modify-write steps
     * from interleaving.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized EventSender getInstance() {
        if (instance == null) {
            instance = new EventSender();
        }
        return instance;
    }

    /** Records an event with its values (may be null). */
    public void sendEvent(String event, JSONObject values) {
        JSONObject record = newRecord(event, "event");
        try {
            if (values != null) {
                // The values are copied by serialising and parsing them, so later changes by the
                // caller do not alter the queued record. If the copy fails, the record is appended
                // without "values".
                record.put("values", new JSONObject(values.toString()));
            }
        } catch (Exception e) {
        }
        append(record);
    }

    /** Records a single value under a parent event. */
    public void sendValue(String value, String parentEvent) {
        JSONObject record = newRecord(parentEvent, "value");
        try {
            record.put("value", value);
        } catch (Exception e) {
        }
        append(record);
    }

    /** Records that a lasting event (a screen, a task) has ended. */
    public void endEvent(String event) {
        append(newRecord(event, "end"));
    }

    /** Posts the recorded events to the server, when an address is set. */
    public void flush() {
        // Queued behind any appends already submitted, so events recorded before flush is called
        // are included in this upload.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    private JSONObject newRecord(String event, String kind) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("kind", kind);
            // The time is taken when the caller records the event, not when the worker writes it.
            record.put("time", System.currentTimeMillis());
        } catch (Exception e) {
        }
        return record;
    }

    private void append(final JSONObject record) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = getLogFile();
                if (file == null) {
                    return;
                }
                // Reads the whole file each time; the cost stays bounded because writeLines keeps
                // at most MAX_EVENTS lines.
                List<String> lines = readLines(file);
                // For example, with 1000 lines already stored this makes 1001, and writeLines then
                // drops the oldest line.
                lines.add(record.toString());
                writeLines(file, lines);
            }
        });
    }

    /** Runs on the worker: sends everything recorded and, on a 2xx answer, forgets it. */
    private void upload() {
        Context context = FexApplication.getInstance();
        File file = getLogFile();
        if (context == null || file == null) {
            return;
        }
        // The address is read again on every flush, so a new setting takes effect at the next
        // flush.
        String address = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, null);
        List<String> lines = readLines(file);
        // With no address or no events nothing is sent and the file is left as it is.
        if (TextUtils.isEmpty(address) || lines.isEmpty()) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            JSONArray array = new JSONArray();
            for (String line : lines) {
                // A line that does not parse throws into the catch, so nothing is sent and all
                // lines stay in the file.
                array.put(new JSONObject(line));
            }
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded in UTF-8 to match the charset in the Content-Type header.
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
            // This waits for the server's answer, bounded by the read timeout.
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                // events recorded while sending are kept
                List<String> now = readLines(file);
                // Drops the first lines.size() lines, the ones just sent, and keeps the rest. For
                // example, 5 sent and 7 now in the file keeps the last 2. Math.min keeps subList
                // in range if the file has become shorter.
                writeLines(file, new ArrayList<String>(now.subList(Math.min(lines.size(), now.size()), now.size())));
            }
        } catch (Exception e) {
            // no answer: keep the events for the next flush
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, so the connection is always released.
                connection.disconnect();
            }
        }
    }

    private File getLogFile() {
        Context context = FexApplication.getInstance();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "statistics");
        // If the directory cannot be made, null is returned and the caller skips its work without
        // error.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "events.log");
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        if (!file.exists()) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Empty lines are skipped, so a trailing newline never becomes an empty record.
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return lines;
    }

    private static void writeLines(File file, List<String> lines) {
        // For example, 1005 lines give from = 5, so only the newest 1000 are written; with 1000 or
        // fewer, from is 0.
        int from = Math.max(0, lines.size() - MAX_EVENTS);
        Writer writer = null;
        try {
            // Opening the stream empties the file first, so a write error partway leaves only the
            // lines written until then.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            for (int i = from; i < lines.size(); i++) {
                writer.write(lines.get(i));
                writer.write('\n');
            }
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
