/*
 * Compares two entries: a folder always comes before a file, then the chosen key decides, then the
 * name ignoring case breaks ties. The descending flag reverses both the key and the name
 * tie-break, but never the folders-first grouping.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileSystemEntry;

import java.util.Comparator;

/**
 * Orders files as the sort setting says: folders first, then by name, type (extension), size or
 * date (sort types 0-7 of AppSettings: even ascending, odd descending), ties by name ignoring
 * case.
 */
public class FileSorter implements Comparator<FileSystemEntry> {
    private final int key;
    private final boolean descending;

    /** By name. */
    public FileSorter(boolean descending) {
        this(descending ? 1 : 0);
    }

    public FileSorter(int sortType) {
        // For example, sort type 5 gives key 2 (size) and descending order; key 0, or any key
        // above 3, compares by name alone.
        this.key = sortType / 2;
        this.descending = sortType % 2 == 1;
    }

    @Override
    public int compare(FileSystemEntry a, FileSystemEntry b) {
        boolean da = a.isDirectory();
        if (da != b.isDirectory()) {
            // Returned before descending is applied, so folders stay first in descending orders
            // too.
            return da ? -1 : 1;
        }
        int result;
        switch (key) {
            case 1:
                // The extensions are compared case-sensitively, while the name tie-break ignores
                // case.
                result = FileTypeUtils.getExtension(a.getName()).compareTo(FileTypeUtils.getExtension(b.getName()));
                break;
            case 2:
                result = Long.compare(a.getSize(), b.getSize());
                break;
            case 3:
                result = Long.compare(a.getLastModified(), b.getLastModified());
                break;
            default:
                result = 0;
        }
        if (result == 0) {
            result = name(a).compareToIgnoreCase(name(b));
        }
        return descending ? -result : result;
    }

    private static String name(FileSystemEntry file) {
        // A null name counts as empty, so in ascending order it sorts before any other name.
        return file.getName() == null ? "" : file.getName();
    }
}
