/*
 * Lets a picker export its pending choice and optionally draw grid rows.
 */
package com.pelvorix.android.ui.autobackup.activity;

import com.pelvorix.android.view.FeaturedGridViewWrapper;

/** What a folder picker hands to the chooser screen: its pending choice, and its rows' look. */
public interface PickerCallback {
    void saveState(PendingSelection state);

    default void saveState(FolderChooserState state) {
        // The cast selects the PendingSelection overload; without it this method would call
        // itself.
        saveState((PendingSelection) state);
    }

    /** True when the picker drew the row itself. */
    default boolean onBindFeaturedItem(FeaturedGridViewWrapper.GridViewHolder holder, int position) {
        return false;
    }
}
