/*
 * Analysis result holding entry groups as a list of lists, plus two counts and a size handed to
 * AnalysisResult; the no-argument form holds an immutable empty list.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;

import java.util.Collections;
import java.util.List;

public class GroupedListResult extends AnalysisResult {
	private final List<List<FileSystemEntry>> groups;

	public GroupedListResult() {
		groups = Collections.emptyList();
	}

	public GroupedListResult(List<List<FileSystemEntry>> groups, int ncount,
			int fcount, long size) {
		super(ncount, fcount, size);
		this.groups = groups;
	}

	public List<List<FileSystemEntry>> getGroups() {
		return groups;
	}
}
