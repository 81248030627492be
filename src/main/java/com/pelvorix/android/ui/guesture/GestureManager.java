/*
 * Keeps the user's drawn gestures in one GestureLibrary backed by a file in the app's files
 * folder, held in a static field. load() must run before the other methods, because they all read
 * that field; isLoaded() tells whether it has run. Reads go straight to the loaded library, while
 * every change rewrites the whole file through save() and returns whether that worked.
 */
package com.pelvorix.android.ui.guesture;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's gestures, each kept under the name of the action it runs (a key of
 * gesture_action_keys, or "open_folder" and a path), in the file "gestures" of the app's files
 * folder.
 */
public class GestureManager {
    /**
     * Null until load() runs; each load replaces it with a new library read from the file.
     */
    private static GestureLibrary library;

    public static boolean isLoaded() {
        return library != null;
    }

    public static synchronized void load() {
        library = GestureLibraries.fromFile(new File(FexApplication.getInstance().getFilesDir(), "gestures"));
        library.load();
    }

    /** The names in alphabetical order. */
    public static List<String> getGestureNames() {
        List<String> names = new ArrayList<String>(library.getGestureEntries());
        Collections.sort(names);
        return names;
    }

    public static Gesture getGesture(String name) {
        List<Gesture> gestures = library.getGestures(name);
        // A GestureLibrary name can hold several gestures, but only the first one counts here; a
        // missing or empty entry gives null.
        return gestures == null || gestures.isEmpty() ? null : gestures.get(0);
    }

    /** Removes the gesture and saves the rest; false when they could not be saved. */
    public static boolean removeGesture(String name) {
        library.removeEntry(name);
        return library.save();
    }

    /** Keeps the gesture under the name in place of the one it had; false when not saved. */
    public static boolean replaceGesture(String name, Gesture gesture) {
        library.removeEntry(name);
        // The old entry is removed before the add, so the name ends up with exactly this one
        // gesture.
        library.addGesture(name, gesture);
        return library.save();
    }
}
