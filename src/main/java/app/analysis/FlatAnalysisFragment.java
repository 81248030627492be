package app.analysis;

import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.FileFilter2;
import com.pelvorix.fs.FileKind;

import java.util.ArrayList;
import java.util.List;

public class FlatAnalysisFragment extends AnalysisBaseFragment {

    private FileSystemManager searcher;

    @Override
    protected void loadItems() {
        analysisResult = AnalysisCtrl.loadResult(currentPath, category, sortOrder);
        if (analysisResult == null) {
            items = new ArrayList<>();
            return;
        }

        List<FileEntry3> files = AnalysisCtrl.getFiles(category, analysisResult, sortOrder);
        if (files == null) {
            items = new ArrayList<>();
            return;
        }

        List<AnalysisData.AnalysisChild> sources = new ArrayList<>();
        for (FileEntry3 file : files) {
            List<FileEntry3> children = flattenFiles(file);
            for (FileEntry3 child : children) {
                AnalysisData.AnalysisChild source = new AnalysisData.AnalysisChild();
                source.selected = false;
                source.file = child;
                sources.add(source);
            }
        }
        items = sources;
    }

    private List<FileEntry3> flattenFiles(FileEntry3 fileEntry) {
        List<FileEntry3> files = new ArrayList<>();
        if (searcher == null) {
            searcher = FileSystemManager.getInstance();
        }
        try {
            FileKind fileType = fileEntry.getFileType();
            if (fileType != FileKind.DIRECTORY) {
                files.add(fileEntry);
            } else {
                List<FileEntry3> dirFiles = searcher.listFiles(fileEntry, true, FileFilter2.ACCEPT_ALL);
                if (dirFiles != null) {
                    for (FileEntry3 dirFile : dirFiles) {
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
