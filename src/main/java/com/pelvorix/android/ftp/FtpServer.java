/*
 * Holds one process-wide FTP listener that initialize creates or reconfigures and getCurrent
 * returns. startServer resolves a local address, opens a server socket and runs an accept loop on
 * its own thread, which hands each connection and this server to a new FtpSessionThread. Transfers
 * are counted through the acquire and release pairs and bytes through addBytesIn and addBytesOut,
 * all under one lock. While any transfer is counted, a monitor thread sends per-second byte deltas
 * to the optional ProgressListener. The static stopping and refusing flags are shared by all
 * instances and steer the accept loop.
 */
package com.pelvorix.android.ftp;

import android.content.Context;

import com.pelvorix.android.util.AddressUtils;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.util.FormatUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FtpServer {
	/**
	 * Applied to each session as it is accepted, so a change affects only later connections.
	 */
	public static String charset = "UTF-8";
	public static boolean stopping = false;
	/**
	 * While true, the accept loop closes each new connection at once; startServer and
	 * closeServerSocket clear it.
	 */
	public static boolean refusing = false;

	public interface ProgressListener {
		void onBytesChanged(long newReads, long newWires);
		void onCountChanged(int filesTx, int filesRx);
	}
	public String username = null;
	public String password = null;
	public Thread serverThread = null;
	private int port = 21;
	public boolean running = false;
	public boolean anonymous = false;
	public String rootDir = null;
	
	/**
	 * The next value returned by nextId, starting at 2000.
	 */
	private int nextId = 2000;

	private InetAddress address = null;

	private ServerSocket serverSocket = null;
	private int readCount = 0;
	private int writeCount = 0;
	/**
	 * Guards the transfer counts, the byte totals and the reported totals, so the monitor's
	 * read-and-reset sees a consistent pair.
	 */
	private final Object lock = new Object();
	/**
	 * Volatile because each monitor thread re-reads it to find out whether it has been replaced or
	 * stopped.
	 */
	private volatile Thread monitorThread = null;
	private long bytesIn = 0;
	private long bytesOut = 0;
	// The counts already reported, by this monitor or the one before it.
	private long reportedIn = 0;
	private long reportedOut = 0;

	public ProgressListener progressListener = null;

	public boolean verbose = false;

	/**
	 * Login is anonymous only when both username and password are null or empty. A null or missing
	 * root falls back to "/sdcard", one trailing slash is trimmed, and "/" becomes empty; for
	 * example, "/mnt/data/" is stored as "/mnt/data".
	 */
	protected FtpServer(String username, String password, int port, String rootDir) {
		this.username = username;
		this.password = password;
		this.port = port;
		if ((this.username == null || this.username.length() == 0)
				&& (this.password == null || this.password.length() == 0)) {
			anonymous = true;
		} else {
			anonymous = false;
		}
		if (rootDir == null) {
			rootDir = "/sdcard";
		}
		File dir = new File(rootDir);
		if (!dir.exists() || !dir.isDirectory()) {
			rootDir = "/sdcard";
		}
		if (rootDir.equals("/")) {
			this.rootDir = "";
		} else if (rootDir.endsWith("/")) {
			this.rootDir = rootDir.substring(0, rootDir.length() - 1);
		} else {
			this.rootDir = rootDir;
		}
	}
	/**
	 * Only clears the field; the running monitor sees this on its next tick, makes a final report
	 * and exits.
	 */
	private void stopMonitor() {
		monitorThread = null;
	}
	private void startMonitor() {
		if (progressListener != null) {
			progressListener.onCountChanged(0, 0);
		}
		monitorThread = new Thread() {

			@Override
			public void run() {
				// Ticks once a second and reports only the bytes moved since the previous report,
				// e.g. 5000 then 8000 total reports 3000; a last tick follows the stop, or the start
				// of the next monitor, so each byte is reported once.
				boolean last = false;
				while (!last) {
					// Checked before the sleep, so a stopped or replaced monitor skips the wait
					// and reports the remainder at once.
					last = monitorThread != this || !running;
					try {
						if (!last) {
							sleep(1000);
						}
					} catch (Exception e) {
						
					}
					long newIn, newOut;
					// Reading the totals and recording them as reported in one locked step means
					// no byte added in between is lost or counted twice.
					synchronized (lock) {
						newIn = bytesIn - reportedIn;
						newOut = bytesOut - reportedOut;
						reportedIn = bytesIn;
						reportedOut = bytesOut;
					}
					if (progressListener != null) {
						progressListener.onBytesChanged(newIn, newOut);
					}
				}
				return;
			}
		};
		monitorThread.start();
	}
	/**
	 * Starts a monitor if none is running, then reports (writeCount, readCount) as the listener's
	 * (filesTx, filesRx).
	 */
	public void acquireRead() {
		synchronized (lock) {
			++readCount;
			if (monitorThread == null) {
				startMonitor();
			}
			if (progressListener != null) {
				progressListener.onCountChanged(writeCount, readCount);
			}
		}
	}
	public void releaseRead() {
		synchronized (lock) {
			--readCount;
			// The monitor is stopped only when both reads and writes reach zero.
			if (readCount == 0 && writeCount == 0) {
				stopMonitor();
			}
			if (progressListener != null) {
				progressListener.onCountChanged(writeCount, readCount);
			}
		}
	}
	public void acquireWrite() {
		synchronized (lock) {
			++writeCount;
			if (monitorThread == null) {
				startMonitor();
			}
			if (progressListener != null) {
				progressListener.onCountChanged(writeCount, readCount);
			}
		}
	}
	public void releaseWrite() {
		synchronized (lock) {
			--writeCount;
			if (readCount == 0 && writeCount == 0) {
				stopMonitor();
			}
			if (progressListener != null) {
				progressListener.onCountChanged(writeCount, readCount);
			}
		}
	}
	/**
	 * Only accumulates; the monitor turns the running total into per-tick deltas.
	 */
	public void addBytesIn(long v) {
		synchronized (lock) {
			bytesIn += v;
		}
	}
	public void addBytesOut(long v) {
		synchronized (lock) {
			bytesOut += v;
		}
	}
	private static FtpServer instance;
	public static synchronized FtpServer getCurrent() {
		return instance;
	}
	/**
	 * Later calls reconfigure the same object, so references taken from getCurrent stay valid; a
	 * new port takes effect only when startServer next opens a socket.
	 */
	public static synchronized FtpServer initialize(String username, String password, int port, String rootDir) {
		if (instance == null) {
			instance = new FtpServer(username, password, port, rootDir);
		} else {
			instance.reconfigure(username, password, port, rootDir);
		}
		return instance;
	}
	
	/**
	 * Unlike the constructor, this does no existence check, and null maps to an empty root;
	 * "/data/" becomes "/data", and "/" ends up empty.
	 */
	public void setRootDir(String rootDir) {
		if (rootDir == null) {
			this.rootDir = "";
		} else {
			if (rootDir.equals("/")) {
				this.rootDir = "";
			}
			if (rootDir.endsWith("/")) {
				this.rootDir = rootDir.substring(0, rootDir.length() - 1);
			} else {
				this.rootDir = rootDir;
			}
		}
	}
	
	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
		boolean b = (username == null || username.length() == 0)
				&& (password == null || password.length() == 0);
		anonymous = b;
	}

	private void reconfigure(String username, String password, int port, String rootDir){
		this.username = username;
		this.password = password;
		this.port = port;
		boolean b = (username == null || username.length() == 0)
				&& (password == null || password.length() == 0);
		anonymous = b;
		if (rootDir == null) {
			rootDir = "/sdcard";
		}
		File dir = new File(rootDir);
		if (!dir.exists() || !dir.isDirectory()) {
			rootDir = "/sdcard";
		}
		if (rootDir.equals("/")) {
			this.rootDir = "";
		} else if (rootDir.endsWith("/")) {
			this.rootDir = rootDir.substring(0, rootDir.length() - 1);
		} else {
			this.rootDir = rootDir;
		}
	}
	
	/**
	 * Synchronized so concurrent callers get distinct values: 2000, then 2001, and so on.
	 */
	public synchronized int nextId() {
		nextId++;
		return (nextId - 1);
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return this.port;
	}
	public boolean isRunning() {
		return this.running;
	}
	/**
	 * Closing the socket makes the blocked accept throw, so the loop ends through its finally
	 * block; clearing instance makes the next initialize build a fresh server.
	 */
	public static void stopServer() {
		stopping = true;
		FtpServer inst = instance;
		if (inst != null) {
			inst.closeServerSocket();
			instance = null;
		} else {
			AppLog.logError("Error", "IN Server, stop inst is null");
		}
	}
	
	public void closeServerSocket() {
		refusing = false;
		FormatUtils.closeQuietly(serverSocket);
	}

	public void setVerbose(boolean flag) {
		this.verbose = flag;
	}

	/**
	 * Returns 0 when started or already running, 1 when the socket or another step fails, and 2
	 * when no local address is found.
	 */
	public int startServer(Context context) {
		stopping = refusing = verbose = false;
		if (this.running) {
			return 0;
		}

		try {
			String address = AddressUtils.getLocalIpAddress();
			if (address != null) {
				this.address = InetAddress.getByName(address);
			}
			if (this.address == null) {
				return 2;
			}
			try {
				// Binds on all local interfaces with a backlog of 5; the resolved address is only
				// kept for getAddress.
				this.serverSocket = new ServerSocket(this.port, 5 );
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}

			// running turns true only once the new thread runs, so isRunning can briefly report
			// false after a 0 return.
			this.running = false;
			this.serverThread = new Thread() {
				@Override
				public void run() {
					try {
						running = true;
						while (!stopping) {
							Socket s = FtpServer.this.serverSocket.accept();
							if (refusing) {
								FormatUtils.closeQuietly(s);
								continue;
							}
							// Rechecked after accept returns, so a connection that arrives during
							// a stop is not handed to a session.
							if (stopping) {
								return;
							}
							FtpSessionThread t = new FtpSessionThread(s, FtpServer.this);
							t.setCharset(charset);
							t.start();
						}

					} catch (Exception e) {
					} finally {
						// Resets running and stopping however the loop ends, so a later
						// startServer begins from a clean state.
						FormatUtils.closeQuietly(FtpServer.this.serverSocket);
						running = false;
						stopping = false;
					}
					return;
				}
			};
			this.serverThread.start();

		} catch (Exception e) {
			return 1;
		}
		return 0;
	}
}
