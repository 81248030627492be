/*
 * Initialises PremiumTracker with the current premium state and two adapters that route its file
 * and statistics callbacks into app utilities. EditorFileCallbacks forwards path queries to
 * PathUtils, renames through LocalFileHelper, and opens SD card streams inside a Task.
 * EditorStatsCallbacks turns editor events into EventReporter calls.
 */
package com.pelvorix.android.pop.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.TaskDialogController;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.local.LocalFileHelper;
import com.pelvorix.fs.impl.local.NativeException;
import com.pelvorix.fs.impl.local.SdCardAccess;

import app.analysis.PremiumManager;
import app.analysis.Task;
import app.analysis.PremiumTracker;

import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorSetup {
	public static void initEditor(Context context) {
		// The premium and availability flags are read once, here; later changes in PremiumManager
		// are not passed on by this call.
		PremiumTracker.init(new PremiumTracker.Builder().setContext(context).setPremium(PremiumManager.getInstance().isPremium())
				.setAvailable(PremiumManager.getInstance().isAvailable()).setFileHandler(new EditorFileCallbacks()).setEventHandler(new EditorStatsCallbacks()));
	}

	private static class EditorFileCallbacks implements PremiumTracker.FileHandler {
		@Override
		public String[] listPaths(String path, String mimeType) {
			return PathUtils.listPaths(path, mimeType);
		}

		@Override
		public boolean checkPaths(String[] paths) {
			return PathUtils.checkPaths(paths);
		}

		@Override
		public boolean rename(String src, String dest) {
			try {
				return LocalFileHelper.rename(src, dest);
			} catch (NativeException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public String getPathFromUri(Uri uri) {
			return PathUtils.getPathFromUri(uri);
		}

		@Override
		public boolean isSdCardPath(String path) {
			return PathUtils.isSdCardPath(path);
		}

		@Override
		public boolean canWriteSdCard(String path) {
			return PathUtils.canWriteSdCard(path);
		}

		/**
		 * Carries the stream out of the task below; it is shared by every call on this handler
		 * instance.
		 */
		OutputStream outputStream;

		@Override
		public OutputStream openOutputStream(Activity activity, final String path) {
			Task task = new Task() {
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public boolean performWork() {
					outputStream = SdCardAccess.openOutputStream(path);
					return super.performWork();
				}
			};
			task.setDecisionListener(new TaskDialogController(activity, "s1"));
			task.startTask(false);
			// The returned stream is whatever performWork stored by the time startTask returns; it
			// is still null if the work has not run by then.
			return outputStream;
		}

		@Override
		public String getDefaultPath() {
			return AppContext.getDefaultPath();
		}

	}

	private static class EditorStatsCallbacks implements PremiumTracker.EventHandler {
		@Override
		public void logEvent(String category, JSONObject attributes) {
			EventReporter.getInstance().logEventDirect(category, attributes);
		}

		@Override
		public void onEditorStart(boolean freeLimit) {
			try {
				JSONObject object = new JSONObject();
				// from is set to in for a free-limit start and to out otherwise.
				if (freeLimit) {
					object.put("from", "in");
				} else {
					object.put("from", "out");
				}
				EventReporter.getInstance().logEventDirect("note_editor_start", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onEditorOpenedFrom(int fromType) {
			// Only type 1 is reported; any other value logs nothing.
			if (fromType == 1) {
				EventReporter.getInstance().logEventValue("editor_from_shortcut_click", "click");
			}
		}

		@Override
		public void onEditorUsed() {
			EventReporter.getInstance().finishEventWithValue("act3", "note_editor");
		}
	}
}
