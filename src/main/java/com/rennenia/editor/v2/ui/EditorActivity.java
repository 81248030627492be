package com.rennenia.editor.v2.ui;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import app.analysis.ActivityResultHub;

/**
 * Base of the note editor's windows: passes its activity results to the listeners added here
 * (e.g. the storage permission request started from the editor).
 */
public abstract class EditorActivity extends AppCompatActivity {

    private final ActivityResultHub resultHub = new ActivityResultHub();

    public void addActivityResultListener(ActivityResultHub.Listener listener) {
        resultHub.addListener(listener);
    }

    public void removeActivityResultListener(ActivityResultHub.Listener listener) {
        resultHub.removeListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultHub.dispatch(requestCode, resultCode, data);
    }
}
