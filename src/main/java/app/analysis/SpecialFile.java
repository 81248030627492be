package app.analysis;

import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.WrappedFileEntry;

import java.io.File;

public class SpecialFile extends WrappedFileEntry {

	public SpecialFile(FileEntry3 file3) {
		super(file3);
	}

	public SpecialFile(File file) {
		super(file);
	}

	@Override
	protected String getPrefix() {
		return "pic://";
	}

}
