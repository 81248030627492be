/*
 * Sends files to another device. performWork first walks each chosen file recursively into
 * matching lists of relative names and File objects, and sums their sizes. It then connects to
 * host on FileShareServer.serverPort, writes the MYPOST header block and waits for the status
 * line. After a 200 it streams every entry in list order, shuts its output and waits until the
 * other side closes. Only then are the sent paths recorded and, for a phone-to-phone send, the
 * history written. The base class's per-file loop is replaced, and processFile does nothing.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sends files to another device's FileShareServer: one MYPOST request announces them (names, count,
 * size, and the sender's name for a phone-to-phone transfer); once the other side answers 200 the
 * entries follow, each as its relative path and length on a line each, then its bytes (a folder
 * has length -1). FileTransferTask reads them on the other side.
 */
public class FileTransfer extends FileListTask {

    private final String host;
    private final String senderName;
    /** The other side's name, under which a phone-to-phone transfer is listed in the history. */
    public String receiverName;
    /** The paths of the files sent, set when the transfer has finished. */
    public final List<String> sentPaths = new ArrayList<String>();

    public FileTransfer(List<? extends FileSystemEntry> files) {
        this(files, null, null);
    }

    /**
     * address is "ip" or, as the LAN scanner lists hosts, "ip:name"; senderName is null for a LAN
     * share, which the other side confirms and saves to a folder it picks.
     */
    public FileTransfer(List<? extends FileSystemEntry> files, String address, String senderName) {
        super(files);
        this.host = address == null || address.indexOf(':') < 0 ? address : address.substring(0, address.indexOf(':'));
        this.senderName = senderName;
    }

    /** Sends files to the device at address, with a progress dialog when showDialog. */
    public static FileTransfer send(Activity activity, List<FileSystemEntry> files, String address, boolean showDialog) {
        // No sender name, so this is a LAN share and no history is written.
        FileTransfer task = new FileTransfer(files, address, null);
        if (showDialog) {
            new TaskProgressDialog(activity, activity.getString(R.string.progress_sending), task).show();
        }
        task.start();
        return task;
    }

    /**
     * Lists a finished phone-to-phone transfer in the history, with the other side's name, as one
     * group titled by its day: flag 0 for the files sent, 1 for those received (only these count
     * as recent files). labels holds each file's shown name, or is null for the file names.
     */
    public static void saveHistory(List<String> paths, List<String> labels, String peerName, int flag) {
        TransferManager manager = TransferManager.getInstance();
        // One timestamp for all records, so every record shares the same group key: the day as
        // yyyy-MM-dd, then the millisecond time, then the flag, joined by underscores. The day is
        // formatted in the default time zone.
        long time = System.currentTimeMillis();
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            manager.saveRecord(path, manager.getFileCategory(path), time, peerName, flag,
                    new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)) + "_" + time + "_" + flag,
                    labels == null ? null : labels.get(i));
        }
        // Listeners are notified once, after all records are saved.
        manager.notifyChanged();
    }

    /**
     * Adds a folder before its children, so the other side meets each folder before the files
     * inside it. For example, folder "pics" holding a.jpg gives the names "pics" and "pics/a.jpg".
     * When listFiles returns null, only the folder itself is added.
     */
    private static void collect(File file, String relative, List<String> names, List<File> entries) {
        names.add(relative);
        entries.add(file);
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                collect(child, relative + "/" + child.getName(), names, entries);
            }
        }
    }

    @Override
    protected boolean processFile(FileSystemEntry file) {
        return true;
    }

    @Override
    public boolean performWork() {
        progress.state = 2;
        List<String> names = new ArrayList<String>();
        List<File> entries = new ArrayList<File>();
        long total = 0;
        for (FileSystemEntry file : files) {
            Object displayName = file.getExtra("displayname");
            // A "displayname" extra, when present, replaces the top-level name; the cast assumes
            // that it is a String.
            collect(new File(file.getAbsolutePath()), displayName != null ? (String) displayName : file.getName(),
                    names, entries);
        }
        for (File f : entries) {
            // Folders count 0; this total is sent as Content-Length and used as the progress
            // total.
            total += f.isDirectory() ? 0 : f.length();
        }
        progress.totalSize = total;
        progress.sizeKnown = true;
        // For example, a single chosen folder gives application/folder. entries.get(0) is the
        // first chosen item, because collect always adds an item before its children.
        String contentType = files.size() > 1 ? "application/files"
                : entries.get(0).isDirectory() ? "application/folder" : "application/octet-stream";
        Socket socket = new Socket();
        try {
            // The connect times out after 10 seconds; no read timeout is set, so waiting for the
            // other side's answer blocks until it replies or closes.
            socket.connect(new InetSocketAddress(host, FileShareServer.serverPort), 10000);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            // The request line names only the first chosen item, written unescaped.
            StringBuilder request = new StringBuilder("MYPOST /" + files.get(0).getName() + " HTTP/1.1\r\n");
            request.append("Content-Type: ").append(contentType).append("\r\n");
            request.append("Content-Length: ").append(total).append("\r\n");
            request.append("Files-Number: ").append(files.size()).append("\r\n");
            request.append("Items-Number: ").append(entries.size()).append("\r\n");
            if (senderName != null) {
                request.append("Sender-Name: ").append(senderName).append("\r\n");
            }
            request.append("\r\n");
            out.write(request.toString().getBytes("utf-8"));
            out.flush();

            // the other side answers once its user has accepted (or refused)
            String status = FileShareServer.readLine(in);
            // Reads and discards header lines up to the empty line that ends them.
            while (FileShareServer.readLine(in).length() > 0) {
                // headers
            }
            // For example, "HTTP/1.1 200 OK" passes; any status line without " 200 " fails with
            // that line as the error.
            if (status.indexOf(" 200 ") < 0) {
                // refused by the other side's user
                setResult(10000, new TaskResult.TaskError(status, host));
                return false;
            }
            byte[] buffer = new byte[64 * 1024];
            for (int i = 0; i < entries.size(); i++) {
                // Checked only between entries, so a cancel during a file takes effect after that
                // file; the socket is still closed in the finally block.
                if (checkPauseAndCancel()) {
                    return false;
                }
                File f = entries.get(i);
                progress.currentName = f.getName();
                progress.currentPath = f.getAbsolutePath();
                // Each entry is a name line and a length line (-1 for a folder), then exactly that
                // many bytes, with nothing between the bytes and the next entry.
                out.write((names.get(i) + "\r\n" + (f.isDirectory() ? -1 : f.length()) + "\r\n").getBytes("utf-8"));
                if (!f.isDirectory()) {
                    InputStream fin = new FileInputStream(f);
                    try {
                        int n;
                        while ((n = fin.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            progress.processedSize += n;
                            notifyProgress(progress);
                        }
                    } finally {
                        fin.close();
                    }
                }
                progress.processedCount = i + 1;
            }
            out.flush();
            // Shutting the output ends the stream for the other side; the read loop below then
            // waits for it to close, so success means the other side read everything.
            socket.shutdownOutput();
            // the other side closes when it has read everything
            while (in.read(buffer) >= 0) {
                // drain
            }
            List<String> labels = new ArrayList<String>();
            for (FileSystemEntry file : files) {
                sentPaths.add(file.getAbsolutePath());
                // A file without a "displayname" extra adds a null label.
                labels.add((String) file.getExtra("displayname"));
            }
            if (senderName != null) {
                saveHistory(sentPaths, labels, receiverName != null ? receiverName : host, 0);
            }
            progress.finished = true;
            notifyProgress(progress);
            setResult(0, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            setResult(10000, new TaskResult.TaskError(String.valueOf(e), e));
            return false;
        } finally {
            try {
                // Runs on every return, including a refusal and a cancel.
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}
