/*
 * Lists recently indexed files that still exist on disk, wrapped as LocalFileEntry objects.
 * listFiles asks FileIndexManager for entries newer than a cutoff and drops any whose path no
 * longer exists. It ignores its folder, filter and params arguments. Every other operation returns
 * null or false.
 */
package com.pelvorix.android.pop.app.log;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import app.analysis.FileEntity;
import app.analysis.FileIndexManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogFileProvider implements FileSystem {

    /**
     * {@inheritDoc }
     */
	@Override
	public List<FileSystemEntry> listFiles(FileSystemEntry folder, FileSystemEntryFilter filter, TypedMap params) {
		List<FileSystemEntry> logFiles = new ArrayList<FileSystemEntry>();
		List<FileEntity> files = FileIndexManager.getInstance().getFilesSince(getCutoffTime());
		for (FileEntity file : files) {
			File realFile = new File(file.getPath());
			if (realFile.exists()) {
				logFiles.add(new LocalFileEntry(realFile));
			}
		}
		return logFiles;
	}

	/**
	 * The cutoff is 28 days before now. It moves later to the configured log start time when that
	 * is more recent, and -1 means no start time is set.
	 */
	private long getCutoffTime() {
		long timeLimit = AppSettings.getInstance().getLogStartTime();
		long now = new Date().getTime();
		// 28*24*60*60 is computed as int (2,419,200) and then multiplied by 1000L as long, giving
		// 2,419,200,000 ms. As pure int arithmetic that result would exceed Integer.MAX_VALUE.
		now -= 28 * 24 * 60 * 60 * 1000L;
		if (timeLimit != -1) {
			if (now < timeLimit) {
				now = timeLimit;
			}
		}
		return now;
	}

	@Override
	public FileSystemEntry getFile(String path) {
		return null;
	}

	@Override
	public OutputStream openOutputStream(String path, TypedMap exInfo) {
		return null;
	}

	@Override
	public OutputStream openOutputStream(String path, boolean append) {
		return null;
	}

	@Override
	public boolean isDirectory(String path) {
		return false;
	}

	@Override
	public boolean fileExists(String folder) {
		return false;
	}

	@Override
	public InputStream openInputStream(String path) {
		return null;
	}
}
