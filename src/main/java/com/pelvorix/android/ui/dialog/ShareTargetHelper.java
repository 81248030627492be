/*
 * Derives a share type and a title from the files a grid view is showing, and hands both to the
 * explorer activity. One file gives its display name, and its type comes from its file type code,
 * checked in the order apk, image, music, video, document. Several files join their names with
 * spaces and take the type from the view class or the folder being shown. Titles are cut to 38
 * characters, and an empty list sets nothing.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.AppCategoryView;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.view.ImageGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.TaskGridView;

import java.util.List;

public class ShareTargetHelper extends BaseDialog {

	protected ShareTargetHelper() {
		// Passes a null context to BaseDialog; the static method below needs no instance.
		super(null);
	}

	public static void setTitleForFiles(FileExplorerActivity activity, BaseFileGridViewWrapper currentShowHandler) {
		// picks the share type and title from the shown files
		List<FileSystemEntry> files = currentShowHandler.getFileList();
		int count = files.size();
		if (count > 0) {
			String shareType = "all";
			String shareTitle = "";
			if (count == 1) {
				FileSystemEntry fileEntry = files.get(0);
				// Folders (files of all types) keep their raw name and the share type stays "all".
				if (fileEntry.getFileType().isDirectory()) {
					shareTitle = fileEntry.getName();
				} else {
					shareTitle = PathUtils.getDisplayName(fileEntry.getName());
					// A file whose display name is empty inside the task grid falls back to the
					// download label.
					if (StringUtils.isEmpty(shareTitle) && currentShowHandler instanceof TaskGridView) {
						shareTitle = activity.getString(R.string.action_download);
					}

					int code = FileTypeUtils.getTypeCode(fileEntry.getFullPath());
					// The view class can override the file's own type, so an entry shown in the
					// app category counts as apk even without an apk type code.
					if (FileTypeUtils.isApkType(code) || currentShowHandler instanceof AppCategoryView) {
						shareType = "apk";
					} else if (FileTypeUtils.isImageType(code) || currentShowHandler instanceof ImageGridViewWrapper) {
						shareType = "image";
					} else if (FileTypeUtils.isMusicType(code)) {
						shareType = "music";
					} else if (FileTypeUtils.isVideoType(code)) {
						shareType = "video";
					} else if (FileTypeUtils.isDocumentType(code) || FileTypeUtils.isDocumentPath(fileEntry.getFullPath())) {
						shareType = "document";
					} else {
						shareType = "all";
					}
				}
			} else {
				StringBuilder sb = new StringBuilder();
				// Every name but the last is followed by a space, so three files a, b and c give
				// "a b c". trim drops spaces left at the edges by empty display names.
				for (int i = 0; i < count - 1; i++) {
					sb.append(PathUtils.getDisplayName(files.get(i).getName())).append(" ");
				}
				sb.append(PathUtils.getDisplayName(files.get(count - 1).getName()));
				shareTitle = sb.toString().trim();

				if (currentShowHandler instanceof AppCategoryView) {
					shareType = "apk";
				} else if (currentShowHandler instanceof ImageGridViewWrapper) {
					shareType = "image";
				} else {
					// Without a telling view class, the type comes from the folder being shown,
					// not from the files themselves.
					if (PathUtils.isMusicPath(currentShowHandler.getCurrentPath())) {
						shareType = "music";
					} else if (PathUtils.isVideoPath(currentShowHandler.getCurrentPath())) {
						shareType = "video";
					} else if (PathUtils.isDocumentPath(currentShowHandler.getCurrentPath())) {
						shareType = "document";
					} else {
						shareType = "all";
					}
				}
			}

			// A 50-character title keeps its first 38 characters; shorter ones are kept whole.
			if (shareTitle.length() > 38) {
				shareTitle = shareTitle.substring(0, 38);
			}
			activity.setCategoryTitle(shareType, shareTitle);
		}
	}
}
