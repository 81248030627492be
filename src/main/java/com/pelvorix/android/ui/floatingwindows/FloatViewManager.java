/*
 * Keeps at most one overlay TextView and at most one file waiting to be shown. showNewFile stores
 * the newest file and calls flushPending, which shows it only when the overlay permission is
 * there. show adds the window on first use and otherwise reuses it, then sets its text and
 * restarts the hide timer. The timer, a tap on the window and dismiss all go through removeView,
 * which cancels the timer and takes the window down; all window work uses the application context.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.file.android.filemanaget.R;

import app.analysis.FileEntity;

import java.io.File;

/**
 * Small floating window telling about a new or changed file; a tap opens the file log. It needs
 * the overlay permission: without it the newest file is kept and shown by flushPending once the
 * permission is there. Must be used on the main thread.
 */
public class FloatViewManager {
    /**
     * "input" value of the log page opened from the window.
     */
    public static final String floatViewKey = "floatview";

    /**
     * Created on the first getInstance call; the synchronized method keeps it to one.
     */
    private static FloatViewManager instance;

    /**
     * Main-thread handler for the timer that hides the window.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };
    /**
     * Null whenever no window is on screen; a new file while it is showing replaces the text in
     * the same window.
     */
    private TextView floatView;
    /**
     * Only the latest file waits; a later showNewFile overwrites an earlier one that was never
     * shown.
     */
    private FileEntity pendingFile;
    private int pendingType;
    private boolean pendingCamera;

    public static synchronized FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    /**
     * Shows file in the window; type 0 is a new file, 1 a changed one.
     */
    public void showNewFile(FileEntity file, int type, boolean isCamera) {
        // While the window is turned off, the file is dropped instead of kept.
        if (file == null || !FloatingWindowConfig.getInstance().isEnabled()) {
            return;
        }
        pendingFile = file;
        pendingType = type;
        pendingCamera = isCamera;
        flushPending();
    }

    /**
     * Shows the kept file, if any, when the overlay permission allows it.
     */
    public void flushPending() {
        if (pendingFile == null || !canDrawOverlays()) {
            return;
        }
        FileEntity file = pendingFile;
        // Cleared before show, so a file whose window cannot be added is dropped, not tried again.
        pendingFile = null;
        show(file, pendingType, pendingCamera);
    }

    /**
     * Hides the window and drops any kept file.
     */
    public void dismiss() {
        pendingFile = null;
        removeView();
    }

    private boolean canDrawOverlays() {
        // Before Android M there is no runtime overlay permission to check, so it counts as
        // granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(FexApplication.getInstance());
    }

    private void show(FileEntity file, int type, boolean isCamera) {
        final Context context = FexApplication.getInstance();
        if (floatView == null) {
            floatView = new TextView(context);
            floatView.setBackgroundColor(0xE6333333);
            floatView.setTextColor(0xFFFFFFFF);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            floatView.setPadding(pad, pad, pad, pad);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeView();
                    // Started from the application context, which needs the FLAG_ACTIVITY_NEW_TASK
                    // that createLogIntent adds.
                    context.startActivity(createLogIntent(context));
                }
            });
            // The window type is TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it;
            // FLAG_NOT_FOCUSABLE leaves key input to the app behind.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            try {
                getWindowManager().addView(floatView, lp);
            } catch (RuntimeException e) {
                // The permission was withdrawn in between; nothing is shown.
                floatView = null;
                return;
            }
        }
        String name = new File(file.getPath()).getName();
        String prefix = context.getString(isCamera ? R.string.category_picture : R.string.category_file);
        // For example a new camera file IMG_1.jpg reads as the category_picture text followed by "
        // + IMG_1.jpg"; any type other than 0 uses " * ".
        floatView.setText(prefix + (type == 0 ? " + " : " * ") + name);
        // Read by NewFileNotifyManager to space the windows out.
        FeatureSettings.getInstance().setLastFloatShowTime(System.currentTimeMillis());
        handler.removeCallbacks(hideTask);
        // Delay in milliseconds: the default 5 seconds gives 5000; the long literal keeps the
        // product a long.
        handler.postDelayed(hideTask, FloatingWindowConfig.getInstance().getShowSeconds() * 1000L);
    }

    private void removeView() {
        // Every path that removes the window also cancels the timer, so the next show starts a
        // fresh one.
        handler.removeCallbacks(hideTask);
        if (floatView != null) {
            try {
                getWindowManager().removeView(floatView);
            } catch (RuntimeException e) {
                // Already gone.
            }
            floatView = null;
        }
    }

    private static WindowManager getWindowManager() {
        return (WindowManager) FexApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Same route as the new-file notification: the splash forwards the bundle to the log page.
     */
    private static Intent createLogIntent(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "show_file_log");
        bundle.putBoolean("showAd", true);
        bundle.putBoolean("showSetting", true);
        bundle.putString("input", floatViewKey);
        Intent intent = new Intent(context, NewSplashActivity.class);
        // CLEAR_TOP brings back a splash already in the task instead of stacking a new one;
        // NEW_TASK allows starting it from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_extra_bundle", bundle);
        return intent;
    }
}
