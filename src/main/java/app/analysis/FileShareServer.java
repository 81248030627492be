/*
 * Runs a small HTTP-like TCP server on a fixed port that other devices on the local network use to
 * swap device names and to offer incoming file transfers. One background thread accepts one
 * connection at a time, reads the request line and headers, and branches on the method: GET
 * hostname answers with this device's name, MYPOST turns the headers into a transfer request that
 * is queued at once or shown in a confirm dialog, and OFFLINE shows a toast. The static server
 * socket, singleton, broadcast receiver and zeroconf registration are guarded by lock; getInstance
 * starts everything and stop tears it down. Once a MYPOST socket is placed in a request object,
 * the dialogs own it and must answer the sender and close it.
 */
package app.analysis;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.SystemInfo;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferProcessActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.ReceiveTask;
import com.pelvorix.android.pop.app.filetransfer.ReceiveTask.FileTransferTask;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.android.pop.zeroconf.ZeroconfManager;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.SpaceNotEnoughDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.widget.DirChooserDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.usb.UsbDeviceManager;
import com.pelvorix.fs.impl.usb.UsbFsException;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

/**
 * Singleton server. Instance fields hold the state of the connection being handled and are written
 * by the accept thread, except selectedDir, which the folder picker updates on the UI thread.
 */
public class FileShareServer {
    /**
     * Used to bind the server socket in the constructor and read again each time zeroconf
     * registers, so a later change would advertise a port the socket is not bound to.
     */
    public static int serverPort = 42135;
    /**
     * Sent as the reply to GET hostname and advertised over zeroconf. If it still equals "ESuser"
     * when the accept thread starts, the system device name replaces it.
     */
    public static String deviceName = "ESuser";
    private static final String TAG = "akt";

    /**
     * Non-null while a server is bound. getInstance will not build a second server while this is
     * set, and stop clears it together with instance.
     */
    private static ServerSocket serverSocket = null;
    /**
     * Current zeroconf registration. It is only created or cleared inside lock, on the helper
     * threads started by startZeroconf and stopZeroconf.
     */
    private static ZeroconfManager zeroconfService;
    private static BroadcastReceiver networkReceiver;
    /**
     * Monitor guarding instance, serverSocket and zeroconfService, so start, stop and zeroconf
     * changes from broadcast threads never interleave.
     */
    private static Object lock = new Object();

    private static FileShareServer instance = null;

    /**
     * Socket of the connection being served. It is cleared after a MYPOST hand-off so the finally
     * block of the accept loop leaves it open.
     */
    private Socket clientSocket = null;

    private DataInputStream clientInput = null;
    private DataOutputStream clientOutput = null;
    /**
     * Base directory given to every incoming request as destDir. It is assigned only here.
     */
    private String downloadDir = AppContext.getDefaultPath();
    /**
     * Folder last confirmed in the picker, used as the start folder the next time the picker
     * opens.
     */
    private String selectedDir = AppContext.getDefaultPath();

    /**
     * SneakyThrows lets the IOException from binding the port escape undeclared, so a busy port
     * makes getInstance throw and leaves both instance and serverSocket null.
     */
    @SneakyThrows
    private FileShareServer(String devName) {
        if (devName != null) {
            deviceName = devName;
        }
        // Backlog of 10 pending connections. The null bind address makes the socket listen on all
        // local interfaces.
        serverSocket = new ServerSocket(serverPort, 10, null);
        Thread t = new Thread() {
            @Override
            public void run() {
                // The fallback name is looked up here on the accept thread, not in the caller of
                // getInstance.
                if (deviceName.equals("ESuser"))
                    deviceName = SystemInfo.getDeviceName();

                // Connections are served one after another, so a client that sends nothing holds
                // up all others until the read timeout below runs out.
                while (true) {
                    try {
                        // After stop closes serverSocket, accept throws, the outer catch returns,
                        // and the thread ends.
                        clientSocket = serverSocket.accept();

                        try {
                            // A 10 second read timeout limits how long a silent client can block
                            // the loop. A timeout throws, is caught below, and the finally block
                            // closes the socket.
                            clientSocket.setSoTimeout(10000);

                            clientInput = new DataInputStream(clientSocket.getInputStream());
                            clientOutput = new DataOutputStream(clientSocket.getOutputStream());

                            Properties pre = new Properties();

                            // The path is cut from the raw line so it can contain spaces. For
                            // "MYPOST /a b.txt HTTP/1.1", pos1 = 0 + 6 + 1 = 7 and pos2 = 16 - 1 =
                            // 15, which gives "/a b.txt". With no version text, the second token
                            // is taken instead. An empty line throws from nextToken and the
                            // connection is dropped.
                            String line = FileShareServer.readLine(clientInput);
                            StringTokenizer st = new StringTokenizer(line);
                            String method = st.nextToken();
                            int pos1 = line.indexOf(method) + method.length() + 1;
                            int pos2 = line.indexOf("HTTP/1") - 1;
                            if (pos2 < 0)
                                pos2 = line.indexOf("http/1") - 1;
                            String path;
                            if (pos2 > 0) {
                                path = line.substring(pos1, pos2);
                                st.nextToken();
                            } else {
                                path = st.nextToken();
                            }

                            // Headers are read up to the blank line. Keys are trimmed and
                            // lower-cased, lines without a colon are skipped, and a repeated
                            // header keeps its last value.
                            while (true) {
                                line = FileShareServer.readLine(clientInput);
                                if (line.length() == 0)
                                    break;
                                int p = line.indexOf(':');
                                if (p >= 0)
                                    pre.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
                            }

                            // Only the first slash is removed, so "/hostname" becomes "hostname"
                            // and "/dir/x" becomes "dir/x".
                            path = path.replaceFirst("/", "");
                            if (method.equals("GET")) {
                                if (path.equals("hostname")) {
                                    // A request with no Content-Length makes parseLong(null)
                                    // throw, so it is closed without a reply. A positive length
                                    // means the peer sent its own name as the body.
                                    if (Long.parseLong(pre.getProperty("content-length")) > 0) {
                                        InputStream is = clientSocket.getInputStream();
                                        DataInputStream in = new DataInputStream(is);
                                        // This wraps the same socket stream. It works because
                                        // readLine above reads one byte at a time, so none of the
                                        // body has been consumed yet.
                                        String hostname = in.readLine();

                                        // Our name is sent first. The peer's name is then stored
                                        // under its raw IP bytes, and the target list is refreshed
                                        // on the UI thread.
                                        sendResponse(clientOutput, 200, deviceName);

                                        LanScanner.storeHost(clientSocket.getInetAddress().getAddress(), hostname);
                                        StringUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LocalFileSharingActivity.refreshTargets();
                                            }
                                        });
                                    } else {
                                        sendResponse(clientOutput, 200, deviceName);
                                    }
                                } else {
                                    sendResponse(clientOutput, 404, "Not found");
                                }
                            } else if (method.equals("MYPOST")) {
                                // Content-Length here is the announced size of the transfer, not a
                                // body read by this thread. files-number and items-number default
                                // to 0 when absent.
                                long size = 0L;
                                int total = 0;
                                int nitems = 0;
                                FileTransferTask task = null;

                                String destDir = downloadDir;
                                if (!destDir.endsWith("/"))
                                    destDir += "/";

                                if (pre.getProperty("content-length") != null)
                                    size = Long.parseLong(pre.getProperty("content-length"));

                                if (pre.getProperty("files-number") != null)
                                    total = Integer.parseInt(pre.getProperty("files-number"));

                                String nameShow;
                                // For example, path "a.jpg" with files-number 3 is shown as
                                // "a.jpg..." in the notice text.
                                if (total > 1) {
                                    nameShow = path + "...";
                                } else {
                                    nameShow = path;
                                }

                                if (pre.getProperty("items-number") != null)
                                    nitems = Integer.parseInt(pre.getProperty("items-number"));

                                String deviceID = pre.getProperty("sender-name");

                                //  带sender-name的应用内分享请求
                                if (!TextUtils.isEmpty(deviceID) && !pre.getProperty("content-type").equals("media/realtime")) {
                                    String hostString = clientSocket.getInetAddress().toString();
                                    int slPos = hostString.indexOf('/');
                                    if (slPos != -1)
                                        hostString = hostString.substring(slPos + 1);

                                    // Type codes read by the dialogs to pick an icon: 2 is a
                                    // folder, 3 is several files, and 1 is a single file.
                                    if (pre.getProperty("content-type").equals("application/folder")) {
                                        task = new FileTransferTask(hostString + String.format(FexApplication.getInstance().getString(R.string.file_recv_notify1), nameShow),
                                                path, destDir, clientSocket, size);
                                        task.type = 2;
                                    } else if (pre.getProperty("content-type").equals("application/files")) {
                                        task = new FileTransferTask(hostString + String.format(FexApplication.getInstance().getString(R.string.file_recv_notify2), nameShow),
                                                path, destDir, clientSocket, size);
                                        task.type = 3;
                                    } else {
                                        String thumbAppended = pre.getProperty("append-data");
                                        if (thumbAppended != null && thumbAppended.toLowerCase().equals("thumbnail-image")) { // a thumbnail image follows the headers
                                            task = new FileTransferTask(hostString + String.format(FexApplication.getInstance().getString(R.string.file_recv_notify3), nameShow),
                                                    path, destDir, clientSocket, size);
                                            task.thumbWidth = Integer.parseInt(pre.getProperty("image-width"));
                                            task.thumbHeight = Integer.parseInt(pre.getProperty("image-height"));
                                            // The thumbnail is raw pixels, 4 bytes each, sent
                                            // right after the headers and before the file data. A
                                            // 2x2 image is 16 bytes.
                                            task.thumbnail = new byte[task.thumbWidth * task.thumbHeight * 4];

                                            long count = 0;
                                            while (true) {
                                                // The loop reads until the buffer is full or the
                                                // stream returns -1 or 0. It reads the raw socket
                                                // stream, which is safe because no bytes past the
                                                // headers were read.
                                                int trc = clientSocket.getInputStream().read(task.thumbnail, (int) count,
                                                        task.thumbnail.length - (int) count);
                                                if (trc <= 0)
                                                    break;
                                                count += trc;
                                                if (!(task.thumbnail.length > count))
                                                    break;
                                            }
                                            // A short thumbnail throws. The catch below then
                                            // closes the socket and drops the whole request.
                                            if (count < task.thumbnail.length)
                                                throw new Exception("Read data error.");
                                        } else
                                            task = new FileTransferTask(hostString + String.format(FexApplication.getInstance().getString(R.string.file_recv_notify2), nameShow),
                                                    path, destDir, clientSocket, size);
                                        // This runs after either branch, so a single file is type
                                        // 1 whether or not a thumbnail came with it.
                                        task.type = 1;    // default
                                    }
                                    task.host = hostString;
                                    task.fileCount = total;
                                    task.itemCount = nitems;

                                    if (!TextUtils.isEmpty(deviceID) && task.url == null) {
                                        // In-app transfers save to the configured receive path,
                                        // not to destDir, with a slash added when missing. For
                                        // example, "/sdcard/Recv" becomes "/sdcard/Recv/".
                                        String savePath = AppSettings.getInstance().getReceivePath();
                                        if (!savePath.endsWith("/"))
                                            task.savePath = savePath + "/";
                                        else
                                            task.savePath = savePath;

                                        final String saveDirPath = task.savePath;
                                        File saveDirFile = new File(saveDirPath);
                                        // A failure to create the folder is only logged. The space
                                        // check then fails on the missing path, because
                                        // hasEnoughSpace treats a StatFs error as zero free bytes.
                                        if (!saveDirFile.exists()) {
                                            try {
                                                FileSystemManager.getInstance().createDirectory(task.savePath);

                                            } catch (FileSystemException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The top activity is read once, then used both to close a
                                        // receive screen on failure and to choose between
                                        // accepting at once and asking.
                                        Activity topActivity = BaseActivity.getTopActivity();
                                        if (!hasEnoughSpace(task)) {
                                            FexApplication fexApp = FexApplication.getInstance();
                                            Toaster.showText(fexApp, fexApp.getString(
                                                    R.string.apk_install_failed_insufficient_storage), Toast.LENGTH_LONG);
                                            // 回复一条失败的状态码
                                            try {
                                                // sendResponse writes every code other than 200 as a
                                                // 404 status line, here with body "FAIL". The
                                                // continue still runs the finally block, which
                                                // closes clientSocket because it has not been
                                                // cleared yet.
                                                sendResponse(task.socket.getOutputStream(), 500, "FAIL");
                                                if (topActivity != null && topActivity instanceof FileTransferReceiveActivity)
                                                    topActivity.finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // drop this request and wait for the next connection
                                            continue;
                                        } else {
                                            // If a transfer screen is already in front, the
                                            // transfer is queued without asking. Otherwise the
                                            // user is asked first in FileReceiveDialog.
                                            if (topActivity != null && (topActivity instanceof FileTransferReceiveActivity
                                                    || topActivity instanceof FileTransferProcessActivity)) {
                                                acceptTransfer(task, deviceID);
                                            } else
                                                showFileDialog(task, deviceID);
                                        }
                                    } else
                                        showReceiveDialog(task);

                                } else    // 空deviceID或者"media/realtime"
                                {
                                    // Requests with no sender name, or with realtime media, are
                                    // built as FileReceiver.ReceiveRequest objects and go through
                                    // the confirm dialog and folder picker.
                                    FileReceiver.ReceiveRequest rr = null;

                                    String hostString = clientSocket.getInetAddress().toString();
                                    int slPos = hostString.indexOf('/');
                                    if (slPos != -1)
                                        hostString = hostString.substring(slPos + 1);

                                    if (pre.getProperty("content-type").equals("media/realtime")) {
                                        rr = new FileReceiver.ReceiveRequest(hostString + String.format(FexApplication.getInstance().getString(R.string.file_play_notify),
                                                PathUtils.getFileName(path)), PathUtils.getFileName(path), destDir, clientSocket, size);
                                        rr.url = "http://" + pre.getProperty("host");
                                        if (!path.startsWith("/"))
                                            rr.url += ("/" + path);
                                        else
                                            rr.url += path;
                                    } else if (pre.getProperty("content-type").equals("application/folder")) {
                                        rr = new FileReceiver.ReceiveRequest(hostString + String.format(FexApplication.getInstance().getString(R.string.file_recv_notify1), nameShow),
                                                path, destDir, clientSocket, size);
                                        rr.type = 2;
                                    } else if (pre.getProperty("content-type").equals("application/files")) {
                                        rr = new FileReceiver.ReceiveRequest(hostString + String.format(FexApplication.getInstance().getString(R.string.file_recv_notify2), nameShow),
                                                path, destDir, clientSocket, size);
                                        rr.type = 3;
                                    } else {
                                        String thumbAppended = pre.getProperty("append-data");
                                        if (thumbAppended != null && thumbAppended.toLowerCase().equals("thumbnail-image")) { // a thumbnail image follows the headers
                                            rr = new FileReceiver.ReceiveRequest(hostString + String.format(FexApplication.getInstance().getString(R.string.file_recv_notify3), nameShow),
                                                    path, destDir, clientSocket, size);
                                            rr.thumbWidth = Integer.parseInt(pre.getProperty("image-width"));
                                            rr.thumbHeight = Integer.parseInt(pre.getProperty("image-height"));
                                            rr.thumbnail = new byte[rr.thumbWidth * rr.thumbHeight * 4];

                                            long count = 0;
                                            while (true) {
                                                int trc = clientSocket.getInputStream().read(rr.thumbnail, (int) count,
                                                        rr.thumbnail.length - (int) count);
                                                if (trc <= 0)
                                                    break;
                                                count += trc;
                                                if (!(rr.thumbnail.length > count))
                                                    break;
                                            }
                                            if (count < rr.thumbnail.length)
                                                throw new Exception("Read data error.");
                                        } else
                                            rr = new FileReceiver.ReceiveRequest(hostString + String.format(FexApplication.getInstance().getString(R.string.file_recv_notify2), nameShow),
                                                    path, destDir, clientSocket, size);
                                        rr.type = 1;
                                    }
                                    rr.host = hostString;
                                    rr.fileCount = total;
                                    rr.itemCount = nitems;

                                    showReceiveDialog(rr);
                                }

                                // the socket now belongs to the request and must stay open
                                clientSocket = null;
                            } else if (method.equals("OFFLINE")) {
                                // No reply is sent for OFFLINE. The finally block closes the
                                // connection after the toast is posted.
                                StringUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toaster.showText(FexApplication.getInstance(),
                                                FexApplication.getInstance().getString(R.string.connection_closed), Toast.LENGTH_SHORT);
                                    }
                                });
                            } else {
                                sendResponse(clientOutput, 404, "Not found");
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            // Any failure, including OutOfMemoryError when allocating the
                            // thumbnail buffer, is logged, and the finally block closes the socket
                            // unless it was handed off.
                            e.printStackTrace();
                        } finally {
                            try {
                                if (clientSocket != null)
                                    clientSocket.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // Only failures outside the per-connection try reach here, such as accept
                        // after stop closed the socket. The thread then exits for good.
                        return;
                    }
                }
            }
        };
        // The thread starts before the constructor returns, so clients can be served before
        // getInstance has registered the network receiver.
        t.start();
    }

    /**
     * Writes a minimal HTTP/1.1 reply without closing the stream. Only code 200 gives "200 OK";
     * every other code gives "404 Not Found". Content-Length is the byte count of the message in
     * the default charset, the same encoding used for the body, so "OK" gives a length of 2.
     */
    @SneakyThrows
    public void sendResponse(OutputStream out, int code, String message) {
        String res =
                (code == 200 ?
                        "HTTP/1.1 200 OK\r\n" :
                        "HTTP/1.1 404 Not Found\r\n");

        out.write(res.getBytes());
        out.write("Server: ES Name Response Server\r\n".getBytes());
        out.write("Content-Type: text/html\r\n".getBytes());
        out.write(("Content-Length: " + message.getBytes().length + "\r\n").getBytes());
        out.write("Connection: close\r\n".getBytes());
        out.write("\r\n".getBytes());
        out.write(message.getBytes());
    }

    /**
     * Returns the running server, creating it on the first call; the name is only used then.
     * Returns null when a server socket exists without an instance.
     */
    public static FileShareServer getInstance(String name) {
        synchronized (lock) {
            if (instance != null) {
                return instance;
            }
            if (serverSocket != null) {
                return null;
            }
            instance = new FileShareServer(name);

            // Advertises the service over zeroconf while the device has a LAN address and the
            // screen is on, and withdraws it when the network is lost or the screen turns off.
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        if (AddressUtils.hasLanAddress())
                            startZeroconf();
                        else
                            stopZeroconf();
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        stopZeroconf();
                    } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        if (AddressUtils.hasLanAddress())
                            startZeroconf();
                    } else if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                        // Reads the hotspot state extra, with 0 as the default when it is absent.
                        int state = intent.getIntExtra("wifi_state", 0);
                        if (state == 13) // WIFI_AP_STATE_ENABLED
                        {
                            if (AddressUtils.hasLanAddress())
                                startZeroconf();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            // Registered on the application instance so it outlives any activity. stop unregisters
            // it and ignores failure.
            FexApplication.getInstance().registerReceiver(networkReceiver, intentFilter);

            return instance;
        }
    }

    /**
     * Does nothing unless both instance and serverSocket are set. Closing the socket ends the
     * accept thread. Zeroconf is stopped outside the lock because stopZeroconf takes the lock on
     * its own thread.
     */
    @SneakyThrows
    public static void stop() {
        synchronized (lock) {
            if (instance == null)
                return;

            if (serverSocket == null)
                return;

            try {
                serverSocket.close();
            } catch (Error e) {
            }

            serverSocket = null;
            instance = null;

            try {
                FexApplication.getInstance().unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
        }

        stopZeroconf();
    }

    /**
     * Registers on a new thread, under lock, and does nothing if a registration already exists, so
     * repeated broadcasts do not create duplicates. On failure the half-built manager is closed
     * and cleared so a later broadcast can retry. It uses deviceName and serverPort as they are at
     * that moment.
     */
    private static void startZeroconf() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (zeroconfService != null)
                        return;

                    try {
                        zeroconfService = new ZeroconfManager(FexApplication.getInstance(), 1);
                        zeroconfService.registerService(ZeroconfManager.SERVICE_TYPE, deviceName, serverPort);
                    } catch (Exception e) {
                        if (zeroconfService != null) {
                            zeroconfService.close();
                            zeroconfService = null;
                        }
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();

    }

    /**
     * Unregisters the service only while a LAN address still exists, but always closes and clears
     * the manager. Because start and stop each run on their own thread, their real order depends
     * on who gets the lock first, not on call order.
     */
    private static void stopZeroconf() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (zeroconfService != null) {
                        if (AddressUtils.hasLanAddress())
                            zeroconfService.unregisterService();
                        zeroconfService.close();
                        zeroconfService = null;
                    }
                }
            }
        });
        t.start();
    }

    // Reads one line ending in "\n" or "\r\n"; the line end is not returned.
    @SneakyThrows
    public static String readLine(InputStream s) {
        // Reads one byte at a time so nothing past the line end is consumed, which leaves the
        // headers, thumbnail and body for the next reader. The bytes are decoded with the default
        // charset.
        int next;
        int length = 128;
        byte[] sb = new byte[length];
        int i = 0;
        while (true) {
            next = s.read();
            if (next == -1 || next == '\n')
                break;
            // A CR must be followed by LF or by end of stream; any other byte after CR is an
            // error.
            if (next == '\r') {
                int afterCr = s.read();
                if (afterCr != '\n' && afterCr != -1)
                    throw new IOException("Line reading error:no \\n!");
                break;
            }
            // length counts the free slots left. When the 129th byte arrives, length becomes -1,
            // the buffer grows to 256, and length is reset to 256 - 128 - 1 = 127, the slots still
            // free after this byte is stored.
            if (--length < 0) {
                byte[] nb = new byte[sb.length + 128];
                length = nb.length - sb.length - 1;
                System.arraycopy(sb, 0, nb, 0, sb.length);
                sb = nb;
            }
            sb[i++] = (byte) next;
        }

        // End of stream before any byte is an error. A partial last line without a terminator is
        // returned as it is.
        if (next == -1 && i == 0)
            throw new IOException("Line reading error: socket read error!");

        return new String(sb, 0, i);
    }

    /**
     * With no activity to host a dialog, the offer is refused with 404 and closed right away on
     * the accept thread. Otherwise the dialog is built on the UI thread and takes over the socket.
     */
    private void showReceiveDialog(Object item) {
        final FileReceiver.ReceiveRequest request = (FileReceiver.ReceiveRequest) item;

        Activity topActivity = BaseActivity.getTopActivity();
        if (topActivity == null) {
            try {
                sendResponse(request.socket.getOutputStream(), 404, "Not found");
            } catch (Exception e) {
            } finally {
                try {
                    request.socket.close();
                } catch (Exception e2) {
                }
            }
            return;
        }

        StringUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileConfirmDialog dlg = new FileConfirmDialog(BaseActivity.getTopActivity(), request);
                dlg.setTitle(R.string.message_confirm);
                dlg.setConfirmButton(FexApplication.getInstance().getResources().getString(R.string.confirm_ok), dlg);
                dlg.setCancelButton(FexApplication.getInstance().getResources().getString(R.string.confirm_cancel), dlg);
                dlg.show();
            }
        });
    }

    /**
     * Confirm dialog for a ReceiveRequest. The accepted flag ensures that every way of closing the
     * dialog, including cancel and back, answers the sender once, with a 404 unless the offer was
     * taken.
     */
    private class FileConfirmDialog extends BaseDialog implements DialogInterface.OnClickListener {
        TextView messageView;
        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        CheckBox openModeCheck;
        FileReceiver.ReceiveRequest transfer;
        boolean accepted = false;

        public FileConfirmDialog(Context context, FileReceiver.ReceiveRequest trans) {
            super(context);

            transfer = trans;

            LayoutInflater inflater = WrappedLayoutInflater.wrap(FexApplication.getInstance());
            View contentView = inflater.inflate(R.layout.dialog_accetp_file_confirm, null);

            setContentView(contentView);

            messageView = (TextView) contentView.findViewById(R.id.message);
            nameView = (TextView) contentView.findViewById(R.id.name);
            sizeView = (TextView) contentView.findViewById(R.id.size);
            iconView = (ImageView) contentView.findViewById(R.id.icon);
            openModeCheck = (CheckBox) contentView.findViewById(R.id.open_mode);

            messageView.setText(transfer.message);
            // A trailing "..." marks a batch. For example, files-number 3 with name "a.jpg" shows
            // "a.jpg...".
            if (transfer.fileCount > 1) {
                nameView.setText(transfer.name + "...");
            } else {
                nameView.setText(transfer.name);
            }
            sizeView.setText(FormatUtils.formatSize(transfer.size));

            if (transfer.thumbnail != null) {
                int pixels[] = new int[transfer.thumbWidth * transfer.thumbHeight];
                for (int i = 0; i < pixels.length; i++) {
                    // Each pixel is packed from 4 bytes, read as alpha, red, green and blue. For
                    // example, bytes FF 10 20 30 become 0xFF102030, which is what ARGB_8888
                    // expects.
                    pixels[i] = ((transfer.thumbnail[i * 4] & 0xff) << 24) | ((transfer.thumbnail[i * 4 + 1] & 0xff) << 16)
                            | ((transfer.thumbnail[i * 4 + 2] & 0xff) << 8) | (transfer.thumbnail[i * 4 + 3] & 0xff);
                }
                Bitmap thumbBitmap = Bitmap.createBitmap(pixels, transfer.thumbWidth, transfer.thumbHeight, Bitmap.Config.ARGB_8888);
                iconView.setImageBitmap(thumbBitmap);
            } else if (transfer.type == 2)
                iconView.setImageResource(R.drawable.format_folder);
            else if (transfer.type == 3)
                iconView.setImageResource(R.drawable.multi_files);
            else
                iconView.setImageDrawable(FileIcons.getIcon(transfer.name));

            // The check box is hidden, so isShown is false and openMode below is always set to
            // false.
            openModeCheck.setVisibility(View.GONE);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is the positive button.
            if (which == -1) {
                // 实时媒体：直接打开
                if (transfer.url != null) {
                    // Realtime media opens the stream URL in a viewer only for audio or video
                    // names. In every case the offer is marked accepted and the sender gets 200
                    // and a closed socket.
                    if (FileTypeUtils.isAudioFile(transfer.name) || FileTypeUtils.isVideoFile(transfer.name)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", true);
                        intent.putExtra("configchange", false);
                        intent.setDataAndType(Uri.parse(transfer.url), FileTypeUtils.getMimeType(transfer.name));
                        try {
                            FileCopyHelper.startActivity(BaseActivity.getTopActivity(), intent, transfer.url);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    accepted = true;
                    sendResponseAsync(transfer.socket, 200, "OK", true);
                } else {
                    // For files, the folder picker takes over the reply. If there is no top
                    // activity, accepted stays false and dismiss refuses the offer.
                    transfer.openMode = (openModeCheck.isShown() && openModeCheck.isChecked());

                    Activity topActivity = BaseActivity.getTopActivity();
                    if (topActivity != null) {
                        showFolderPicker(BaseActivity.getTopActivity(), R.drawable.menu_operating,
                                FexApplication.getInstance().getString(R.string.action_copy_to), transfer);
                        accepted = true;
                    }
                }
            }

            // Dismissing with accepted false sends the 404 from the dismiss override below.
            dialog.dismiss();
        }

        @Override
        public void dismiss() {
            if (!accepted) {
                sendResponseAsync(transfer.socket, 404, "Not found", true);
            }

            super.dismiss();
        }
    }

    /**
     * The picker starts at the last chosen folder and lists only directories whose names do not
     * start with a dot.
     */
    private void showFolderPicker(Activity context, int drawable, String actionName, final FileReceiver.ReceiveRequest request) {
        FolderPickerDialog dirDialog = new FolderPickerDialog(context, selectedDir, new FileSystemEntryFilter() {
            @Override
            public boolean accept(FileSystemEntry fileEntry) {
                if (fileEntry.getFileType().isDirectory() &&
                        (!fileEntry.getName().startsWith("."))) {
                    return true;
                } else
                    return false;
            }
        }, request);
        dirDialog.setTitle(actionName);
        dirDialog.setNegativeButton(context.getString(R.string.confirm_cancel), null);
        dirDialog.setPositiveButton(context.getString(R.string.confirm_ok), dirDialog);
        // The dialog listens to its own dismiss, so the sender is answered once whether the user
        // confirms, cancels or backs out.
        dirDialog.setOnDismissListener(dirDialog);
        dirDialog.show();
    }

    /**
     * Folder picker for a ReceiveRequest. confirmed is set only once the receive has actually
     * started.
     */
    class FolderPickerDialog extends DirChooserDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        FileReceiver.ReceiveRequest item;
        boolean confirmed = false;

        public FolderPickerDialog(Activity context, String path, FileSystemEntryFilter filter, FileReceiver.ReceiveRequest s) {
            super(context, path, filter, 7);
            item = s;
            setMode(7);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The current folder is remembered even when the space check below fails.
            selectedDir = getCurrentPath();

            long space = 0;
            // On a USB path, element 0 of the USB space info is used as the free bytes. Otherwise
            // block size times available blocks is used, as longs, since 4096 x 1,000,000 blocks
            // is 4,096,000,000, which is past the int range. Any failure leaves space at 0, which
            // refuses any non-empty transfer.
            if (PathUtils.isUsbPath(selectedDir)) {
                try {
                    space = UsbDeviceManager.getSpaceInfo(selectedDir)[0];
                } catch (UsbFsException e) {
                }
            } else {
                try {
                    StatFs fs = new StatFs(selectedDir);
                    space = (long) fs.getBlockSize() * (long) fs.getAvailableBlocks();
                } catch (Exception e) {
                }
            }

            // The transfer is refused when it is larger than the free space. The dismiss call
            // triggers onDismiss with confirmed false, which sends 404 and closes.
            if (item.size > space) {
                if (BaseActivity.getTopActivity() != null) {
                    SpaceNotEnoughDialog d = new SpaceNotEnoughDialog(BaseActivity.getTopActivity(), item.size, space, "Error!", FexApplication.getInstance().getString(R.string.no_enough_space));
                    d.show();
                }
                dismiss();
                return;
            }

            // For example, "/sdcard/Download" is saved as "/sdcard/Download/".
            if (!selectedDir.endsWith("/"))
                item.savePath = selectedDir + "/";

            if (BaseActivity.getTopActivity() != null) {
                // The receive starts only with a top activity to host it. Without one, confirmed
                // stays false and the sender is refused.
                FileReceiver.startReceive(BaseActivity.getTopActivity(), item, true);
                confirmed = true;
            }
            dismiss();
        }

        /**
         * On acceptance, 200 is sent and the socket is left open for the receive that just
         * started. On refusal, 404 is sent and the socket is closed.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!confirmed) {
                sendResponseAsync(item.socket, 404, "Not found", true);
            } else {
                sendResponseAsync(item.socket, 200, "OK", false);
            }

            super.dismiss();
        }
    }

    /**
     * Records the sender, queues the task, opens the progress screen, and only then sends 200 OK
     * to tell the sender to begin. Any failure closes the socket without a reply.
     * FileReceiveDialog calls this with its savePath field, which holds the deviceId passed to
     * showFileDialog.
     */
    private void acceptTransfer(FileTransferTask transfer, String deviceId) {
        try {
            transfer.senderName = deviceId;
            ReceiveTask.getInstance(BaseActivity.getTopActivity()).addTask(transfer);
            FileTransferProcessActivity.startTransfer(BaseActivity.getTopActivity(), true, deviceId, transfer.host);
            sendResponse(transfer.socket.getOutputStream(), 200, "OK");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                transfer.socket.close();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Same as showReceiveDialog, but for in-app FileTransferTask offers: with no top activity it
     * refuses and closes at once, and otherwise it shows FileReceiveDialog on the UI thread.
     */
    private void showFileDialog(Object item, final String deviceId) {
        final FileTransferTask transfer = (FileTransferTask) item;

        Activity topActivity = BaseActivity.getTopActivity();
        if (topActivity == null) {
            try {
                sendResponse(transfer.socket.getOutputStream(), 404, "Not found");
            } catch (Exception e) {
            } finally {
                try {
                    transfer.socket.close();
                } catch (Exception e2) {
                }
            }
            return;
        }

        StringUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileReceiveDialog dlg = new FileReceiveDialog(BaseActivity.getTopActivity(), transfer, deviceId);
                dlg.setTitle(R.string.message_confirm);
                dlg.setConfirmButton(FexApplication.getInstance().getResources().getString(R.string.confirm_ok), dlg);
                dlg.setCancelButton(FexApplication.getInstance().getResources().getString(R.string.confirm_cancel), dlg);
                dlg.show();
            }
        });
    }

    /**
     * Confirm dialog for a FileTransferTask. On accept it queues the task through acceptTransfer
     * with no folder picker, because the save path was already set from the settings. Declining or
     * dismissing sends 404 and closes.
     */
    private class FileReceiveDialog extends BaseDialog implements DialogInterface.OnClickListener {
        TextView messageView;
        TextView nameView;
        TextView sizeView;
        ImageView iconView;
        CheckBox openModeCheck;
        FileTransferTask transfer;
        String savePath;
        boolean accepted = false;

        public FileReceiveDialog(Context context, FileTransferTask trans, String path) {
            super(context);
            transfer = trans;
            savePath = path;

            LayoutInflater inflater = WrappedLayoutInflater.wrap(FexApplication.getInstance());
            View contentView = inflater.inflate(R.layout.dialog_accetp_file_confirm, null);

            setContentView(contentView);

            messageView = (TextView) contentView.findViewById(R.id.message);
            nameView = (TextView) contentView.findViewById(R.id.name);
            sizeView = (TextView) contentView.findViewById(R.id.size);
            iconView = (ImageView) contentView.findViewById(R.id.icon);
            openModeCheck = (CheckBox) contentView.findViewById(R.id.open_mode);

            messageView.setText(transfer.message);
            if (transfer.fileCount > 1) {
                nameView.setText(transfer.name + "...");
            } else {
                nameView.setText(transfer.name);
            }
            sizeView.setText(FormatUtils.formatSize(transfer.size));

            if (transfer.thumbnail != null) {
                int pixels[] = new int[transfer.thumbWidth * transfer.thumbHeight];
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = ((transfer.thumbnail[i * 4] & 0xff) << 24) | ((transfer.thumbnail[i * 4 + 1] & 0xff) << 16)
                            | ((transfer.thumbnail[i * 4 + 2] & 0xff) << 8) | (transfer.thumbnail[i * 4 + 3] & 0xff);
                }
                Bitmap thumbBitmap = Bitmap.createBitmap(pixels, transfer.thumbWidth, transfer.thumbHeight, Bitmap.Config.ARGB_8888);
                iconView.setImageBitmap(thumbBitmap);
            } else if (transfer.type == 2)
                iconView.setImageResource(R.drawable.format_folder);
            else if (transfer.type == 3)
                iconView.setImageResource(R.drawable.multi_files);
            else
                iconView.setImageDrawable(FileIcons.getIcon(transfer.name));

            openModeCheck.setVisibility(View.GONE);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The offer is accepted only while an activity is in front; otherwise dismiss refuses
            // it.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Activity topActivity = BaseActivity.getTopActivity();
                if (topActivity != null) {
                    acceptTransfer(transfer, savePath);
                    accepted = true;
                }
            }

            dialog.dismiss();
        }

        @Override
        public void dismiss() {
            if (!accepted) {
                sendResponseAsync(transfer.socket, 404, "Not found", true);
            }

            super.dismiss();
        }
    }

    /**
     * Writes the reply on a new thread because callers run on the UI thread, where socket I/O is
     * not allowed. A null socket is ignored. A write failure always closes the socket, while
     * close=false keeps it open for an accepted transfer.
     */
    private void sendResponseAsync(final Socket socket, final int code, final String message, final boolean close) {
        if (socket == null)
            return;

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sendResponse(socket.getOutputStream(), code, message);
                    if (close)
                        socket.close();
                } catch (Exception e) {
                    try {
                        socket.close();
                    } catch (Exception ee) {
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Compares the task size with the free space at savePath. For example, 4096-byte blocks with
     * 1000 available give 4,096,000 bytes, so a 5,000,000-byte task is refused. If StatFs fails,
     * both values stay 0 and only a zero-size task passes.
     */
    private boolean hasEnoughSpace(FileTransferTask task) {

        long bs = 0, available = 0;
        try {
            StatFs fs = new StatFs(task.savePath);
            bs = (long) fs.getBlockSize();
            available = fs.getAvailableBlocks();
        } catch (Exception e) {
        }

        return task.size <= bs * available;
    }
}
