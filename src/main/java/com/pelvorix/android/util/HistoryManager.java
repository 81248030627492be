package com.pelvorix.android.util;

import android.graphics.Bitmap;

import com.pelvorix.android.pop.FexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The folders the user visited: the back and forward stacks of the window, and the records of
 * visited paths (newest first, at most MAX_RECORDS) that the history popup lists. The records are
 * kept in the app's files folder.
 */
public class HistoryManager {
    private static final int MAX_RECORDS = 50;
    private static final String RECORDS_FILE = "history";
    private static HistoryManager instance;

    private final LinkedList<String> backStack = new LinkedList<String>();
    private final LinkedList<String> forwardStack = new LinkedList<String>();
    private final LinkedList<String> records = new LinkedList<String>();
    private boolean loaded;

    /**
     * A row of the history list: a visited path, or a pinned entry (a storage or shortcut).
     */
    public static class HistoryItem {
        public String path;
        public String displayName;
        public String title;
        public int type;
        public int iconRes;
        public Bitmap icon;
        public boolean pinned;
        public boolean isStorage;
        public String entryKey;
        public String entryName;

        public HistoryItem(String path) {
            this.path = path;
        }
    }

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    private static File getRecordsFile() {
        return new File(FexApplication.getInstance().getFilesDir(), RECORDS_FILE);
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the saved records.
     */
    public synchronized void load() throws IOException {
        loaded = true;
        File file = getRecordsFile();
        if (!file.exists()) {
            return;
        }
        records.clear();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null && records.size() < MAX_RECORDS) {
                if (line.length() > 0) {
                    records.add(line);
                }
            }
        } finally {
            reader.close();
        }
    }

    private void save() {
        try {
            FileWriter writer = new FileWriter(getRecordsFile());
            try {
                for (String path : records) {
                    writer.write(path);
                    writer.write('\n');
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The window went to path: it goes on the back stack, the forward stack is dropped, and with
     * record the path moves to the top of the records.
     */
    public synchronized void addPath(String path, boolean record) {
        if (path == null) {
            return;
        }
        if (backStack.isEmpty() || !path.equals(backStack.getLast())) {
            backStack.add(path);
        }
        forwardStack.clear();
        if (record) {
            if (!loaded) {
                // The records of earlier runs are read before the first new one is saved over them.
                try {
                    load();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Records are folders, kept with the trailing "/" by which the history list knows one;
            // the home page is kept as its window's path.
            String folder = path.endsWith("/") || PathUtils.isHomePath(path) ? path : path + "/";
            records.remove(folder);
            records.addFirst(folder);
            while (records.size() > MAX_RECORDS) {
                records.removeLast();
            }
            save();
        }
    }

    public synchronized HistoryItem[] getHistoryItems() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        for (String path : records) {
            items.add(new HistoryItem(path));
        }
        return items.toArray(new HistoryItem[items.size()]);
    }

    public synchronized void clearBackStack() {
        backStack.clear();
    }

    public synchronized void clearForwardStack() {
        forwardStack.clear();
    }

    public synchronized void clearRecords() {
        records.clear();
        save();
    }
}
