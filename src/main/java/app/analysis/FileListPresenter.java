package app.analysis;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileEntry3;

import java.util.List;

/**
 * Keeps the main window's listing in step with files that changed.
 */
public class FileListPresenter {

    /**
     * Lists the main window's folder again when it holds one of the files.
     */
    public static void reloadFiles(List<FileEntry3> files) {
        FileExplorerActivity main = FileExplorerActivity.getInstance();
        String current = main == null ? null : main.getCurrentPath();
        if (current == null) {
            return;
        }
        for (FileEntry3 file : files) {
            if (PathUtils.isSamePath(current, file.getParentPath())) {
                main.reload();
                return;
            }
        }
    }
}
