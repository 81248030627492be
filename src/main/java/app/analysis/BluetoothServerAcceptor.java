/*
 * Adapts a Bluetooth server socket to ServerAcceptor: each accept waits for a client and returns
 * its socket wrapped in a BluetoothConnection. Checked IOExceptions from accepting or closing are
 * rethrown unwrapped via sneakyThrow.
 */
package app.analysis;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public class BluetoothServerAcceptor implements ServerAcceptor{
    private BluetoothServerSocket serverSocket;
    
    public BluetoothServerAcceptor(BluetoothServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    @Override
    public Connection accept() {
        try {
            // Blocks the calling thread until a peer connects or the server socket is closed.
            BluetoothSocket socket = serverSocket.accept();
            BluetoothConnection connection = new BluetoothConnection(socket);
            return connection;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }
    
    @Override
    public void close(){
    	try {
			serverSocket.close();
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
