/*
 * Wraps the library's properties panel for one file system entry and hands out its view;
 * getRootView only delegates to the panel's createView.
 */
package app.analysis;

import android.app.Activity;
import android.view.View;

import com.pelvorix.android.ui.dialog.PropertyPanel;
import com.pelvorix.fs.FileSystemEntry;

/**
 * The content of app.analysis.PropertyDialog: the properties panel, its view built when asked for.
 */
public class PropertyPresenter extends PropertyPanel {

    public PropertyPresenter(Activity activity, FileSystemEntry file) {
        super(activity, file);
    }

    public View getRootView() {
        return createView();
    }
}
