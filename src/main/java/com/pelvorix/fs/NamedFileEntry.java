/*
 * A FileBase entry whose shown name can be set apart from its path; with no name set, the name
 * comes from the path, and the type defaults to directory.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.PathUtils;

public class NamedFileEntry extends FileBase {
	/**
	 * Overrides the path-derived name when non-null; it is set by the naming constructors or by
	 * setDisplayName.
	 */
	protected String displayName;

	/**
	 * A lone path is taken as a directory.
	 */
	public NamedFileEntry(String fullPath) {
		super(fullPath, FileKind.DIRECTORY);
	}

	public NamedFileEntry(String parentPath, FileKind fileType) {
		super(parentPath, fileType);
	}

	public NamedFileEntry(String fullPath, FileKind fileType, String name) {
		super(fullPath, fileType);
		this.displayName = name;
	}

	/**
	 * @param parentPath
	 *            父目录
	 * @param fullPath
	 *            完整路径
	 * @param fileTpe
	 *            文件类型
	 * @param displayName
	 *            显示名称
	 */
	public NamedFileEntry(String parentPath, String fullPath, FileKind fileTpe, String displayName) {
		super(parentPath, fullPath, fileTpe);
		this.displayName = displayName;
	}

	public String getName() {
		if (displayName != null) {
			return displayName;
		}
		// Fallback when no display name is set, as with the one- and two-argument constructors.
		return PathUtils.getBaseName(path);
	}

	/**
	 * 实现对应的 默认值信息接口返回. 默认值为文件夹
	 *
	 * @return
	 */
	@Override
	protected FileKind defaultFileType() {
		return FileKind.DIRECTORY;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	/**
	 * 是不是 文件夹文件类型
	 *
	 * @return
	 */
	@Override
	public boolean isDirectory() {
		return getFileType().isDirectory();
	}
}
