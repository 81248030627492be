/*
 * Keeps a table of archives and the folders they were extracted to, through static calls on the
 * ArchiveDatabase singleton; the md5Checked flag is stored as 1 or 0 in zip_status. Each call
 * first normalizes the archive path, so lookup, save and delete all key rows on the same path
 * form. Empty input returns at once, and any exception is printed and swallowed.
 */
package app.analysis;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pelvorix.android.util.PathUtils;

public class ArchiveListDb {

    public static class ArchiveRecord {
        public long rowId;
        public String archivePath;
        public String unzipPath;
        public boolean zipped;
    }

    /**
     * Returns null both for empty input and on failure, so a caller cannot tell a missing record
     * from an error.
     */
    public static ArchiveRecord findArchive(String archivefile) {
        if(TextUtils.isEmpty(archivefile))
            return null;

        try {
            String path = PathUtils.normalizePath(archivefile);
            ArchiveRecord record = ArchiveDatabase.getInstance().queryArchive(path);
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveArchive(String archivefile, String outDir, boolean md5Checked) {
        if(TextUtils.isEmpty(archivefile) || TextUtils.isEmpty(outDir))
            return;

        try {
            String path = PathUtils.normalizePath(archivefile);
            String out = PathUtils.normalizePath(outDir);
            // sqlEscapeString wraps each path in single quotes and doubles any quote inside it;
            // with replace into, SQLite drops a row that clashes on a unique key before inserting.
            String sql = new StringBuilder()
                    .append("replace into archive_lists (archive_path,unzip_path,zip_status) values (")
                    .append(DatabaseUtils.sqlEscapeString(path)).append(",")
                    .append(DatabaseUtils.sqlEscapeString(out)).append(",")
                    .append(md5Checked ? 1 : 0).append(" );")
                    .toString();

            ArchiveDatabase.getInstance().execSql(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void deleteArchive(String archivefile) {
        if(TextUtils.isEmpty(archivefile))
            return;

        try {
            String path = PathUtils.normalizePath(archivefile);
            String sql = "delete from archive_lists where archive_path = "
                    + DatabaseUtils.sqlEscapeString(path) + ";";

            ArchiveDatabase.getInstance().execSql(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
