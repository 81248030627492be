/*
 * Holds one file index row in memory and turns it into database input three ways: full
 * ContentValues for an insert, a smaller set for an update, and positional binds for a prepared
 * insert statement. The path and parent path are kept on the object, but none of the three
 * conversions writes them. The row id is only set afterwards.
 */
package app.analysis;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

/**
 * Columns shared by the file and folder rows of the file index: parent row id, path, name, times,
 * and the flags the scanner sets.
 */
public class BaseFileRecord {
    /**
     * -1 until setId or setRecordId stores the row's id; no conversion writes it.
     */
    private long id = -1;
    /** Row id of the parent folder; -1 while not known. */
    private long pid = -1;
    private String path;
    private String parentPath;
    private String name;
    private long timeCreated;
    private long modifiedTime;
    private long accessTime;
    /** The file lies in a folder with a .nomedia file. */
    private boolean nomedia;
    /** The file lies in a folder whose new files go into the file log. */
    private boolean logPath;
    /**
     * pathType and groupType are written only by toContentValues; toUpdateValues and bindInsert
     * leave them out.
     */
    private int pathType;
    private int groupType;

    public BaseFileRecord(long pid, String path, String name, long lastModified) {
        this.pid = pid;
        this.path = path;
        this.name = name;
        this.modifiedTime = lastModified;
        // Only one time is given, so creation starts equal to it: lastModified 1000 gives
        // timeCreated 1000 and modifiedTime 1000, while accessTime stays 0.
        this.timeCreated = lastModified;
    }

    public BaseFileRecord(String path, String name, long lastModified) {
        this(-1L, path, name, lastModified);
    }

    public BaseFileRecord(String path, String name) {
        // Both times start at 0 and pid at -1.
        this(-1L, path, name, 0L);
    }

    /**
     * Values for an insert: every column but the row id, path and the subclass's own columns.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("pid", pid);
        cv.put("name", name);
        cv.put("timecreated", timeCreated);
        cv.put("lastmodified", modifiedTime);
        cv.put("timeaccess", accessTime);
        // Booleans become 1 or 0 in the integer columns.
        cv.put("isNomedia", nomedia ? 1 : 0);
        cv.put("isLogPath", logPath ? 1 : 0);
        cv.put("pathtype", pathType);
        cv.put("groupType", groupType);
        return cv;
    }

    /**
     * Values for an update: the columns that change when a file is touched.
     */
    public ContentValues toUpdateValues() {
        ContentValues cv = new ContentValues();
        // pid, name and creation time are left out, so an update keeps their stored values.
        cv.put("lastmodified", modifiedTime);
        cv.put("timeaccess", accessTime);
        cv.put("isNomedia", nomedia ? 1 : 0);
        cv.put("isLogPath", logPath ? 1 : 0);
        return cv;
    }

    /**
     * Binds an insert statement whose columns start with pid, name, timecreated, lastmodified,
     * timeaccess, isNomedia, isLogPath; subclasses with more columns override it.
     */
    public void bindInsert(SQLiteStatement statement) {
        // Indexes are 1-based and must follow the statement's column order; a subclass with more
        // columns binds from 8 on.
        statement.bindLong(1, pid);
        // A null name is bound as an empty string, since bindString rejects null.
        statement.bindString(2, name == null ? "" : name);
        statement.bindLong(3, timeCreated);
        statement.bindLong(4, modifiedTime);
        statement.bindLong(5, accessTime);
        statement.bindLong(6, nomedia ? 1L : 0L);
        statement.bindLong(7, logPath ? 1L : 0L);
    }

    /**
     * Binds the record's own insert statement; DirEntity binds its insertSql.
     */
    public void bindStatement(SQLiteStatement statement) {
        // With no override, this binds exactly what bindInsert binds.
        bindInsert(statement);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRecordId(long id) {
        // Another name for setId.
        setId(id);
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getLastModified() {
        // Returns the same field as getModifiedTime, just as getTimeAccess returns the same field
        // as getAccessTime.
        return modifiedTime;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public long getTimeAccess() {
        return accessTime;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    public boolean isNomedia() {
        return nomedia;
    }

    public void setNomedia(boolean nomedia) {
        this.nomedia = nomedia;
    }

    public boolean isLogPath() {
        return logPath;
    }

    public void setLogPath(boolean logPath) {
        this.logPath = logPath;
    }

    public int getPathType() {
        return pathType;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
