/*
 * Opens Bluetooth RFCOMM channels on both sides. connect dials a device by service UUID and listen
 * registers a server socket under a name and UUID, and each wraps the socket in a channel that
 * uses SocketProtocol. connect tries the standard service-record socket first, then a reflectively
 * created socket on channel 1, and fails only when both attempts fail. IOExceptions leave both
 * methods unchecked through sneakyThrow.
 */
package app.analysis;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothUtil {
    public static ClientChannel connect(BluetoothDevice device, UUID uuid) {
        BluetoothSocket retVal = null;

        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
            try {
                socket.connect();
                retVal = socket;
            } catch (Exception e1) {
                try {
                    // The failed socket is closed before a second one is opened; errors while
                    // closing are ignored because the attempt has already failed.
                    socket.close();
                } catch (Exception e2) {
                }

                // Fall back to the hidden createRfcommSocket(int) on channel 1
                Method m;
                try {
                    m = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                    // Any failure finding or invoking the method leaves socket null, which skips
                    // the retry and goes straight to the error below.
                    socket = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));
                } catch (Exception e3) {
                    socket = null;
                }

                if(socket != null){
                    try {
                        // Waits 200 ms before retrying on the new socket; an interrupt is
                        // swallowed and the retry still runs.
                        Thread.sleep(200);
                    } catch (Exception e2) {
                    }

                    try {
                        socket.connect();
                        retVal = socket;
                    } catch (Exception e) {
                        // If this close throws, its IOException escapes through the outer catch
                        // instead of the generic error below.
                        socket.close();
                    }
                }

                // Reached when both attempts fail: the printed stack trace is the first attempt's,
                // and the caller gets a generic IOException.
                if(retVal == null){
                    e1.printStackTrace();
                    throw new IOException("bluetooth connect error");
                }
            }

            return new ClientChannelImpl(new BluetoothConnection(retVal), new SocketProtocol());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static ServerChannel listen(String name, UUID uuid){
        try {
            // A thread without a Looper gets one before the adapter is used; the main thread
            // already has one and skips this.
            if (Looper.myLooper() == null)
                Looper.prepare();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on hardware without Bluetooth, which is reported as
            // an IOException.
            if (adapter == null) {
                throw new IOException("not support bluetooth");
            }
            BluetoothServerSocket serverSocket = adapter.listenUsingRfcommWithServiceRecord(name, uuid);
            return new ServerChannelImpl(new BluetoothServerAcceptor(serverSocket), new SocketProtocol());
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
