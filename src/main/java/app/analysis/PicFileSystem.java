package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.local.LocalFileEntry;

public class PicFileSystem extends LocalFileSystemBase {

	private static PicFileSystem instance;

	private PicFileSystem() {
		super(1);
	}

	public static PicFileSystem getInstance() {
		if (instance == null) {
			instance = new PicFileSystem();
		}
		return instance;
	}

	@Override
	protected FileSystemEntry createLocalFile(LocalFileEntry entry) {
		return new SpecialFile(entry);
	}

}
