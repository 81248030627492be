/*
 * Hides file entries that ConnectionUtils ties to the connection for one host and port. That
 * connection is looked up once at construction; if none is found, accept lets every entry through.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.pop.utils.ConnectionUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

public class ConnectionFilter implements FileSystemEntryFilter{
	
	private ConnectionUtils.ConnectionInfo connection;
	private int port;
	private String host;
	
	public ConnectionFilter(String host, int port) {
		this.host = host;
		this.port = port;
		connection = ConnectionUtils.getConnection(host, port);
	}
	
	@Override
	public boolean accept(FileSystemEntry file) {
		if (connection == null) {
			return true;
		}
		return !ConnectionUtils.isConnectionFile(connection, file, port);
	}

	/**
	 * Looks the connection up again, unlike accept. Returns true when no connection exists, or
	 * when it is neither connected nor connecting.
	 */
	public boolean isAvailable() {
		ConnectionUtils.ConnectionInfo cw = ConnectionUtils.getConnection(host, port);
		if (cw == null || (cw.connected == false && cw.connecting == false)) {
			return true;
		}
		return false;
	}
	
}
