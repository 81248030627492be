/*
 * Analysis result holding entry groups keyed by string, plus two counts and a size handed to
 * AnalysisResult; the no-argument form holds an immutable empty map and uses the superclass
 * default constructor.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroupedMapResult extends AnalysisResult {
	private final Map<String, List<FileSystemEntry>> groups;

	public GroupedMapResult() {
		groups = Collections.emptyMap();
	}

	public GroupedMapResult(Map<String, List<FileSystemEntry>> groups, int ncount,
			int fcount, long size) {
		super(ncount, fcount, size);
		this.groups = groups;
	}

	public Map<String, List<FileSystemEntry>> getGroups() {
		return groups;
	}
}
