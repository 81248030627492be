package com.pelvorix.android.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File types told by the extension. The numbers follow the app's categories: 1 image, 2 audio,
 * 3 video, 4 text, 5 archive, 6 apk; then 7 document (office, pdf, e-book), 8 app bundle,
 * 9 app backup, 10 app archive, 11 app package, and 0 for any other extension.
 */
public class FileTypeUtils {
    private static final FileTypeUtils instance = new FileTypeUtils();

    /** The one instance, for the lists that keep the type tables at hand. */
    public static FileTypeUtils getInstance(android.content.Context context) {
        return instance;
    }

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_TEXT = 4;
    public static final int TYPE_ARCHIVE = 5;
    public static final int TYPE_APK = 6;
    public static final int TYPE_DOCUMENT = 7;
    public static final int TYPE_APP_BUNDLE = 8;
    public static final int TYPE_APP_BACKUP = 9;
    public static final int TYPE_APP_ARCHIVE = 10;
    public static final int TYPE_APP_PACKAGE = 11;

    private static final Map<String, Integer> types = new HashMap<String, Integer>();

    static {
        add(TYPE_IMAGE, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff", "ico", "wbmp",
                "dng", "cr2", "nef", "arw", "raw", "svg");
        add(TYPE_AUDIO, "mp3", "wav", "wma", "ogg", "oga", "opus", "m4a", "aac", "flac", "amr", "ape", "mid", "midi",
                "mka", "3ga", "ra", "aiff", "awb", "imy", "xmf", "ota", "rtttl");
        add(TYPE_VIDEO, "mp4", "mkv", "avi", "3gp", "3gpp", "3g2", "mov", "wmv", "flv", "webm", "m4v", "mpg", "mpeg",
                "ts", "m2ts", "mts", "vob", "rm", "rmvb", "asf", "f4v", "divx", "ogv");
        add(TYPE_TEXT, "txt", "log", "xml", "json", "html", "htm", "xhtml", "csv", "ini", "conf", "cfg", "properties",
                "md", "java", "c", "h", "cpp", "js", "css", "py", "sh", "prop", "rc", "srt", "ass", "lrc", "vcf", "yml",
                "yaml");
        add(TYPE_DOCUMENT, "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods", "odp", "rtf", "wps",
                "et", "dps", "epub", "mobi", "azw", "azw3", "fb2", "djvu", "chm", "umd", "pages", "numbers", "key");
        add(TYPE_ARCHIVE, "zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "tbz", "tbz2", "xz", "txz", "jar", "lz",
                "lzma", "z", "cab", "iso");
        add(TYPE_APK, "apk");
        add(TYPE_APP_BUNDLE, "aab", "apks");
        add(TYPE_APP_BACKUP, "ab");
        add(TYPE_APP_ARCHIVE, "xapk");
        add(TYPE_APP_PACKAGE, "apkm", "obb");
    }

    private static void add(int type, String... extensions) {
        for (String ext : extensions) {
            types.put(ext, type);
        }
    }

    /**
     * Type of an extension given without the dot ("mp3", any case). Null or empty gives -1, one
     * the user added as a document TYPE_DOCUMENT, an unknown extension TYPE_OTHER.
     */
    public static int getFileType(String extension) {
        if (extension == null || extension.length() == 0) {
            return -1;
        }
        String ext = extension.toLowerCase(Locale.US);
        Integer type = types.get(ext);
        if (type == null && com.pelvorix.android.pop.AppSettings.getInstance().getDocumentExtensions().contains(ext)) {
            return TYPE_DOCUMENT;
        }
        return type == null ? TYPE_OTHER : type;
    }

    /** Type of a path or file name by its extension; no extension gives TYPE_OTHER. */
    public static int getType(String path) {
        String ext = getExtension(path);
        return ext.length() == 0 ? TYPE_OTHER : getFileType(ext);
    }

    /** Whether a file of this name can't be played as it downloads: only audio and video can. */
    public static boolean isStreamingUnsupported(String name) {
        int type = getTypeFromName(name);
        return !isAudio(type) && !isVideo(type);
    }

    /** Same as getType, for a file name. */
    public static int getTypeFromName(String name) {
        return getType(name);
    }

    /** The key the icon loader shows a file under: its path (a picture's thumbnail, else its type's icon). */
    public static String getTypeKey(com.pelvorix.fs.FileSystemEntry entry) {
        return entry.getFullPath();
    }

    /**
     * Extension of the last path segment without the dot, lower-cased: "/a/b.tar.GZ" gives "gz".
     * A name without a dot, a hidden name like ".nomedia", a folder path ending in "/" and null
     * give "".
     */
    public static String getExtension(String path) {
        if (path == null || path.endsWith("/")) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Office formats by type number: the numbers here file them all as TYPE_DOCUMENT, so none of
     * them tells a Word, Excel or PowerPoint file apart.
     */
    public static boolean isWordType(int type) {
        return false;
    }

    public static boolean isExcelType(int type) {
        return false;
    }

    public static boolean isPptType(int type) {
        return false;
    }

    public static boolean isImage(int type) {
        return type == TYPE_IMAGE;
    }

    public static boolean isAudio(int type) {
        return type == TYPE_AUDIO;
    }

    public static boolean isVideo(int type) {
        return type == TYPE_VIDEO;
    }

    /** Text files count as documents too. */
    public static boolean isDocument(int type) {
        return type == TYPE_DOCUMENT || type == TYPE_TEXT;
    }

    public static boolean isApk(int type) {
        return type == TYPE_APK;
    }

    public static boolean isAppBundle(int type) {
        return type == TYPE_APP_BUNDLE;
    }

    public static boolean isAppBackup(int type) {
        return type == TYPE_APP_BACKUP;
    }

    public static boolean isAppArchive(int type) {
        return type == TYPE_APP_ARCHIVE;
    }

    public static boolean isAppPackage(int type) {
        return type == TYPE_APP_PACKAGE;
    }

    /** An archive by its name, such as "a.zip" or "b.tar.gz". */
    public static boolean isCompressedFile(String name) {
        return getType(name) == TYPE_ARCHIVE;
    }

    /** An image, audio or video file by its name. */
    public static boolean isMediaFile(String name) {
        int type = getType(name);
        return type == TYPE_IMAGE || type == TYPE_AUDIO || type == TYPE_VIDEO;
    }

    /** A plain text file by its name. */
    public static boolean isTextFile(String path) {
        return getType(path) == TYPE_TEXT;
    }

    /** An office, pdf or e-book file by its name. */
    public static boolean isDocumentFile(String path) {
        return getType(path) == TYPE_DOCUMENT;
    }

    /** An Android package ("a.apk") by its name. */
    public static boolean isApkFile(String path) {
        return getType(path) == TYPE_APK;
    }

    /** The MIME type of a file by its extension; any type when the extension is not known. */
    public static String getMimeType(String path) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
        return mime != null ? mime : "*/*";
    }

    /** Type of an extension given with or without its dot (".mp3" or "mp3"). */
    public static int getTypeCode(String extension) {
        if (extension != null && extension.startsWith(".")) {
            extension = extension.substring(1);
        }
        return getFileType(extension);
    }

    /** TYPE_DOCUMENT for an office, pdf or e-book extension (with or without its dot), else 0. */
    public static int textSubType(String extension) {
        return getTypeCode(extension) == TYPE_DOCUMENT ? TYPE_DOCUMENT : 0;
    }

    /** A plain text extension (with or without its dot), such as "txt" or "xml". */
    public static boolean isTextExtension(String extension) {
        return getTypeCode(extension) == TYPE_TEXT;
    }

    /** The extension, with its dot, of a MIME type (".zip" for "application/zip"); "" when unknown. */
    public static String extensionFor(String mimeType) {
        String ext = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext == null ? "" : "." + ext;
    }

    /** An archive the app opens, by its name. */
    public static boolean isSupportedArchive(String name) {
        return isCompressedFile(name);
    }

    public static boolean isArchiveFile(String name) {
        return isCompressedFile(name);
    }

    /** A file that opens straight in its one handler, with no chooser: an APK, in the installer. */
    public static boolean isDirectOpenType(String path) {
        return isApkFile(path);
    }

    public static boolean isZipFile(String path) {
        return "zip".equals(getExtension(path));
    }

    public static boolean isImageFile(String path) {
        return getType(path) == TYPE_IMAGE;
    }

    public static boolean isAudioFile(String path) {
        return getType(path) == TYPE_AUDIO;
    }

    public static boolean isVideoFile(String path) {
        return getType(path) == TYPE_VIDEO;
    }

    /** An app package of any kind (apk, bundle, backup, archive), by its name. */
    public static boolean isAppFile(String path) {
        int type = getType(path);
        return type >= TYPE_APK && type <= TYPE_APP_PACKAGE && type != TYPE_DOCUMENT;
    }

    public static boolean isDocumentPath(String path) {
        return isDocumentFile(path);
    }

    public static boolean isArchive(int type) {
        return type == TYPE_ARCHIVE;
    }

    public static boolean isText(int type) {
        return type == TYPE_TEXT;
    }

    public static boolean isImageType(int type) {
        return isImage(type);
    }

    public static boolean isAudioType(int type) {
        return isAudio(type);
    }

    public static boolean isMusicType(int type) {
        return isAudio(type);
    }

    public static boolean isVideoType(int type) {
        return isVideo(type);
    }

    public static boolean isDocumentType(int type) {
        return isDocument(type);
    }

    public static boolean isApkType(int type) {
        return isApk(type);
    }

    /** The file at path is an image, by its extension. */
    public static boolean isImage(String path) {
        return isImage(getType(path));
    }

    public static boolean isAudio(String path) {
        return isAudio(getType(path));
    }

    public static boolean isVideo(String path) {
        return isVideo(getType(path));
    }

    /**
     * The icon of a type key: a folder's (the keys of FileType), else of the file type whose number
     * the key holds; the unknown-format icon for any other key.
     */
    public static android.graphics.drawable.Drawable getTypeIcon(String key) {
        int resId;
        if (com.pelvorix.fs.FileType.FOLDER.getKey().equals(key)) {
            resId = com.file.android.filemanaget.R.drawable.format_folder;
        } else if (com.pelvorix.fs.FileType.SPECIAL_FOLDER.getKey().equals(key)) {
            resId = com.file.android.filemanaget.R.drawable.icon_folder_shortcut;
        } else {
            resId = app.analysis.FileIcons.getTypeIconResId(key.matches("\\d+") ? Integer.parseInt(key) : TYPE_OTHER);
        }
        return com.pelvorix.android.ui.theme.ThemeManager.getInstance().getDrawable(resId);
    }

    /** The icon of a file: a folder's, or its type's; a folder's when there is no file. */
    public static android.graphics.drawable.Drawable getFileIcon(com.pelvorix.fs.FileObject file) {
        return com.pelvorix.android.ui.theme.ThemeManager.getInstance().getDrawable(file == null
                ? com.file.android.filemanaget.R.drawable.format_folder : app.analysis.FileIcons.getIconResId(file));
    }
}
