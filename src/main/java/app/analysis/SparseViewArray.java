package app.analysis;

import android.util.SparseArray;

/**
 * The views of a list keyed by their view type (HeaderFooterAdapter's headers and footers).
 */
public class SparseViewArray<E> extends SparseArray<E> {
}
