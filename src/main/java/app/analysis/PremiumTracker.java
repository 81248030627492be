/*
 * Static holder of the note editor's setup and premium flag. init stores a Builder and takes its
 * premium value, and report later replaces only the flag. init must run first for config to be
 * set.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.io.OutputStream;

/**
 * Premium state as the note editor sees it: PremiumManager reports every change of the premium
 * state here.
 */
public class PremiumTracker {

    /**
     * Volatile so that a flag written by report on one thread is seen by readers on another.
     */
    private static volatile boolean premium;
    private static Builder config;

    /** The editor's setup: the app's context, premium state, file access and statistics. */
    public static void init(Builder builder) {
        config = builder;
        // Copies the flag out of the builder, so later setPremium calls on that builder are not
        // seen.
        premium = builder.premium;
    }

    /**
     * Records the new premium state.
     */
    public static void report(boolean isPremium) {
        premium = isPremium;
    }

    public static class Builder {
        /**
         * Fields are package-private so init can read them, and each setter returns the builder
         * for chaining.
         */
        Context context;
        boolean premium;
        boolean available;
        FileHandler fileHandler;
        EventHandler eventHandler;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setPremium(boolean premium) {
            this.premium = premium;
            return this;
        }

        public Builder setAvailable(boolean available) {
            this.available = available;
            return this;
        }

        public Builder setFileHandler(FileHandler fileHandler) {
            this.fileHandler = fileHandler;
            return this;
        }

        public Builder setEventHandler(EventHandler eventHandler) {
            this.eventHandler = eventHandler;
            return this;
        }
    }

    /** The app's file access, as the editor asks for it. */
    public interface FileHandler {
        String[] listPaths(String path, String mimeType);

        boolean checkPaths(String[] paths);

        boolean rename(String src, String dest);

        String getPathFromUri(Uri uri);

        boolean isSdCardPath(String path);

        boolean canWriteSdCard(String path);

        OutputStream openOutputStream(Activity activity, String path);

        String getDefaultPath();
    }

    /** The app's statistics of the editor. */
    public interface EventHandler {
        void logEvent(String category, JSONObject attributes);

        void onEditorStart(boolean freeLimit);

        void onEditorOpenedFrom(int fromType);

        void onEditorUsed();
    }
}
