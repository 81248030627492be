/*
 * Builds a flat, selectable list for an analysis category. The result's files come from
 * AnalysisCtrl, each directory among them is expanded recursively into the files beneath it, and
 * every file becomes an unselected AnalysisChild. A missing result or file list leaves an empty
 * list instead of null.
 */
package app.analysis;

import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.FileKind;

import java.util.ArrayList;
import java.util.List;

public class FlatAnalysisFragment extends AnalysisBaseFragment {

    /**
     * Fetched on the first flattenFiles call and reused through the recursion.
     */
    private FileSystemManager searcher;

    @Override
    protected void loadItems() {
        analysisResult = AnalysisCtrl.loadResult(currentPath, category, sortOrder);
        if (analysisResult == null) {
            items = new ArrayList<>();
            return;
        }

        List<FileSystemEntry> files = AnalysisCtrl.getFiles(category, analysisResult, sortOrder);
        if (files == null) {
            items = new ArrayList<>();
            return;
        }

        List<AnalysisData.AnalysisChild> sources = new ArrayList<>();
        for (FileSystemEntry file : files) {
            List<FileSystemEntry> children = flattenFiles(file);
            for (FileSystemEntry child : children) {
                AnalysisData.AnalysisChild source = new AnalysisData.AnalysisChild();
                source.selected = false;
                source.file = child;
                sources.add(source);
            }
        }
        items = sources;
    }

    /**
     * Returns a non-directory entry as a one-item list and replaces a directory with all files
     * beneath it, depth first, so directories never appear. An exception is caught at the level
     * where it occurs, so an unreadable folder contributes nothing but does not stop its siblings.
     */
    private List<FileSystemEntry> flattenFiles(FileSystemEntry fileEntry) {
        List<FileSystemEntry> files = new ArrayList<>();
        if (searcher == null) {
            searcher = FileSystemManager.getInstance();
        }
        try {
            FileKind fileType = fileEntry.getFileType();
            if (fileType != FileKind.DIRECTORY) {
                files.add(fileEntry);
            } else {
                List<FileSystemEntry> dirFiles = searcher.listFiles(fileEntry, true, FileSystemEntryFilter.ACCEPT_ALL);
                if (dirFiles != null) {
                    for (FileSystemEntry dirFile : dirFiles) {
                        files.addAll(flattenFiles(dirFile));
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logWarn(e.toString());
        }
        return files;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
