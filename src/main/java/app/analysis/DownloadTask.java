/*
 * Runs one HTTP(S) download as a Task. performWork opens the connection, settles the file's path,
 * then copies the body in 32 KB blocks while it updates progress and the task's saved JSON fields.
 * The JSON constructor rebuilds a task from those fields, so the "target", "title", "size" and
 * "resumable" values written during a run are what a later run resumes from. Pause and cancel are
 * checked before each block, and the finally step closes everything and deletes an unfinished file
 * unless the task is resumable.
 */
package app.analysis;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads one URL into a folder over HTTP(S). The file name comes from the server's
 * Content-Disposition, else from the URL's last segment. Without overwrite an existing file keeps
 * its name and the download gets "name (1).ext" and so on.
 */
public class DownloadTask extends Task {

    private static final int BUFFER_SIZE = 32 * 1024;

    private final FileSystemManager fileSystem;
    private final String url;
    private final String targetDir;
    private final boolean overwrite;
    /**
     * Null until performWork picks a name, unless it was restored from saved JSON.
     */
    private String filePath;
    /** MIME type the caller expects, or null. */
    private final String mimeType;
    /** Keep a partial file on failure and go on from its end on the next run. */
    public boolean resumable = false;
    /** Only check that the URL answers with a file; nothing is saved. */
    public boolean verifyOnly = false;
    /** When done, show a dialog that tells where the file was saved. */
    public boolean showResultDialog = false;

    public DownloadTask(FileSystemManager fileSystem, String url, String targetDir, boolean overwrite) {
        this(fileSystem, url, targetDir, overwrite, null);
    }

    /**
     * Downloads into targetDir; a name that is taken gets a free one.
     */
    public DownloadTask(FileSystemManager fileSystem, String url, String targetDir) {
        this(fileSystem, url, targetDir, false, null);
    }

    /**
     * A download as TaskManager saved it. One that was running or paused when the app ended
     * counts as stopped, so it can be started again; it goes on from its partial file.
     */
    public DownloadTask(FileSystemManager fileSystem, JSONObject json) {
        super(json);
        this.fileSystem = fileSystem;
        this.url = json.optString("source");
        this.filePath = json.optString("target", null);
        // When no "folder" was saved, the folder is taken as the parent of the saved file path.
        this.targetDir = json.optString("folder", filePath == null ? null : new File(filePath).getParent());
        this.overwrite = false;
        this.mimeType = null;
        this.resumable = json.optBoolean("resumable");
        type = 6;
        progress.names = url;
        // -1 when no size was saved.
        progress.totalSize = json.optLong("size", -1);
        if (getStatus() == 2 || getStatus() == 3) {
            setStatus(5);
        }
    }

    public DownloadTask(FileSystemManager fileSystem, String url, String targetDir, boolean overwrite,
            String mimeType) {
        this.mimeType = mimeType;
        this.fileSystem = fileSystem;
        this.url = url;
        this.targetDir = targetDir;
        this.overwrite = overwrite;
        type = 6;
        restartable = true;
        progress.names = url;
        // "target" holds the folder until a run learns the file's path and replaces it.
        putField("source", url);
        putField("target", targetDir);
        putField("folder", targetDir);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The saved file once its name is known, the target folder before that.
     */
    public String getTargetPath() {
        return filePath != null ? filePath : targetDir;
    }

    /**
     * Full path of the saved file; null until the download has started.
     */
    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean performWork() {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            // A resumed run asks only for the bytes after the partial file.
            long resumeFrom = 0;
            // Resuming needs all three: the flag, a known path and the partial file still on disk;
            // an empty partial file sends no Range header and starts over.
            if (resumable && filePath != null && new File(filePath).isFile()) {
                resumeFrom = new File(filePath).length();
                if (resumeFrom > 0) {
                    connection.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, such as 404, fails the run; redirects have already
            // been followed by this point.
            if (code / 100 != 2) {
                setResult(10000, new TaskResult.TaskError("HTTP " + code, (Object) url));
                return false;
            }
            // A check goes no further than the status line: no folder, file or progress is made,
            // and complete is set so the finally step deletes nothing.
            if (verifyOnly) {
                complete = true;
                setResult(0, null);
                return true;
            }
            // Appending needs a 206 answer; a server that ignores Range answers 200 with the whole
            // body, so the partial file is deleted and the download starts again at byte 0 under a
            // newly picked path.
            boolean append = resumeFrom > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                if (resumeFrom > 0) new File(filePath).delete();
                resumeFrom = 0;
                fileSystem.createDirectory(targetDir);
                // A name the user gave (the "title") wins over the server's.
                String title = getJson().optString("title");
                // A resumed run that has to start over reads back the title saved by its first
                // run, and because the partial file is already deleted, pickPath finds that name
                // free.
                filePath = pickPath(TextUtils.isEmpty(title) ? fileName(connection) : title);
            }
            putField("target", filePath);
            putField("title", new File(filePath).getName());
            putField("resumable", resumable);
            progress.totalCount = 1;
            // The int length is -1 when the server sends none. For example, a 1000-byte partial
            // file and a 206 of 4000 bytes give totalSize 5000 with processedSize starting at
            // 1000, while -1 leaves totalSize at -1 and sizeKnown false.
            long length = connection.getContentLength();
            progress.totalSize = length > 0 ? length + resumeFrom : length;
            progress.processedSize = resumeFrom;
            progress.sizeKnown = progress.totalSize > 0;
            progress.currentPath = filePath;
            progress.state = 2;
            notifyProgress(progress);

            in = connection.getInputStream();
            out = fileSystem.openOutputStream(filePath, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Returning here leaves complete false, so the finally step deletes the partial
                // file unless the task is resumable.
                if (checkPauseAndCancel()) return false;
                out.write(buffer, 0, read);
                progress.processedSize += read;
                notifyProgress(progress);
            }
            progress.processedCount = 1;
            progress.finished = true;
            // The byte count is saved so that a restored task can show its size without a new
            // request.
            putField("size", progress.processedSize);
            notifyProgress(progress);
            complete = true;
            setResult(0, null);
            return true;
        } catch (Exception e) {
            setResult(10000, new TaskResult.TaskError(String.valueOf(e), e));
            return false;
        } finally {
            close(in);
            close(out);
            if (connection != null) connection.disconnect();
            // Only a task that is not resumable loses its unfinished file; a resumable one keeps
            // it for the Range request on the next run.
            if (!complete && filePath != null && !resumable) {
                new File(filePath).delete();
            }
        }
    }

    private String fileName(HttpURLConnection connection) {
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null) {
            // Lower-casing finds "filename=" in any case; for example, attachment;
            // filename="report.pdf" gives report.pdf once the part after ';' is cut and the quotes
            // are stripped.
            int index = disposition.toLowerCase().indexOf("filename=");
            if (index >= 0) {
                String name = disposition.substring(index + 9).trim();
                int end = name.indexOf(';');
                if (end >= 0) name = name.substring(0, end);
                name = name.replace("\"", "").trim();
                // getName keeps only the last path part, so a name with folders in it cannot place
                // the file outside targetDir.
                if (!TextUtils.isEmpty(name)) return new File(name).getName();
            }
        }
        String segment = Uri.parse(url).getLastPathSegment();
        // A URL with no last segment, such as one that ends at the host, saves as "download".
        return TextUtils.isEmpty(segment) ? "download" : segment;
    }

    private String pickPath(String name) {
        String dir = targetDir.endsWith("/") ? targetDir : targetDir + "/";
        String path = dir + name;
        // With overwrite set, the first path is used even when a file already has it.
        if (overwrite || !new File(path).exists()) return path;
        // For example, when "photo.jpg" is taken the tries are "photo (1).jpg", then "photo
        // (2).jpg". A leading dot counts as no extension, so ".profile" becomes ".profile (1)".
        // The loop runs until a free name turns up.
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            path = dir + base + " (" + i + ")" + ext;
            if (!new File(path).exists()) return path;
        }
    }

    /**
     * Close errors are dropped so the finally step always goes on to disconnect and clean up.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
}
