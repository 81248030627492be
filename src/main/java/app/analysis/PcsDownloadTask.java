/*
 * Task that copies a URL's content into a cloud-disk file by streaming it through the
 * FileSystemManager, counting bytes into progress as it goes. Every public constructor except the
 * JSON one ends in the private one, which fixes the target PcsFileObject and saves source and
 * target fields that the JSON constructor reads back. performWork checks the token first, then
 * either reports success at once or copies the stream.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.pcs.PcsFileObject;
import com.file.android.filemanaget.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches a URL into the cloud (pcs) disk, through its file system (PcsFileSystem), for the
 * signed-in account; without one the task ends failed with the sign-in error.
 */
public class PcsDownloadTask extends Task {
    /**
     * The file in the cloud disk that the download makes or reads.
     */
    public final PcsFileObject source;
    /**
     * Set once a progress dialog has shown this task's result.
     */
    public boolean dialogShown = false;

    protected final FileSystemManager fileSystem;
    private final String token;
    /** The URL fetched; null for a file already in the disk. */
    private final String url;

    /**
     * Fetches the URL into the files folder of the cloud disk, under the URL's file name.
     */
    public PcsDownloadTask(FileSystemManager fileSystem, String token, String url) {
        // The target is the pcs root's files folder plus the last name of the URL.
        this(fileSystem, token, url, new PcsFileObject(PathUtils.getPcsRootPath() + "/files/"
                + PathUtils.getFileName(url), FileKind.FILE));
    }

    public PcsDownloadTask(FileSystemManager fileSystem, String token, PcsFileObject file) {
        // With no URL, performWork ends successful without moving any data.
        this(fileSystem, token, null, file);
    }

    /**
     * Fetches the URL into a folder of the cloud disk, under name (the URL's file name when
     * empty), for the signed-in account.
     */
    public PcsDownloadTask(FileSystemManager fileSystem, String folder, String url, String name) {
        // The token is read from AppSettings when the task is built, not passed in.
        this(fileSystem, com.pelvorix.android.pop.AppSettings.getInstance().getPcsToken(), url,
                new PcsFileObject(folder + "/" + (TextUtils.isEmpty(name) ? PathUtils.getFileName(url) : name),
                        FileKind.FILE));
    }

    /**
     * A cloud download as TaskManager saved it.
     */
    public PcsDownloadTask(FileSystemManager fileSystem, org.json.JSONObject json) {
        super(json);
        this.fileSystem = fileSystem;
        // The token is not saved with the task, so a restored task uses the one signed in when it
        // is loaded.
        this.token = com.pelvorix.android.pop.AppSettings.getInstance().getPcsToken();
        this.url = json.optString("source");
        this.source = new PcsFileObject(json.optString("target"), FileKind.FILE);
        type = 23;
        progress.names = source.getName();
    }

    private PcsDownloadTask(FileSystemManager fileSystem, String token, String url, PcsFileObject source) {
        this.fileSystem = fileSystem;
        this.token = token;
        this.url = url;
        this.source = source;
        type = 23;
        progress.names = source.getName();
        // These are the fields the JSON constructor reads back; with no URL the target path is
        // saved as the source.
        putField("source", url != null ? url : source.getFullPath());
        putField("target", source.getFullPath());
    }

    @Override
    public boolean performWork() {
        // Checked before anything else, so a task without a token never opens the URL or the disk.
        if (TextUtils.isEmpty(token)) {
            String message = FexApplication.getInstance().getString(R.string.netdisk_auth_failed);
            setResult(10000, new TaskResult.TaskError(message, (Object) "No cloud account is signed in"));
            return false;
        }
        if (url == null) {
            setResult(0, null);
            return true;
        }
        // Try-with-resources closes both streams on success and on failure.
        try (InputStream in = new URL(url).openStream();
             OutputStream out = fileSystem.openOutputStream(source.getFullPath(), false)) {
            // Copies in 32 KiB chunks, adding each chunk's size to processedSize and notifying
            // after every chunk; a 100 KiB body gives four notifications.
            byte[] buffer = new byte[32 * 1024];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                progress.processedSize += read;
                notifyProgress(progress);
            }
        } catch (IOException | RuntimeException e) {
            setResult(10000, new TaskResult.TaskError(String.valueOf(e), e));
            return false;
        }
        setResult(0, null);
        return true;
    }
}
