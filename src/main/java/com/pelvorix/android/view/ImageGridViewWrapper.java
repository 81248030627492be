/*
 * Adds nothing to BaseViewPage beyond a constructor that passes context, state and config through,
 * so all loading and display come from the base page.
 */
package com.pelvorix.android.view;

import android.content.Context;

import app.analysis.DirectoryState;

/**
 * The page of the picture library (pic://), which shares its files as images.
 */
public class ImageGridViewWrapper extends BaseViewPage {

    public ImageGridViewWrapper(Context context, DirectoryState state, PageConfig config) {
        super(context, state, config);
    }
}
