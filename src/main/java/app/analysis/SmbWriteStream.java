/*
 * Sequential OutputStream over an SMB file handle opened through DiskShare, writing each buffer at
 * a tracked byte offset. The file is opened for generic write with FILE_OPEN_IF, so it is created
 * if missing and opened in place otherwise, and writing starts at startAt when that is positive.
 * Failures that are not IOException become a bare IOException.
 */
package app.analysis;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;

import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;

public class SmbWriteStream extends OutputStream
{
	private final SmbFileHandle handle;
	private long position = 0;

	public SmbWriteStream(DiskShare smbSession, String path, long startAt) throws IOException {
		try {
			handle = smbSession
					.openFile(path, EnumSet.of(AccessMask.GENERIC_WRITE), SMB2CreateDisposition.FILE_OPEN_IF);
		}catch (java.io.IOException e){
			throw e;
		} catch (Exception e) {
			throw new IOException();
		}
		// A zero or negative startAt leaves the offset at 0.
		if(startAt > 0)
			position = startAt;
	}

	@Override
	public void close() throws java.io.IOException{
		try {
			handle.close();
		}catch (java.io.IOException e){
			throw e;
		}
		catch (Exception e){
			throw new java.io.IOException();
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws java.io.IOException {
		try {
			long size = handle.write(b, off, len, position);
			// Advances by the count the handle reports, so the next write continues where this one
			// stopped.
			position += size;
		}catch (java.io.IOException e){
			throw e;
		}
		catch (Exception e){
			throw new java.io.IOException();
		}
	}

	@Override
	public void write(byte[] b) throws java.io.IOException {
		try {
			long size = handle.write(b, 0, b.length, position);
			position += size;
		} catch (java.io.IOException e) {
			throw e;
		} catch (Exception e) {
			throw new java.io.IOException();
		}
	}

	@Override
	public void write(int i) throws java.io.IOException {
		try {
			byte buff[] = new byte[1];
			buff[0] = (byte) i;
			long size = handle.write(buff, 0, 1, position);
			position += size;
		}catch (java.io.IOException e){
			throw e;
		}
		catch (Exception e){
			throw new java.io.IOException();
		}
	}

	/**
	 * This class holds no buffer of its own, so there is nothing here to push out.
	 */
	@Override
	public void flush() throws java.io.IOException {

	}
}
