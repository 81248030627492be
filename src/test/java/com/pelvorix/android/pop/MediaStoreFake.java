/*
 * Stands in for the system side of a new file appearing. It acts as a content provider registered
 * under the media store authority, backed by an in-memory SQLite files table that queries,
 * inserts, updates and deletes go to directly. scan adds a row for a file, notifying observers of
 * the files URI. It then runs the app's media-store content job at once, with that row as the
 * triggering change, as the job scheduler would. install must run before the app starts.
 */
package com.pelvorix.android.pop;

import android.app.job.JobParameters;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;

import com.pelvorix.android.scanner.job.ESMediaStoreContentJob;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The system's side of new files: the media library (a files table the app queries) and the job
 * scheduler, which runs the app's content job when the library changes.
 */
public class MediaStoreFake extends ContentProvider {
    /**
     * Created in onCreate; the provider's methods assume onCreate has run.
     */
    private SQLiteDatabase db;

    /** Registers the media library; call before the app's start. */
    static void install() {
        // The provider is registered under the real media store authority, so the app's queries
        // for that authority reach this class.
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // Passing null gives a database that lives only in memory, so each provider starts with an
        // empty table.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_modified INTEGER, title_key TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The URI is ignored: every query reads the one files table. Selection, arguments and
        // order are passed through, with no grouping.
        return db.query("files", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("files", null, values);
        // Observers of the inserted URI are told of the change, as with a real new file. Update
        // and delete notify no one.
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row's URI is the table URI plus its row id, for example .../files/4 for id 4.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The media scanner finds the file; then the scheduler runs the job its change triggers. */
    static void scan(File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        // date_modified is in seconds, so the file time in milliseconds is divided by 1000; for
        // example 1700000123456 becomes 1700000123. title_key is left null.
        values.put("date_modified", file.lastModified() / 1000);
        Uri row = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(files, values);
        // The parameters name the new row as the triggering URI and the media store as the
        // triggering authority, the change a content job would be started for.
        JobParameters params = new JobParameters(null, null, 3, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, new Uri[]{row}, new String[]{MediaStore.AUTHORITY}, null);
        // The job is created through Robolectric and its onStartJob is called directly, so its
        // work starts before scan returns.
        Robolectric.setupService(ESMediaStoreContentJob.class).onStartJob(params);
    }
}
