/*
 * Starts an extraction straight from a prepared ExtractRequest, but only when the request asks to
 * start on its own; otherwise it returns and leaves running it to the caller.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.compress.CompressTask;
import com.pelvorix.android.pop.app.compress.ExtractRequest;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * Runs an extraction set up in ArchiveExtractDialog when no listener takes it over.
 */
public class ExtractLauncher {

    public static void launch(ExtractRequest request) {
        if (!request.autoStart) {
            return;
        }
        // The open explorer activity is the task's context when there is one. When it is null, the
        // application object is used instead, so the task can still start with no activity shown.
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        new CompressTask(activity != null ? activity : FexApplication.getInstance(), request.archivePath,
                request.charset, request.outputPath, request.password, request.entries, true, false,
                request.pathType, null).start();
    }
}
