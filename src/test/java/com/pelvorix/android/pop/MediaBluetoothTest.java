/*
 * Robolectric tests of the Bluetooth channels from BluetoothUtil against the shadow adapter. The
 * first connects a ClientChannel to a remote device, reads what send wrote from the shadow
 * socket's output sink, and feeds a reply into its input. Together these show that each message is
 * a 4-byte big-endian length followed by the body. The second listens with a ServerChannel, has
 * the shadow server socket report a connecting device, and checks that the accepted channel
 * decodes a framed message. Both reach the channels' private sockets by reflection.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.UUID;

import app.analysis.BluetoothUtil;
import app.analysis.ClientChannel;
import app.analysis.ServerChannel;

/** Bluetooth RFCOMM channels on Robolectric's adapter: messages go length first. */
@RunWith(RobolectricTestRunner.class)
public class MediaBluetoothTest {
    private static final UUID SERVICE = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

    /** The socket under a channel (the other device's end in this test). */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void aChannelToAPairedDeviceSendsAndReceivesFramedMessages() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");

        ClientChannel channel = BluetoothUtil.connect(peer, SERVICE);
        // The socket lies two levels down: the channel's connection field, then that object's
        // socket field.
        BluetoothSocket socket = (BluetoothSocket) field(field(channel, "connection"), "socket");
        channel.send("hello".getBytes("UTF-8"));
        DataInputStream sent = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        // For "hello", the frame is the int 5 in four big-endian bytes, the order DataInputStream
        // reads, followed by the five UTF-8 bytes.
        assertEquals(5, sent.readInt());
        byte[] body = new byte[5];
        sent.readFully(body);
        assertEquals("hello", new String(body, "UTF-8"));

        DataOutputStream reply = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        // A reply framed the same way, length 2 then the bytes 4 and 2; receive returns only the
        // body.
        reply.writeInt(2);
        reply.write(new byte[]{4, 2});
        reply.flush();
        assertArrayEquals(new byte[]{4, 2}, channel.receive());
    }

    @Test
    public void aListeningPhoneTakesTheDeviceThatConnects() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ServerChannel server = BluetoothUtil.listen("files", SERVICE);
        BluetoothServerSocket serverSocket = (BluetoothServerSocket) field(field(server, "acceptor"), "serverSocket");
        // The socket that deviceConnected returns is the one accept hands to the channel, so bytes
        // fed into its input reach channel.receive.
        BluetoothSocket incoming = shadowOf(serverSocket).deviceConnected(adapter.getRemoteDevice("66:55:44:33:22:11"));

        ClientChannel channel = server.accept();
        DataOutputStream in = new DataOutputStream(shadowOf(incoming).getInputStreamFeeder());
        in.writeInt(3);
        in.write("abc".getBytes("UTF-8"));
        in.flush();
        assertEquals("abc", new String(channel.receive(), "UTF-8"));
        server.close();
    }
}
