/*
 * Base for scan listeners that mirror one file category into the index table named by the rule.
 * Batch events insert all accepted files in one call, and single-file events insert, update or
 * delete one file by action code. Subclasses decide acceptance by overriding matches or accept; by
 * default nothing is accepted, so nothing is stored. Idle and path events are ignored.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A rule of the scan for one category of the file index: the files it accepts (setting their
 * category) go to the index table of its name; a created file is inserted, a changed one updated
 * and a deleted one removed, and the accepted files of a scanned batch are inserted.
 */
public abstract class CategoryRule implements ScanEventListener {
    protected final int category;
    protected final String name;

    protected CategoryRule(int category, String name) {
        this.category = category;
        this.name = name;
    }

    /**
     * Here accept only defers to matches, and a subclass may override either hook.
     */
    protected boolean accept(FileEntity file) {
        return matches(file);
    }

    protected boolean matches(FileEntity file) {
        return false;
    }

    @Override
    public void onIdleChanged(boolean isIdle) {
    }

    @Override
    public void onPathChanged(IdLabelEntry idLabelEntry) {
    }

    @Override
    public void onBatchChanged(ScanItemInfo scanItemInfo) {
        // A batch flagged finished is skipped entirely. Null entries are dropped, and if no file
        // is accepted no database call is made.
        if (scanItemInfo.isFinished()) {
            return;
        }
        List<FileEntity> accepted = new ArrayList<>();
        for (FileEntity file : scanItemInfo.getFiles()) {
            if (file != null && accept(file)) {
                accepted.add(file);
            }
        }
        if (!accepted.isEmpty()) {
            FileDatabase.getInstance().insertFiles(name, accepted);
        }
    }

    @Override
    public void onFileEvent(FileItemInfo fileItemInfo) {
        // Events that are finished, or whose entity is not a FileEntity (null included, since
        // instanceof rejects it), are ignored.
        if (fileItemInfo.isFinished() || !(fileItemInfo.getFileEntity() instanceof FileEntity)) {
            return;
        }
        FileEntity file = (FileEntity) fileItemInfo.getFileEntity();
        if (!accept(file)) {
            return;
        }
        List<FileEntity> files = Collections.singletonList(file);
        // Action 1 inserts, 2 updates and 3 deletes; any other code does nothing even though the
        // file was accepted.
        if (fileItemInfo.getAction() == 1) {
            FileDatabase.getInstance().insertFiles(name, files);
        } else if (fileItemInfo.getAction() == 2) {
            FileDatabase.getInstance().updateFiles(name, files);
        } else if (fileItemInfo.getAction() == 3) {
            FileDatabase.getInstance().deleteFiles(name, files);
        }
    }
}
