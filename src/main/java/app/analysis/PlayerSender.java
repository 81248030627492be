/*
 * Asks a LAN peer to play a local file. On a background thread it builds this device's stream URL
 * for the file, connects to the peer's FileShareServer port and writes a header-only MYPOST
 * request naming that stream. It then waits for one reply line before closing the socket.
 */
package app.analysis;

import android.app.Activity;
import android.net.Uri;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * "Play to": serves a media file over HTTP (StreamServer) and asks another device's
 * FileShareServer to play it (a MYPOST of type media/realtime); that device's user confirms and
 * its player opens the address.
 */
public class PlayerSender {

    /** address is "ip" or "ip:name", as the LAN scanner lists hosts. */
    public static void play(Activity activity, final FileSystemEntry file, String address) {
        // Keeps only the text before the first colon, so "ip:name" and "ip" both give the ip.
        final String host = address.indexOf(':') < 0 ? address : address.substring(0, address.indexOf(':'));
        new Thread("play to " + host) {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    Uri url = Uri.parse(PathUtils.getStreamUrl(file.getAbsolutePath(), true));
                    // Gives up after 10 seconds if the peer does not accept the connection, and
                    // the error is only printed.
                    socket.connect(new InetSocketAddress(host, FileShareServer.serverPort), 10000);
                    OutputStream out = socket.getOutputStream();
                    // Host carries the stream URL's authority rather than the peer's address, and
                    // no body follows the blank line.
                    out.write(("MYPOST " + url.getEncodedPath() + " HTTP/1.1\r\n"
                            + "Host: " + url.getEncodedAuthority() + "\r\n"
                            + "Content-Type: media/realtime\r\n"
                            + "Content-Length: " + file.getSize() + "\r\n"
                            + "Files-Number: 1\r\n\r\n").getBytes("utf-8"));
                    out.flush();
                    // the answer comes when the other side's user has accepted or refused
                    FileShareServer.readLine(socket.getInputStream());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        socket.close();
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }
}
