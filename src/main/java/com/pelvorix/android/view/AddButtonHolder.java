/*
 * Gives callers access to a chooser's add button view.
 */
package com.pelvorix.android.view;

import android.widget.TextView;

public interface AddButtonHolder {

    TextView getAddButton();
}
