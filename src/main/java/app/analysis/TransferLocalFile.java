/*
 * Local file entry carrying transfer metadata; TransferManager.recordTransfers reads transferTime
 * to find the matching database rows.
 */
package app.analysis;

import com.pelvorix.android.view.TransferPage;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;

public class TransferLocalFile extends LocalFileEntry {
    public long transferTime;
    public int sortIndex;
    public TransferPage.FileSelectionListener thumbnail;
    public boolean checked;
    public int fileType2;
    public boolean selected;
    public String displayName;


    public TransferLocalFile(File file) {
        super(file);
    }
}
