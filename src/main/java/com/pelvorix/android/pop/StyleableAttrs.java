/*
 * Holds arrays of attribute ids; the position of each id is the index used to read it from the
 * TypedArray that obtainStyledAttributes returns.
 */
package com.pelvorix.android.pop;

/**
 * Attribute sets that views read with obtainStyledAttributes.
 */
public final class StyleableAttrs {
    private StyleableAttrs() {
    }

    public static final class CoordinatorStyleable {
        private CoordinatorStyleable() {
        }

        /** A gallery item's background: index 0. */
        public static final int[] Gallery = {android.R.attr.galleryItemBackground};

        /** The cleaner's header behaviours: indexes 0 to 16, in the order of res/values/attrs.xml. */
        public static final int[] EasyCoordinatorView = com.file.android.filemanaget.R.styleable.EasyCoordinatorView;
    }
}
