/*
 * Lazily created shared media file system that queries the external images content URI, reads
 * paths from the _data column and uses bucket_display_name as its bucket column, wrapping each
 * file as a SpecialFile.
 */
package app.analysis;

import android.provider.MediaStore;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.media.MediaFileSystem;

import java.io.File;

public class PicMediaFileSystem extends MediaFileSystem {

	private static PicMediaFileSystem instance;

	private PicMediaFileSystem() {
		super();

		this.contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		this.dataColumn = "_data";
		this.bucketColumn = "bucket_display_name";
	}

	public static PicMediaFileSystem getInstance() {
		if (instance == null) {
			instance = new PicMediaFileSystem();
		}
		return instance;
	}

	@Override
	protected FileSystemEntry createFile(File file) {
		return new SpecialFile(file);
	}

	public static boolean pathExists(String path) {
		String oriPath;
		if (path.equals("pic://")) {
			oriPath = PathUtils.getPrimaryStoragePath();
		} else if (path.startsWith("pic://")) {
			oriPath = path.substring(6);
		} else {
			return false;
		}
		return new File(oriPath).exists();
	}

	@Override
	protected String getRootPath() {
		return null;
	}

}
