package app.analysis;

/**
 * What the rows of a type or app list tell their dialog.
 */
public interface FileTypeItemListener {

    /**
     * Told the number of checked rows after a row is checked or unchecked.
     */
    interface FileTypeCheckListener {
        void onItemChecked(int checkedCount);
    }
}
