package app.analysis;

import java.util.HashMap;
import java.util.Map;

/**
 * An analysis answer split per app: each app entry maps to the result of its own files.
 */
public class GroupedAnalysisResult extends AnalysisResult {
	private final Map<AppEntry, AnalysisResult> appResults;

	public GroupedAnalysisResult() {
		appResults = new HashMap<AppEntry, AnalysisResult>();
	}

	public GroupedAnalysisResult(Map<AppEntry, AnalysisResult> appResults, int folderCount,
			int fileCount, long totalSize) {
		super(folderCount, fileCount, totalSize);
		this.appResults = appResults;
	}

	public Map<AppEntry, AnalysisResult> getAppResults() {
		return appResults;
	}
}
