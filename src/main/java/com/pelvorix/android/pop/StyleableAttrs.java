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
    }
}
