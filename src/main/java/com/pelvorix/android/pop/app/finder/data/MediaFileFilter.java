package com.pelvorix.android.pop.app.finder.data;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

public class MediaFileFilter implements FileSystemEntryFilter {

	/**
	 * Tests the file's own path for an image, audio or video type; null entries or parent paths
	 * are rejected.
	 */
	@Override
	public boolean accept(FileSystemEntry fileEntry) {
		if (fileEntry == null || fileEntry.getParentPath() == null) {
			return false;
		} else {
			String path = fileEntry.getPath();
			return FileTypeUtils.isImageFile(path)
					|| FileTypeUtils.isAudioFile(path)
					|| FileTypeUtils.isVideoFile(path);
		}
	}

}
