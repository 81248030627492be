/*
 * Contract for a scene dialog: check canShow, then bindContent, then display, and release when the
 * host goes away.
 */
package com.pelvorix.android.pop.app.scene.show.dialog;

import android.content.DialogInterface;

public interface SceneDialog {

    void setDismissListener(DialogInterface.OnDismissListener onDismiss);

    boolean canShow();

    void display();

    void bindContent();

    void release();
}
