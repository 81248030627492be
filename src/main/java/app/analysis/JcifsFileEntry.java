/*
 * Wraps a jcifs SmbFile as a FileBase entry. The constructor reads the name, size, read and write
 * flags, modification time and kind from the share once and caches them, while isDirectory asks
 * the server again on every call. setName keeps directory paths ending in '/', and delete
 * permission follows the cached write flag.
 */
package app.analysis;

import com.pelvorix.fs.FileBase;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.FileSystemException;

import java.net.MalformedURLException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

class JcifsFileEntry extends FileBase
{
	protected boolean writable = true;
	protected boolean readable = true;


	public JcifsFileEntry(SmbFile file, String smbPath)
	{
		super(smbPath);

		String fileName = file.getName();

		try {
			if (file.isDirectory() && fileName.endsWith("/"))
			{
				// directory names end with '/'; the name itself is kept without it
				fileName = fileName.substring(0, fileName.length() - 1);
			}
			// If any attribute read fails, the error is printed and the remaining fields keep
			// their defaults, so readable and writable stay true. The name is still set below.
			size = file.length();
			writable = file.canWrite();
			readable = file.canRead();
			lastModified = file.getLastModified();
			if (file.isDirectory())
			{
				fileType = FileKind.FOLDER;
			} else
			{
				fileType = FileKind.FILE;
			}
		}catch (SmbException e){
			e.printStackTrace();
		}

		this.setName(fileName);
	}

	@Override
	public void setName(String name)
	{
		// Captured before super.setName so the trailing-slash adjustment applies only when a name
		// was already present.
		boolean adjustPath = this.name != null;
		super.setName(name);

		if (adjustPath && getFileType().isDirectory())
		{
			// directory paths keep a trailing '/'
			if (!path.endsWith("/"))
				path += "/";
			if (!this.fullPath.endsWith("/"))
				fullPath += "/";
		}
	}

	@Override
	public boolean isDirectory() throws FileSystemException {
		try {
			return (new SmbFile(getFullPath())).isDirectory();
		} catch (SmbException e) {
			throw new FileSystemException(e);
		} catch (MalformedURLException e) {
			throw new FileSystemException(e);
		}
	}

	@Override
	protected boolean canRead()
	{
		return readable;
	}

	@Override
	protected boolean canWrite()
	{
		return writable;
	}

	@Override
	protected boolean canDelete()
	{
		return canWrite();
	}
}
