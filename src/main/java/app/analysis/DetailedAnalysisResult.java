/*
 * Wraps a list of apps as an analysis result, passing the list, 0, the list's size and the given
 * byte total to the base constructor.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

import java.util.List;

/**
 * The app analysis summary: the apps of one list with their count and the bytes they hold.
 */
public class DetailedAnalysisResult extends AnalysisResult {
    public DetailedAnalysisResult() {
    }

    public DetailedAnalysisResult(List<? extends FileSystemEntry> apps, long totalSize) {
        super(apps, 0, apps.size(), totalSize);
    }
}
