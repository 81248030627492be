/*
 * Presents a java.io.File, possibly an ArchiveEntryFile from an opened archive, as a
 * FileSystemEntry. Name, type, size and times are derived from the file, and the sort key and
 * visibility are kept in fields. setName and setFileType do nothing, the extras hold nothing, and
 * permission checks always fail.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileKind;
import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.File;

/**
 * 
 *  ArchiveEntryFile 信息获取，并且完成相关的信息
 * 
 */
public class LocalArchiveFile implements FileSystemEntry {

	private File file;

	private String displayName;

	/**
	 * Sort key storage, -2 until setSortKey is called.
	 */
	protected int status = -2;

	protected boolean writable = true;

	public LocalArchiveFile(final File file) {
		this.file = file;
		// Only an encrypted, non-directory ArchiveEntryFile gets the " * " suffix, which
		// ArchiveFileEntry strips once a password is known.
		if (!this.file.isDirectory() && this.file instanceof ArchiveEntryFile
		        && ((ArchiveEntryFile) this.file).isEncrypted()) {
			// 加密文件
			this.displayName = file.getName() + " * ";
		} else {
			this.displayName = file.getName();
		}
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getName() {
		return this.displayName;
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public String getParentPath() {
		// Returns the file's own path as given, not its parent; ArchiveStreams uses it as the
		// in-archive name.
		return file.getPath();
	}

	@Override
	public String getFullPath() {
		return file.getAbsolutePath();
	}

	@Override
	public FileKind getFileType() {
		if (file.isDirectory()) {
			return FileKind.DIRECTORY;
		} else {
			return FileKind.FILE;
		}
	}

	@Override
	public void setFileType(FileKind fileTpe) {
	}

	@Override
	public long getSize() {
		return file.length();
	}

	@Override
	public long getModified() {
		// Same value as getLastModified; getCachedModified is fixed at 0 instead.
		return this.getLastModified();
	}

	@Override
	public long getLastModified() {
		return this.file.lastModified();
	}

	// 状态
	@Override
	public int getSortKey() {
		return status;
	}

	@Override
	public void setSortKey(int sortKey) {
		this.status = sortKey;
	}

	@Override
	public boolean isVisible() {
		return this.writable;
	}

	@Override
	public void setVisible(boolean visible) {
		this.writable = false;
	}

	@Override
	public Object getExtra(String key) {
		return null;
	}

	@Override
	public Object putExtra(String key, Object value) {
		return null;
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public long getCachedModified() {
		return 0;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean checkPermission(int checkModel) {
		return false;
	}

}
