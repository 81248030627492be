/*
 * Buffers FileEntity inserts, updates and removals for one table, on top of the record queues
 * inherited from BatchDbWriter. The write methods post tasks to the shared executor. Each task
 * adds to its buffer and writes the buffer once 100 entries are pending. scheduleFlush posts a
 * FlushTask that writes every buffer, reports to the listener, and then runs the inherited flush.
 * loadByParentId bypasses the buffers and reads one parent's children straight from the table,
 * page by page.
 */
package app.analysis;

import android.database.Cursor;

import com.pelvorix.android.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileStore extends BatchDbWriter {
	private final String tableName;
	private Map<Long, List<BaseFileRecord>> filesByParent;
	private List<FileEntity> updateBuffer;
	/**
	 * A set, so an entity equal to one already buffered is dropped and counts only once toward the
	 * 100 threshold.
	 */
	private Set<FileEntity> insertBuffer;
	private List<FileEntity> deleteBuffer;

	public FileStore(String tableName) {
		super();
		this.tableName = tableName;
		updateBuffer = new ArrayList<FileEntity>(100);
		insertBuffer = new HashSet<FileEntity>();
		deleteBuffer = new ArrayList<FileEntity>(100);
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	@Override
	protected final void onOpen() {
		// Each open() replaces the map with an empty one; FlushTask deletes whatever rows it still
		// lists when the database did not stay open.
		this.filesByParent = new HashMap<Long, List<BaseFileRecord>>();
	}

	/**
	 * Holds this store's lock for the whole paged read; none of the write buffers are read here,
	 * so rows still buffered or queued are not returned.
	 */
	public final List<BaseFileRecord> loadByParentId(final long parent) {
		synchronized (this) {
			final List<BaseFileRecord> files = new ArrayList<BaseFileRecord>(200);
	    	FileDatabase.RowCallback callback = new FileDatabase.RowCallback(){
				@Override
				public void onRow(Cursor cursor) {
					// Indexes 0 to 2 follow the column array built below, so the two must change
					// together. Each entity gets a null path and 0 as its last argument.
					long id = cursor.getLong(0);
			    	long lastModified = cursor.getLong(1);
			    	String name = cursor.getString(2);
					FileEntity entity = new FileEntity(id,null,name, lastModified, 0L);
					files.add(entity);
				}
				@Override
				public void onCursor(Cursor cursor) {}
				
			};
			String[] columns = new String[] { "_id",
					"lastmodified", "name" };
			String whereClause = "pid=" + parent;
			final int pageSize = 200;
			int offset = 0;
			int result = 0;
			// Read page by page until a page comes back short.
			while ((result = db.query(callback, tableName, columns, whereClause, null,
					null, offset  + "," + pageSize)) >= pageSize) {
				// Example: 450 children come back as pages of 200, 200 and 50 rows, and the short
				// page ends the loop with offset 400. With exactly 400 children, a third, empty
				// page is needed to stop.
				offset += result;
			}
			
			return files;
		}
	}

	public void insertFile(FileEntity entity) {
		post(new InsertTask(entity));
	}

	public void updateFile(FileEntity entity) {
		post(new UpdateTask(entity));
		AppLog.logDebug("FileStore", "add file to update:" + entity);
	}

	public void removeFile(FileEntity entity) {
		post(new RemoveTask(entity));
		AppLog.logDebug("FileStore", "add file to remove:" + entity);
	}

	public void scheduleFlush(final FlushListener flushListener) {
		post(new FlushTask(flushListener));
	}

	private class FlushTask implements Runnable {
		private final FlushListener listener;

		public FlushTask(FlushListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			db.open();
			// Leftover rows are removed by id only when open() did not leave the database open.
			if (!isOpened() && filesByParent != null
					&& !filesByParent.isEmpty()) {
				AppLog.logError("FileStore", "去掉残留的文件从:" + getTableName());
				for (Iterator iterator = filesByParent.entrySet().iterator(); iterator
						.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					List<BaseFileRecord> remainders = (List<BaseFileRecord>) entry
							.getValue();
					if (remainders != null && !remainders.isEmpty()) {
						List<Long> ids = new ArrayList<Long>(remainders.size());
						for (BaseFileRecord baseFileRecord : remainders) {
							AppLog.logError("FileStore",
									"去掉残留的文件:" + baseFileRecord.getName()+":"+((FileEntity)baseFileRecord).getPath());
							ids.add(baseFileRecord.getId());
						}
						db.deleteByIds(getTableName(), ids);
					}
				}
			}
			// Deletes go first, then inserts, then updates, and the inherited queues last; their
			// flush is what calls onDone.
			if (!deleteBuffer.isEmpty()) {
				AppLog.logInfo("FileStore",
						"flush trash files from db:" + getTableName());
				db.deleteFiles(getTableName(), deleteBuffer);
				if (listener != null) {
					// The listener receives the buffer itself, which is cleared as soon as the
					// callback returns, so it must copy anything it keeps.
					listener.onTrashFlushed(deleteBuffer);
				}
				deleteBuffer.clear();
			}
			if (!insertBuffer.isEmpty()) {
				AppLog.logInfo("FileStore",
						"flush new files into db:" + getTableName());
				db.insertFiles(getTableName(), insertBuffer);
				if (listener != null) {
					listener.onNewFlushed(insertBuffer);
				}
				insertBuffer.clear();
			}
			if (!updateBuffer.isEmpty()) {
				AppLog.logInfo("FileStore",
						"flush modify files into db:" + getTableName());
				db.updateFiles(getTableName(), updateBuffer);
				updateBuffer.clear();
			}
			// The inherited flush opens and closes the database itself before this task makes its
			// own close call.
			FileStore.this.flush(listener);
			db.close();
		}
	}

	private class RemoveTask implements Runnable {
		private FileEntity file;

		public RemoveTask(FileEntity file) {
			this.file = file;
		}

		@Override
		public void run() {
			deleteBuffer.add(file);
			if (deleteBuffer.size() == 100) {
				db.deleteFiles(getTableName(), deleteBuffer);
				deleteBuffer.clear();
			}

		}
	}

	private class UpdateTask implements Runnable {
		private FileEntity file;

		public UpdateTask(FileEntity file) {
			this.file = file;
		}

		@Override
		public void run() {
			updateBuffer.add(file);
			if (updateBuffer.size() == 100) {
				db.updateFiles(getTableName(), updateBuffer);
				updateBuffer.clear();
			}

		}
	}

	private class InsertTask implements Runnable {
		private FileEntity file;

		public InsertTask(FileEntity file) {
			this.file = file;
		}

		@Override
		public void run() {
			insertBuffer.add(file);
			if (insertBuffer.size() == 100) {
				db.insertFiles(getTableName(), insertBuffer);
				insertBuffer.clear();
			}

		}
	}
}
