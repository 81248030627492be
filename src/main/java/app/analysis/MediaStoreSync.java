/*
 * Mirrors scan events into MediaDb: directory events insert, delete or update rows, and nomedia
 * changes update every row under a path. Each directory event sets a cleanup flag, and the next
 * finished event clears it and removes missing entries under the scan path. Becoming idle flushes
 * queued writes, and batch events are ignored.
 */
package app.analysis;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class MediaStoreSync implements ScanEventListener {
    private final MediaDb mediaDb = new MediaDb();
    private final AtomicBoolean cleanupPending = new AtomicBoolean(false);

    public MediaStoreSync() {
    }

    @Override
    public void onIdleChanged(boolean idle) {
        // Only entering idle flushes; leaving idle does nothing.
        if (idle) {
            mediaDb.flushPending();
        }
    }

    @Override
    public void onPathChanged(IdLabelEntry idLabelEntry) {
        // The escaped path plus % matches every row whose path starts with it; type 11 sets
        // isNomedia to 1, type 12 to 0, and other types update nothing.
        String condition = "path LIKE " + DatabaseUtils.sqlEscapeString(idLabelEntry.getPath() + "%");
        ContentValues values = new ContentValues();
        switch (idLabelEntry.getType()) {
            case 11:
                values.put("isNomedia", 1);
                break;
            case 12:
                values.put("isNomedia", 0);
                break;
            default:
                return;
        }
        mediaDb.updateWhere(condition, values);
    }

    @Override
    public void onBatchChanged(ScanItemInfo scanItemInfo) {

    }

    @Override
    public void onFileEvent(FileItemInfo itemInfo) {
        if (itemInfo.isFinished()) {
            // compareAndSet runs the cleanup once per run of directory events, even when several
            // finished events follow.
            if (cleanupPending.compareAndSet(true, false)) {
                mediaDb.cleanupMissing(itemInfo.getScanPath());
            }
            return;
        }
        BaseFileRecord fileMeta = itemInfo.getFileEntity();
        // only directory records are synced here
        if (!(fileMeta instanceof DirEntity)) {
            return;
        }
        cleanupPending.set(true);
        String path = itemInfo.getPath();
        if (itemInfo.getAction() == 3) {
            mediaDb.deleteByPath(path);
            return;
        } else if (itemInfo.getAction() == 1) {
            DirEntity dirMeta = (DirEntity)fileMeta;
            mediaDb.insertDir(dirMeta);
            return;
        }
        fileMeta.setRecordId(mediaDb.findRecordId(path));
        mediaDb.updateRecord(fileMeta);
    }
}
