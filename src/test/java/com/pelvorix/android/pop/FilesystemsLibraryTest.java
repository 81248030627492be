package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The library views of the main window: music, pictures and videos from the media library, apks and documents from the storage. */
@RunWith(RobolectricTestRunner.class)
public class FilesystemsLibraryTest {

    /** The system's media library: a table per kind ("audio", "images"), as the media scanner fills it. */
    public static class MediaLibrary extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String kind : new String[]{"audio", "images", "video"}) {
                db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, _data TEXT, title_key TEXT, bucket_display_name TEXT)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(1), null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void reset() {
        PermissionState.getInstance().setState(-1);
    }

    static File file(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), path.getBytes("UTF-8"));
        return file;
    }

    static void scan(Uri kind, File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title_key", file.getName());
        values.put("bucket_display_name", file.getParentFile().getName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(kind, values);
    }

    @Test
    public void musicPicturesVideosDocumentsAndApksListTheirKind() throws Exception {
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        scan(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file("Music/song.mp3"));
        scan(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file("Download/talk.ogg"));
        File gone = file("Music/gone.mp3");
        scan(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone);
        gone.delete();
        scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file("DCIM/Camera/beach.jpg"));
        file("Download/app.apk");
        file("Download/Old/game.apk");
        file("Download/notes.txt");
        scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file("Movies/trip.mp4"));
        file("Documents/report.pdf");

        // The music page binds the player's service.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class),
                Robolectric.buildService(AudioPlayerService.class).create().get().onBind(null));
        FileExplorerActivity main = StartPath.startToMain();
        main.openPath("music://");
        assertEquals(Arrays.asList("song.mp3", "talk.ogg"), FsPages.awaitNames(main, "talk.ogg"));
        main.openPath("pic://");
        assertEquals(Arrays.asList("beach.jpg"), FsPages.awaitNames(main, "beach.jpg"));
        main.openPath("apk://");
        assertEquals(Arrays.asList("app.apk", "game.apk"), FsPages.awaitNames(main, "game.apk"));
        main.openPath("video://");
        assertEquals(Arrays.asList("trip.mp4"), FsPages.awaitNames(main, "trip.mp4"));
        main.openPath("book://");
        assertEquals(Arrays.asList("report.pdf"), FsPages.awaitNames(main, "report.pdf"));
    }
}
