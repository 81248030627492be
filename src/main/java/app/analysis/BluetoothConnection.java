/*
 * Wraps a connected Bluetooth RFCOMM socket as a Connection, handing out its raw streams,
 * DataInput/DataOutput wrappers over them, and closing it. IOExceptions from the socket are
 * rethrown unchanged but unchecked through sneakyThrow, so the interface methods need no throws
 * clause. Each getter goes back to the socket held since construction.
 */
package app.analysis;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothConnection implements Connection {
    private BluetoothSocket socket;
    private BluetoothDevice remoteDevice;

    public BluetoothConnection(BluetoothSocket socket) {
        this.socket = socket;
        // The remote device is read once here, so a null socket fails at construction with a
        // NullPointerException.
        this.remoteDevice = socket.getRemoteDevice();
    }

    @Override
    public InputStream getInputStream() {
        try {
            return socket.getInputStream();
        } catch (IOException e) {
            // sneakyThrow never returns; its RuntimeException return type only lets the call sit
            // in a throw statement so the compiler accepts the missing return value.
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public DataInputStream getDataInputStream() {
        // A new DataInputStream is built on every call, layered over whatever the socket returns
        // as its input stream.
        return new DataInputStream(this.getInputStream());
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return socket.getOutputStream();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public DataOutputStream getDataOutputStream() {
        return new DataOutputStream(this.getOutputStream());
    }

    @Override
    public void close() {
        try{
            if(socket != null){
                socket.close();
            }
        } catch (IOException e) {
            // A failing close reaches the caller as the original IOException, not wrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
