/*
 * Maps a file entry to a drawable resource, by its folder flag first and then by the type
 * FileTypeUtils derives from its name, and decides whether a thumbnail can be made for it.
 */
package app.analysis;

import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

/**
 * The format icon of a file entry, and whether the image loader can make a thumbnail of it.
 */
public class FileIcons {

    /**
     * Folders get the folder icon; files the icon of their type by extension (picture, music,
     * app package), and any other file the unknown-format icon.
     */
    public static int getIconResId(FileSystemEntry file) {
        // Folders are checked first, so a folder named like a picture still gets the folder icon.
        if (file.isDirectory()) {
            return R.drawable.format_folder;
        }
        return getIconResId(file.getName());
    }

    /** The icon of a file by its name's type, as a drawable. */
    public static Drawable getIcon(String name) {
        // Resolved through the running application's resources.
        return FexApplication.getInstance().getResources().getDrawable(getIconResId(name));
    }

    private static int getIconResId(String name) {
        return getTypeIconResId(FileTypeUtils.getType(name));
    }

    /** The icon of a file type (FileTypeUtils' numbers). */
    public static int getTypeIconResId(int type) {
        // Tested in order and the first match wins; a video type, like any type not tested here,
        // falls through to the unknown icon.
        if (FileTypeUtils.isImage(type)) {
            return R.drawable.format_picture;
        }
        if (FileTypeUtils.isAudio(type)) {
            return R.drawable.format_music;
        }
        if (FileTypeUtils.isApk(type) || FileTypeUtils.isAppBundle(type) || FileTypeUtils.isAppArchive(type)
                || FileTypeUtils.isAppPackage(type)) {
            return R.drawable.format_apk;
        }
        return R.drawable.format_unkown;
    }

    /**
     * Local pictures and videos: the loader decodes pictures from the file and takes a frame of
     * a video as its thumbnail. Folders and remote files have none.
     */
    public static boolean supportsThumbnail(FileSystemEntry file) {
        // The local-path test comes before the type lookup, so remote entries never reach
        // FileTypeUtils.
        if (file.isDirectory() || !PathUtils.isLocalPath(file.getFullPath())) {
            return false;
        }
        int type = FileTypeUtils.getType(file.getName());
        return FileTypeUtils.isImage(type) || FileTypeUtils.isVideo(type);
    }
}
