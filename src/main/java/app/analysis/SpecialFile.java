package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.WrappedFileEntry;

import java.io.File;

public class SpecialFile extends WrappedFileEntry {

	public SpecialFile(FileSystemEntry file3) {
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
