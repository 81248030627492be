/*
 * Callback interface reporting when a file entity is added or removed.
 */
package app.analysis;

public interface FileItemListener {

    void onItemAdded(FileEntity item);

    void onItemRemoved(FileEntity item);

}
