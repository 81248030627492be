/*
 * File record that adds size, file type, extension, category and grouping data to BaseFileRecord
 * and writes itself to SQLite. Entities come from the public constructors or from create, which
 * lowercases the extension and resolves a file type from it. Category rules such as AudioRule and
 * ApkRule read the extension and file type and then set the category. bindInsert fills the
 * placeholders of INSERT_SQL in column order, while toContentValues and toUpdateValues build
 * values for the ContentValues path.
 */
package app.analysis;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.pelvorix.android.util.FileTypeUtils;

import java.io.File;

public class FileEntity extends BaseFileRecord {
    /**
     * The %s is the table name and must be filled in before the statement is compiled; the column
     * order here must match the binds in bindInsert.
     */
    public static String INSERT_SQL = "insert into %s(pid, name, timecreated, lastmodified, timeaccess, isNomedia, isLogPath, size, filetype, extension, groupname, pathtype, groupType, archive) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private String extension;
    private long size;
    private int fileType;
    private int category;
    private String groupName;
    private int groupType;
    private long lastModified;
    private long timeAccess;
    /**
     * Stays 0 unless setArchive is called; it is bound as the last insert column.
     */
    private int archive = 0;
    private int typeFlags;

    public FileEntity(long pid, String path, String name, long lastModified, long size) {
        super(pid, path, name, lastModified);
        this.size = size;
    }

    /**
     * Private, so only create reaches it; size starts at 0 and is replaced from the File when one
     * is given.
     */
    private FileEntity(String path, String name, String extension) {
        super(path, name);
        this.size = 0;
        this.extension = extension;
    }

    public FileEntity(String path, String name, long lastModified, long size) {
        this(-1L, path, name, lastModified, size);
    }

    public static FileEntity create(File file, String path, String name, String extension) {
        // -1 marks an unknown file type, which AudioRule takes as a cue to detect audio from the
        // path and extension instead.
        int type = -1;
        // A null or empty extension skips both lowercasing and type lookup and is stored as given.
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase();
            type = FileTypeUtils.getFileType(extension);
        }

        FileEntity fentity = new FileEntity(path, name, extension);
        fentity.setFileType(type);

        // With a null File, size stays 0 and the modified time is not set here.
        if (file != null) {
            fentity.setModifiedTime(file.lastModified());
            fentity.setSize(file.length());
        }

        return fentity;
    }

    /**
     * Starts from the base record's values, then puts the pid and this class's size, type,
     * extension and group columns; extension and group name may go in as null.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("pid", getPid());
        cv.put("size", size);
        cv.put("filetype", fileType);
        cv.put("extension", extension);
        cv.put("groupname", getGroupName());
        cv.put("groupType", groupType);

        return cv;
    }

    /**
     * Beyond the base values, an update carries only the size, so type, extension and group data
     * keep their stored values.
     */
    @Override
    public ContentValues toUpdateValues() {
        ContentValues cv = super.toUpdateValues();
        cv.put("size", size);
        return cv;
    }

    @Override
    public void bindInsert(SQLiteStatement statement) {
        // SQLite parameters are 1-based and each bind advances index, so the order must match the
        // INSERT_SQL column list, ending at 14 with archive.
        int index = 1;
        statement.bindLong(index++, getPid());
        // The name is bound without a null check, so it must be non-null here.
        statement.bindString(index++, getName());
        statement.bindLong(index++, getTimeCreated());
        // The lastmodified column takes the base record's modified time, not this class's
        // lastModified field.
        statement.bindLong(index++, getModifiedTime());
        statement.bindLong(index++, getAccessTime());
        // Booleans are stored as 1 or 0.
        statement.bindLong(index++, isNomedia() ? 1L : 0L);
        statement.bindLong(index++, isLogPath() ? 1L : 0L);
        statement.bindLong(index++, this.size);
        statement.bindLong(index++, fileType);

        // bindString rejects null, so nullable text columns go through bindNull instead.
        if (extension == null) {
            statement.bindNull(index++);
        } else {
            statement.bindString(index++, extension);
        }

        if (getGroupName() == null) {
            statement.bindNull(index++);
        } else {
            statement.bindString(index++, getGroupName());
        }

        statement.bindLong(index++, getPathType());
        // Reads the groupType field set by setGroupType here.
        statement.bindLong(index++, this.groupType);
        statement.bindLong(index++, this.archive);
    }


    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }


    public int getCategory() {
        return category;
    }

    /**
     * The category rules call this when they match, with 6 from ApkRule and 2 from AudioRule.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Same as setFileType.
     */
    public void fileType(int fileType) {
        setFileType(fileType);
    }

    public void setTypeFlags(int typeFlags) {
        this.typeFlags = typeFlags;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Same as getCategory: 1 image, 2 audio, 3 video, 4 document, 5 archive, 6 apk.
     */
    public int getType() {
        return category;
    }

    /**
     * Same as getGroupName: the app package or top folder the file came from.
     */
    public String getSource() {
        return groupName;
    }

    /**
     * The app package the file came from, or null when its group is a folder.
     */
    public String getPackageName() {
        // For example "org.sample.player" has its first dot at index 3 and is returned, while
        // "Download", or ".hidden" with its dot at index 0, gives null.
        return groupName != null && groupName.indexOf('.') > 0 ? groupName : null;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setArchive(int archive) {
        this.archive = archive;
    }

    public long getTimeAccess() {
        return timeAccess;
    }

    public void setTimeAccess(long timeAccess) {
        this.timeAccess = timeAccess;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "FileEntity{" +
                "path='" + getPath() + '\'' +
                ", name='" + getName() + '\'' +
                ", lastModified=" + getModifiedTime() +
                ", isLogPath=" + isLogPath() +
                ", size=" + size +
                ", type=" + fileType +
                ", category=" + category +
                ", groupName='" + groupName + '\'' +
                '}';
    }

    /**
     * Returns the base record's modified time, which create fills from the File; getLastModified
     * reads the separate lastModified field instead.
     */
    public long getLastModifiedTime() {
        return getModifiedTime();
    }

}
