/*
 * Sorts a path into video, audio or image by the single type FileTypeUtils gives it, so a path
 * matches at most one check.
 */
package com.pelvorix.fs.impl.media;

import com.pelvorix.android.util.FileTypeUtils;

/**
 * Media kind of a path by its extension, as MediaStore sorts files.
 */
public class MediaFileTypes {

    public static boolean isVideo(String path) {
        return FileTypeUtils.getType(path) == FileTypeUtils.TYPE_VIDEO;
    }

    public static boolean isAudio(String path) {
        return FileTypeUtils.getType(path) == FileTypeUtils.TYPE_AUDIO;
    }

    public static boolean isImage(String path) {
        return FileTypeUtils.getType(path) == FileTypeUtils.TYPE_IMAGE;
    }
}
