/*
 * Process-wide access to transfer history: one TransferDbHelper plus an optional change listener.
 * Calls pass straight to the helper. Among the data calls only clearAll notifies the listener
 * itself; saveRecord does not, so a listener learns of a save only through notifyChanged. release
 * drops the helper and the singleton, so the next getInstance builds new ones.
 */
package app.analysis;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileSystemEntry;

import java.util.List;
import java.util.Map;

public class TransferManager {

    private static TransferManager instance;
    private ChangeListener listener;
    private TransferDbHelper db;

    private TransferManager() {
        db = new TransferDbHelper();
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance.
     */
    public static TransferManager getInstance() {
        if (instance == null) {
            synchronized (TransferManager.class) {
                if (instance == null) {
                    instance = new TransferManager();
                }
            }
        }
        return instance;
    }

    public void setListener(ChangeListener l) {
        listener = l;
    }

    public Map<String, List<TransferRecord>> getRecords() {
        return db.getRecordsByTimesFlag();
    }

    public void saveRecord(String filePath, int fileType, long transferTime, String transferUserName, int transferFlag, String timesFlag, String displayName) {
        TransferRecord r = new TransferRecord();
        r.filePath = filePath;
        r.fileType = fileType;
        r.transferTime = transferTime;
        r.transferUserName = transferUserName;
        r.transferFlag = transferFlag;
        r.timesFlag = timesFlag;
        r.displayName = displayName;
        db.insertRecord(r);
    }


    public void notifyChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }


    public void clearAll() {
        db.clearRecords();
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * For each entry, deletes the rows whose path equals the entry's getParentPath() value and
     * whose time equals its transferTime; every entry must be a TransferLocalFile, or the cast
     * throws.
     */
    public void recordTransfers(List<FileSystemEntry> fes) {
        for (FileSystemEntry fe : fes) {
            TransferLocalFile file = (TransferLocalFile) fe;
            db.deleteRecord(file.getParentPath(), file.transferTime);
        }
    }

    /**
     * Checks run image, audio, video, app in that order and the first match wins, giving 1 to 4; a
     * path no check accepts gets 5.
     */
    public int getFileCategory(String path) {
        int category;
        if (FileTypeUtils.isImageFile(path)) {
            category = 1;
        } else if (FileTypeUtils.isAudioFile(path)) {
            category = 2;
        } else if (FileTypeUtils.isVideoFile(path)) {
            category = 3;
        } else if (FileTypeUtils.isAppFile(path)) {
            category = 4;
        } else {
            category = 5;
        }
        return category;
    }


    /**
     * After this the old instance has no helper and must not be used; getInstance returns a fresh
     * one.
     */
    public void release() {
        listener = null;
        db = null;
        instance = null;
    }

    public List<TransferRecord> getRecordsByType(int fileType) {
        return db.getRecordsByType(fileType);
    }

    public Map<Integer, Integer> countTransfersSince(Map<Integer, Long> filters) {
        return db.countTransfersSince(filters);
    }

    public interface ChangeListener {
        void onChanged();
    }
}
