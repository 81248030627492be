/*
 * Shows a gesture overlay in a dialog titled with the gesture's display name. OK hands the drawn
 * gesture to GestureManager.replaceGesture under the given name and shows a toast if that returns
 * false, then dismisses. Callers can react to the closing through setDismissListener.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.widget.Toast;

import com.pelvorix.android.ui.guesture.GestureManager;
import com.pelvorix.android.ui.guesture.GestureUtils;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;

/**
 * Draws a gesture anew: OK keeps what the user drew in place of the gesture of that name.
 */
public class GestureEditDialog {
    private final BaseDialog dialog;
    private final GestureOverlayView overlay;

    public GestureEditDialog(final Context context, final String name) {
        overlay = new GestureOverlayView(context);
        // Multiple-stroke type lets one gesture be drawn with several lifts of the finger.
        overlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        // 240 dp, converted to pixels, is the minimum drawing height.
        overlay.setMinimumHeight(DensityUtils.dipToPx(context, 240.0F));
        dialog = new BaseDialog(context);
        dialog.setTitle(GestureUtils.getDisplayName(context, name));
        dialog.setContentView(overlay);
        dialog.setConfirmButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                Gesture gesture = overlay.getGesture();
                // Nothing drawn keeps the gesture as it was.
                if (gesture != null && gesture.getStrokesCount() > 0
                        && !GestureManager.replaceGesture(name, gesture)) {
                    Toaster.showText(context, context.getString(R.string.toast_gesture_save_failed), Toast.LENGTH_SHORT);
                }
                // The dialog closes even when saving failed; the toast is the only sign of it.
                d.dismiss();
            }
        });
        dialog.setCancelButton(context.getString(R.string.confirm_cancel), null);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void showDialog() {
        dialog.show();
    }
}
