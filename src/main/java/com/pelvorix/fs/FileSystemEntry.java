/*
 * The common view of one entry on any backend, local or remote, that listings, sorting and filters
 * work through. Identity comes from getFullPath, which getPath and getAbsolutePath both return by
 * default, while the name is held separately and can be changed with setName. Besides what the
 * file itself reports, an entry carries state for display: a sort key, a visibility flag, and
 * extra values stored and read by name through putExtra and getExtra.
 */
package com.pelvorix.fs;

/**
 * 文件实体类接口
 */
public interface FileSystemEntry {

    /**
     * 从路径中提取的文件名
     */
    String getName();

    /**
     * 设置文件名
     */
    void setName(String name);

    /**
     * 父级目录所在的路径
     */
    String getParentPath();

    /**
     * 包含 parentPah 的文件完整路径
     */
    String getFullPath();

    /**
     * Same as getFullPath.
     */
    default String getPath() {
        return getFullPath();
    }

    /**
     * Same as getFullPath.
     */
    default String getAbsolutePath() {
        return getFullPath();
    }

    /**
     * 是否是目录
     */
    boolean isDirectory();

    /**
     * 文件大小, 单位字节
     */
    long getSize();

    /**
     * 文件的最后更新时间
     */
    long getLastModified();

    /**
     * 文件类别
     */
    FileKind getFileType();

    /**
     * 设置文件类型
     */
    void setFileType(FileKind type);

    /**
     * 检查权限
     */
    boolean checkPermission(int mode);

    /**
     * @return lastModified
     */
    long getModified();

    /**
     * 首次读取后缓存的最后更新时间
     */
    long getCachedModified();

    /**
     * 扩展字段
     */
    Object getExtra(String name);

    /**
     * 扩展字段
     */
    Object putExtra(String name, Object value);

    /**
     * 是否是隐藏文件
     */
    boolean isHidden();

    /**
     * 文件浏览 列表中显示时 排序 的 key，便于和其他 file 比较大小来确认先后位置
     * 如果没有设置 默认为 -2
     * @return sortKey
     */
    int getSortKey();

    /**
     * 设置文件浏览中 的 排序 key
     */
    void setSortKey(int sortKey);

    /**
     * fileentry 是否可见
     * 在文件浏览中，是否显示，默认 ture
     */
    boolean isVisible();

    /**
     * 设置 FileEntry 是否可见
     */
    void setVisible(boolean visible);
}
