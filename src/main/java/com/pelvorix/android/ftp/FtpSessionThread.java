/*
 * Serves one FTP control connection. run reads command lines, splits each into an upper-cased verb
 * and its argument, and passes them to handle, which answers with numbered replies until QUIT or
 * until the client disconnects. The session keeps its login state, the current folder the client
 * sees, a pending REST offset and a pending RNFR source, and later commands read them. Every
 * client path goes through resolve and toFile, which stop ".." at the root. A transfer needs PASV
 * or EPSV first: openPassive opens a listening socket, and acceptData accepts one connection and
 * then closes it. File reads and writes take the server's read or write lock and report their byte
 * counts to the server.
 */
package com.pelvorix.android.ftp;

import com.pelvorix.fs.util.FormatUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One client of the phone's FTP server: the FTP commands of a session (login, folders, passive
 * transfers, listings, uploads and downloads, rename and delete) on the server's root folder.
 * Transfers are counted on the server, whose monitor reports the bytes moved.
 */
public class FtpSessionThread extends Thread {
    private final Socket socket;
    private final FtpServer server;
    /**
     * Charset of the control streams and of listings; run reads it once to build the reader and
     * writer, so setCharset must come before start.
     */
    private String charset = "UTF-8";
    private BufferedReader in;
    private Writer out;
    private String user;
    private boolean loggedIn;
    /** The current folder as the client sees it, "/" being the server's root. */
    private String cwd = "/";
    /**
     * Listening socket from the last PASV or EPSV, null when none is open; acceptData uses it and
     * closes it.
     */
    private ServerSocket passive;
    /**
     * Byte offset set by REST for the next RETR or STOR only; both reset it to 0 when they end,
     * even on failure.
     */
    private long restart;
    /**
     * Host path of the file named by the last successful RNFR; RNTO uses it once and then clears
     * it.
     */
    private String renameFrom;

    public FtpSessionThread(Socket socket, FtpServer server) {
        this.socket = socket;
        this.server = server;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public void run() {
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), charset));
            out = new OutputStreamWriter(socket.getOutputStream(), charset);
            reply("220 FTP server ready");
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                // The verb is upper-cased with Locale.US, so "retr" and "RETR" are the same
                // command whatever the device locale. Only the first space splits the line, so an
                // argument keeps any spaces in a file name.
                String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.US);
                String arg = space < 0 ? "" : line.substring(space + 1);
                if (server.verbose) {
                    // The password line is masked before it is logged.
                    com.pelvorix.android.util.AppLog.logError("FtpSession", cmd.equals("PASS") ? "PASS ***" : line);
                }
                if (!handle(cmd, arg)) {
                    break;
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            // Reached on QUIT, at end of input and on any IOException, including an accept timeout
            // on a data socket; both sockets are closed in every case.
            FormatUtils.closeQuietly(passive);
            FormatUtils.closeQuietly(socket);
        }
    }

    private void reply(String text) throws IOException {
        // FTP replies end with CRLF, and the flush makes each reply reach the client before the
        // next command is read.
        out.write(text + "\r\n");
        out.flush();
    }

    /** False ends the session. */
    private boolean handle(String cmd, String arg) throws IOException {
        switch (cmd) {
            // These commands are answered before login; every command after this switch requires
            // login.
            case "USER":
                user = arg;
                // A new USER drops any earlier login, so PASS has to follow again.
                loggedIn = false;
                reply(server.anonymous && "anonymous".equalsIgnoreCase(arg) ? "331 Any password will do"
                        : "331 Password required");
                return true;
            case "PASS":
                // In anonymous mode only the names anonymous and ftp log in, and any password is
                // accepted; otherwise the stored username and password must both be set and must
                // match exactly.
                loggedIn = server.anonymous ? "anonymous".equalsIgnoreCase(user) || "ftp".equalsIgnoreCase(user)
                        : server.username != null && server.username.equals(user)
                                && server.password != null && server.password.equals(arg);
                reply(loggedIn ? "230 Logged in" : "530 Login incorrect");
                return true;
            case "QUIT":
                reply("221 Goodbye");
                return false;
            case "NOOP":
                reply("200 OK");
                return true;
            case "SYST":
                reply("215 UNIX Type: L8");
                return true;
            case "FEAT":
                reply("211-Features:\r\n UTF8\r\n SIZE\r\n MDTM\r\n REST STREAM\r\n211 End");
                return true;
            case "OPTS":
                reply("200 OK");
                return true;
            default:
                break;
        }
        if (!loggedIn) {
            reply("530 Not logged in");
            return true;
        }
        // toFile runs for every command; an empty argument resolves to the current folder.
        File file = toFile(arg);
        switch (cmd) {
            case "PWD":
            case "XPWD":
                reply("257 \"" + cwd + "\"");
                break;
            case "CWD":
            case "XCWD":
                if (file.isDirectory()) {
                    // cwd changes only after the target is found to be a folder on disk.
                    cwd = resolve(arg);
                    reply("250 OK");
                } else {
                    reply("550 No such folder");
                }
                break;
            case "CDUP":
                // resolve drops ".." at the root, so CDUP there leaves cwd at "/".
                cwd = resolve("..");
                reply("250 OK");
                break;
            case "TYPE":
            case "MODE":
            case "STRU":
                // Accepted without any effect, since transfers always move bytes unchanged.
                reply("200 OK");
                break;
            case "PASV":
                openPassive();
                // The advertised address is the control socket's local address, and the port is
                // split into a high and a low byte; for example, port 50000 is sent as 195,80 (195
                // * 256 + 80).
                byte[] a = socket.getLocalAddress().getAddress();
                int port = passive.getLocalPort();
                reply("227 Entering Passive Mode (" + (a[0] & 0xFF) + "," + (a[1] & 0xFF) + "," + (a[2] & 0xFF)
                        + "," + (a[3] & 0xFF) + "," + (port >> 8) + "," + (port & 0xFF) + ")");
                break;
            case "EPSV":
                openPassive();
                reply("229 Entering Extended Passive Mode (|||" + passive.getLocalPort() + "|)");
                break;
            case "REST":
                try {
                    // Surrounding spaces are ignored; a bad number leaves the previous offset in
                    // place.
                    restart = Long.parseLong(arg.trim());
                } catch (NumberFormatException e) {
                    reply("501 Bad restart position");
                    break;
                }
                reply("350 Restarting at " + restart);
                break;
            case "LIST":
            case "NLST":
                // An argument such as "-la" holds client options, not a path, so the current
                // folder is listed instead.
                list(arg.startsWith("-") ? toFile("") : file, cmd.equals("NLST"));
                break;
            case "RETR":
                retrieve(file);
                break;
            case "STOR":
            case "APPE":
                store(file, cmd.equals("APPE"));
                break;
            case "SIZE":
                reply(file.isFile() ? "213 " + file.length() : "550 No such file");
                break;
            case "MDTM":
                // The modification time is given in UTC as yyyyMMddHHmmss.
                reply(file.exists() ? "213 " + utc("yyyyMMddHHmmss").format(new Date(file.lastModified()))
                        : "550 No such file");
                break;
            case "MKD":
            case "XMKD":
                reply(file.mkdir() ? "257 \"" + resolve(arg) + "\" created" : "550 Cannot create");
                break;
            case "RMD":
            case "XRMD":
                // File.delete removes only empty folders, so a folder that still has contents gets
                // 550.
                reply(file.isDirectory() && file.delete() ? "250 Removed" : "550 Cannot remove");
                break;
            case "DELE":
                reply(file.isFile() && file.delete() ? "250 Deleted" : "550 Cannot delete");
                break;
            case "RNFR":
                renameFrom = file.exists() ? file.getPath() : null;
                reply(renameFrom != null ? "350 Ready for RNTO" : "550 No such file");
                break;
            case "RNTO":
                // RNTO fails with 550 unless a successful RNFR set renameFrom; renameFrom is
                // cleared either way.
                reply(renameFrom != null && new File(renameFrom).renameTo(file) ? "250 Renamed" : "550 Cannot rename");
                renameFrom = null;
                break;
            default:
                reply("502 Not implemented");
                break;
        }
        return true;
    }

    /** The client's path made absolute and clean ("/" the root; ".." stops there). */
    private String resolve(String path) {
        // Example with cwd "/a/b": "../c/./d" becomes "/a/b/../c/./d"; the parts a and b are kept,
        // ".." drops b, then c and d are added, giving "/a/c/d". Empty and "." segments are
        // dropped, and a ".." at the top is ignored, so "/../x" gives "/x".
        String full = path.startsWith("/") ? path : cwd + "/" + path;
        StringBuilder sb = new StringBuilder();
        java.util.LinkedList<String> parts = new java.util.LinkedList<String>();
        for (String part : full.split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.removeLast();
                }
            } else {
                parts.add(part);
            }
        }
        for (String part : parts) {
            sb.append('/').append(part);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    private File toFile(String path) {
        String resolved = resolve(path);
        // The resolved path always starts with "/", so it is appended to rootDir unchanged; the
        // root itself maps to rootDir plus "/".
        return new File(server.rootDir + (resolved.equals("/") ? "/" : resolved));
    }

    private void openPassive() throws IOException {
        FormatUtils.closeQuietly(passive);
        // Port 0 lets the system pick a free port, the backlog of 1 fits the single data
        // connection, and binding to the control socket's local address matches the address PASV
        // advertises. Any earlier listener was closed just before.
        passive = new ServerSocket(0, 1, socket.getLocalAddress());
        // If the client does not connect within 30 seconds, accept throws, and that exception ends
        // the session through run.
        passive.setSoTimeout(30000);
    }

    private Socket acceptData() throws IOException {
        if (passive == null) {
            reply("425 Use PASV first");
            return null;
        }
        // The 150 reply is sent before accept, so the client knows to connect.
        reply("150 Opening data connection");
        try {
            return passive.accept();
        } finally {
            // The listener is closed after one accept, so each transfer needs a new PASV or EPSV.
            FormatUtils.closeQuietly(passive);
            passive = null;
        }
    }

    private void list(File dir, boolean namesOnly) throws IOException {
        // A folder lists its children, a plain file lists itself, and a missing path gives null;
        // listFiles also returns null for a folder it can't read, and that answers 550 as well.
        File[] files = dir.isDirectory() ? dir.listFiles() : dir.exists() ? new File[]{dir} : null;
        if (files == null) {
            reply("550 No such folder");
            return;
        }
        Socket data = acceptData();
        if (data == null) {
            return;
        }
        try {
            Writer w = new OutputStreamWriter(data.getOutputStream(), charset);
            SimpleDateFormat recent = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
            SimpleDateFormat old = new SimpleDateFormat("MMM dd  yyyy", Locale.US);
            // 180L keeps the product in long: 180 days is 15,552,000,000 ms, beyond the int range.
            // As in ls, entries newer than this show their time and older ones show their year.
            long halfYear = System.currentTimeMillis() - 180L * 24 * 3600 * 1000;
            for (File f : files) {
                if (namesOnly) {
                    w.write(f.getName() + "\r\n");
                    continue;
                }
                Date date = new Date(f.lastModified());
                // Folders are listed with size 0.
                w.write((f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--") + " 1 owner group "
                        + (f.isDirectory() ? 0 : f.length()) + " "
                        + (f.lastModified() > halfYear ? recent : old).format(date) + " " + f.getName() + "\r\n");
            }
            w.flush();
        } finally {
            FormatUtils.closeQuietly(data);
        }
        // 226 is sent only after the data socket is closed, and that close marks the end of the
        // listing for the client.
        reply("226 Done");
    }

    private void retrieve(File file) throws IOException {
        if (!file.isFile()) {
            reply("550 No such file");
            return;
        }
        Socket data = acceptData();
        if (data == null) {
            return;
        }
        // The read lock is taken only once the data connection is open, and the finally block
        // releases it.
        server.acquireRead();
        InputStream src = null;
        try {
            src = new FileInputStream(file);
            // A REST offset skips that many bytes before sending, which resumes a download.
            src.skip(restart);
            OutputStream dst = data.getOutputStream();
            byte[] buffer = new byte[32 * 1024];
            int n;
            while ((n = src.read(buffer)) > 0) {
                dst.write(buffer, 0, n);
                server.addBytesOut(n);
            }
            dst.flush();
        } finally {
            // restart is cleared in finally, so an offset never carries over to a later transfer.
            restart = 0;
            FormatUtils.closeQuietly(src);
            FormatUtils.closeQuietly(data);
            server.releaseRead();
        }
        reply("226 Transfer complete");
    }

    private void store(File file, boolean append) throws IOException {
        Socket data = acceptData();
        if (data == null) {
            return;
        }
        server.acquireWrite();
        RandomAccessFile dst = null;
        try {
            // Mode "rw" creates the file if it does not exist.
            dst = new RandomAccessFile(file, "rw");
            if (append) {
                dst.seek(dst.length());
            } else {
                // Without APPE the file is cut to the REST offset and written from that point:
                // with offset 0 it is emptied, and with 1000 its first 1000 bytes are kept.
                dst.setLength(restart);
                dst.seek(restart);
            }
            InputStream src = data.getInputStream();
            byte[] buffer = new byte[32 * 1024];
            int n;
            while ((n = src.read(buffer)) > 0) {
                dst.write(buffer, 0, n);
                server.addBytesIn(n);
            }
        } finally {
            restart = 0;
            FormatUtils.closeQuietly(dst);
            FormatUtils.closeQuietly(data);
            server.releaseWrite();
        }
        reply("226 Transfer complete");
    }

    private static SimpleDateFormat utc(String pattern) {
        // A new format is built on every call, with Locale.US so the digits don't follow the
        // device locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
