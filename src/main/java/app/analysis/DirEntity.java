/*
 * Models one directory row for SQLite and offers two ways to write it: a ContentValues map, which
 * adds the id and path to the base record's values, or positional binding into a prepared insert
 * built from insertSql. The constructors differ in whether an id is set and whether the parent
 * path is filled in.
 */
package app.analysis;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

public class DirEntity extends BaseFileRecord{
	/**
	 * The %s must be replaced with a table name before compiling. The eleven placeholders match
	 * bind indices 1 to 11 in bindStatement, in the same order, so a new column needs edits in
	 * both places.
	 */
	public static String insertSql = "insert into %s(_id, pid, path, name, timecreated, lastmodified, timeaccess, isNomedia, isLogPath, pathtype, groupType) " +
		"values(?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Unlike the other two constructors, this one keeps a creation time and leaves the parent path
	 * unset.
	 */
	public DirEntity(String path, String name, long timeCreated, long lastModified) {
		super(timeCreated, path, name, lastModified);
	}

	public DirEntity(String path, String name, long lastModified) {
		super(path, name, lastModified);
		// The parent path is set to the same string passed as path.
		setParentPath(path);
	}

	public DirEntity(long id, String path, String name, long lastModified) {
		super(path, name, lastModified);
		setId(id);
		setParentPath(path);
	}

	@Override
	public ContentValues toContentValues() {
		ContentValues values = super.toContentValues();
		// These puts come after the base values, so they replace any _id or path entry the base
		// map already holds.
		values.put("_id", getId());
		values.put("path", getPath());
		return values;
	}

	@Override
	public void bindStatement(SQLiteStatement statement) {
		statement.bindLong(1, getId());
		statement.bindLong(2, getPid());
		statement.bindString(3, getPath());
		statement.bindString(4, getName());
		statement.bindLong(5, getTimeCreated());
		statement.bindLong(6, getLastModified());
		statement.bindLong(7, getTimeAccess());
		// SQLite has no boolean type, so flags are stored as 1 or 0.
		statement.bindLong(8, isNomedia() ? 1 : 0);
		statement.bindLong(9, isLogPath() ? 1 : 0);
		statement.bindLong(10, getPathType());
		statement.bindLong(11, getGroupType());
	}

	@Override
	public String toString() {
		return "DirEntity{" +
			", path='" + getPath() + '\'' +
			", name='" + getName() + '\'' +
			", lastModified=" + getLastModified() +
			", isLogPath=" + isLogPath() +
			'}';
	}
}
