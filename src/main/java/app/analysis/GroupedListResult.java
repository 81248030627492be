package app.analysis;

import com.pelvorix.fs.FileObject;

import java.util.Collections;
import java.util.List;

/**
 * Result holding a list of file groups; the no-argument form holds an immutable empty list.
 */
public class GroupedListResult extends AnalysisResult {
	private final List<List<FileObject>> groups;

	public GroupedListResult() {
		groups = Collections.emptyList();
	}

	public GroupedListResult(List<List<FileObject>> groups, int ncount,
			int fcount, long size) {
		super(ncount, fcount, size);
		this.groups = groups;
	}

	public List<List<FileObject>> getGroups() {
		return groups;
	}
}
