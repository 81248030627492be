/*
 * WebView subclass with only the code and XML constructors, so layouts can inflate it by this
 * class name without any extra behavior.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView the app's layouts name (message box pages, the cloud sign-in page).
 */
public class ESWebView extends WebView {
    public ESWebView(Context context) {
        super(context);
    }

    public ESWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
