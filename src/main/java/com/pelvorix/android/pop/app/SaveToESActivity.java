/*
 * Lets the user pick a destination folder in the chooser dialog and copies the files handed to the
 * activity into it. The files come from a "files_selected" list of paths or, when that list is
 * absent, from ACTION_SEND or ACTION_SEND_MULTIPLE stream URIs, which resolveUris turns into file
 * system entries. The copy runs as a CopyTask behind a progress dialog whose dismissal finishes
 * the activity. When there is nothing to copy, a toast is shown and the activity finishes.
 */
package com.pelvorix.android.pop.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.android.pop.TaskDialogController;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.ContentFile;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.file.android.filemanaget.R;

import app.analysis.CopyTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaveToESActivity extends FileChooserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dialog comes from the parent onCreate; when it is null, nothing is configured and the
		// select button is never set up.
		if (dialog == null) {
			return;
		}
		EventReporter.getInstance().finishEventWithValue("act3", "save_to_es");

		dialog.setChooserMode(-1);
		dialog.setConfirmButton(getString(R.string.action_select), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The destination is whatever folder the chooser shows when the button is pressed.
				String path = SaveToESActivity.this.dialog.getCurrentPath();
				startCopy(path);
				// A no-op dismiss listener replaces any earlier one before closing, so closing the
				// chooser does not run that listener; finishing is left to startCopy.
				SaveToESActivity.this.dialog.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				SaveToESActivity.this.dialog.closeDialog();
			}

		});
		dialog.setCancelButton(getString(R.string.confirm_cancel), null);
	}

	private void startCopy(String dstPath) {
		List<FileSystemEntry> files = new ArrayList<FileSystemEntry>();

		Intent intent = getIntent();
		// An explicit path list takes precedence, and the send actions are only read when it is
		// absent.
		ArrayList<String> selectedFiles = intent.getStringArrayListExtra("files_selected");
		FileSystemManager fsManager = FileSystemManager.getInstance(SaveToESActivity.this);
		if (selectedFiles != null) {
			int size = selectedFiles.size();
			for (int i = 0; i < size; i++) {
				files.add(fsManager.getFileObject(selectedFiles.get(i)));
			}
		} else {
			String action = intent.getAction();
			if (Intent.ACTION_SEND.equals(action)) {
				Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (fileUri == null) {
					finish();
					return;
				}
				files = resolveUris(this, Collections.singletonList(fileUri));
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (fileUris == null || fileUris.size() == 0) {
					finish();
					return;
				}
				files = resolveUris(this, fileUris);
			} else {
				finish();
				return;
			}
		}

		// files can be empty when the path list was empty or when resolveUris dropped every URI.
		if (files.size() > 0) {
			CopyTask task;
			task = new CopyTask(fsManager, files, fsManager.getFileObject(dstPath));
			task.setDescription(getString(R.string.copy_task_description, PathUtils.getFileName(dstPath)));
			task.setDecisionListener(new TaskDialogController(this));
			task.setNotifyEnabled(true);

			TaskProgressDialog dialog = new TaskProgressDialog(this, this.getString(R.string.progress_copying), task);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();

			task.execute();
		} else {
			Toaster.showResource(this, R.string.operation_not_supported_message, Toast.LENGTH_LONG);

			finish();
		}

	}

	private static List<FileSystemEntry> resolveUris(Context context, List<Uri> uris) {
		List<FileSystemEntry> result = new ArrayList<FileSystemEntry>(uris.size());
		FileSystemManager fsManager = FileSystemManager.getInstance(context);
		ContentResolver resolver = context.getContentResolver();
		for (int i = 0, size = uris.size(); i < size; i++) {
			Uri uri = uris.get(i);
			FileSystemEntry entry;
			// Content URIs are read through the ContentResolver, and other URIs are treated as
			// file paths. Paths inside the app's private data directory get no entry, so nothing
			// from there is copied.
			if ("content".equals(uri.getScheme())) {
				entry = ContentFile.fromUri(resolver, uri);
			} else if (ESFileSharingActivity.isInPrivateDataDir(context, uri.getPath())) {
				entry = null;
			} else {
				entry = fsManager.getFileObject(uri.getPath());
			}
			// Null entries are skipped, whether they come from a private path or from
			// ContentFile.fromUri, so the result can be shorter than uris.
			if (entry != null) {
				result.add(entry);
			}
		}
		return result;
	}
}
