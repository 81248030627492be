/*
 * Represents one item inside an archive by pairing a LocalArchiveFile, which supplies almost every
 * attribute and setter, with the archive's own path, an optional ArchiveHandle and an optional
 * password. ArchiveStreams reads these fields to open the item and copies the handle, path and
 * password onto each child it lists. The full path joins the archive path and the inner path with
 * a fixed marker string.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileKind;

import app.analysis.ArchiveHandle;

import java.io.File;

/**
 * 
 * 压缩文件原始路径信息和压缩文件内容路径信息的封装类
 * 
 */
public class ArchiveFileEntry implements FileSystemEntry {

    /**
     * Delegate for name, paths, type, flags, extras, size and times; it must be non-null, as every
     * delegating method dereferences it.
     */
    private LocalArchiveFile entry;

    /**
     * 密码信息， 为空
     */
    private String password;

    /**
     * Decides how ArchiveStreams opens content; when it is null, neither the zip branch nor the
     * gzip branch runs there.
     */
    private ArchiveHandle archive = null;

    /**
     * 压缩包文件路径
     */
    private String entryPath;

    public ArchiveFileEntry(LocalArchiveFile entry) {
        this.entry = entry;
    }

    public ArchiveFileEntry(LocalArchiveFile entry, String entryPath) {
        this(entry);
        this.entryPath = entryPath;
    }

    public ArchiveFileEntry(LocalArchiveFile entry, ArchiveHandle archive, String entryPath) {
        this(entry, entryPath);
        this.archive = archive;
    }

    public File getFile() {
        return this.entry.getFile();
    }

    @Override
    public String getName() {
        // An empty trimmed name makes charAt(-1) throw StringIndexOutOfBoundsException.
        String entryName = this.entry.getName().trim();
        int len = entryName.length();
        char endChar = entryName.charAt(len - 1);

        // 加密文件
        if (!StringUtils.isEmpty(this.password) && '*' == endChar) {
            return entryName.substring(0, len - 1).trim();
        }

        return entryName;
    }

    @Override
    public void setName(final String name) {
        this.entry.setName(name);
    }

    @Override
    public String getParentPath() {
        // This is the delegate's own path, which ArchiveStreams passes as the in-archive name when
        // opening a stream.
        return this.entry.getParentPath();
    }

    /**
     * 根路径
     * <p>
     * 压缩包路径 + 分隔符 + 文件完整路径.
     * <p/>
     */
    @Override
    public String getFullPath() {
        // A null entryPath is concatenated as the text "null".
        return this.entryPath + "ARCHIVE_COMPRESS_Js1a7M5e_9yAcTvFX" + this.entry.getFullPath();
    }

    @Override
    public FileKind getFileType() {
        return this.entry.getFileType();
    }

    @Override
    public void setFileType(FileKind fileTpe) {
        this.entry.setFileType(fileTpe);
    }

    /**
     * 是否隐藏
     */
    @Override
    public boolean isHidden() {
        return this.entry.isHidden();
    }

    // 状态
    @Override
    public int getSortKey() {
        return this.entry.getSortKey();
    }

    @Override
    public void setSortKey(int sortKey) {
        this.entry.setSortKey(sortKey);
    }

    /**
     * 是否可见
     */
    @Override
    public boolean isVisible() {
        return this.entry.isVisible();
    }

    /**
     * 设置是否可见
     */
    @Override
    public void setVisible(boolean visible) {
        this.entry.setVisible(visible);
    }

    /**
     * 获取信息
     */
    @Override
    public Object getExtra(String key) {
        return this.entry.getExtra(key);
    }

    @Override
    public Object putExtra(String key, Object value) {
        return this.entry.putExtra(key, value);
    }

    /**
     * 判断是不是文件夹
     * 
     * @return
     */
    @Override
    public boolean isDirectory() {
        return this.entry.isDirectory();
    }

    @Override
    public boolean checkPermission(int permission) {
        return this.entry.checkPermission(permission);
    }

    @Override
    public long getSize() {
        return this.entry.getSize();
    }

    @Override
    public long getModified() {
        return this.entry.getModified();
    }

    @Override
    public long getCachedModified() {
        return this.entry.getCachedModified();
    }

    @Override
    public long getLastModified() {
        return this.entry.getLastModified();
    }

    /**
     * 获取压缩包路径
     * 
     * @return the entryPath
     */
    public String getEntryPath() {
        return this.entryPath;
    }

    /**
     * 获取handle
     * 
     * @return
     */
    public ArchiveHandle getArchive() {
        // Null when built by the shorter constructors; listed children receive this same handle
        // reference.
        return archive;
    }

    /**
     * 获取密码
     * 
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * 设置密码
     * 
     * @param password
     *            the password to set
     */
    public void setPassword(final String password) {
        this.password = password;
    }

}
