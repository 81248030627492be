/*
 * Queues inserts, updates and deletes of BaseFileRecord rows for one table and writes them to the
 * shared FileDatabase in batches. Each public write call posts a task to the shared DbExecutor.
 * The task appends to its queue and writes the batch once FLUSH_SIZE items are pending, and
 * flush() writes whatever remains. Subclasses supply the table name and an onOpen hook, which
 * open() runs between opening and closing the database.
 */
package app.analysis;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BatchDbWriter {
	/**
	 * Set by open() from db.isOpen() right after opening; it stays true until open() is first
	 * called.
	 */
	private boolean opened = true;
	private static final int FLUSH_SIZE = 200;

	protected final FileDatabase db;

	/**
	 * Running total of rows handed to insertRecords, counting both full batches and flush().
	 */
	private AtomicInteger writeCount = new AtomicInteger(0);

	private final DbExecutor executor;

	private List<BaseFileRecord> insertQueue = new ArrayList<BaseFileRecord>(
			FLUSH_SIZE);
	private List<BaseFileRecord> updateQueue = new ArrayList<BaseFileRecord>(FLUSH_SIZE);
	private List<Long> deleteIdQueue = new ArrayList<Long>(FLUSH_SIZE);

	public BatchDbWriter() {
		this.db = FileDatabase.getInstance();
		this.executor = DbExecutor.getInstance();
	}

	protected abstract String getTableName();

	protected abstract void onOpen();

	public interface FlushListener {
		void onDone();

		void onTrashFlushed(List<FileEntity> list);

		void onNewFlushed(Set<FileEntity> list);
	}

	protected final void post(Runnable r) {
		executor.execute(r);
	}

	/**
	 * Any exception from onOpen is swallowed, and the finally block closes the database whether or
	 * not the hook fails.
	 */
	public final void open() {
		db.open();
		opened = db.isOpen();
		try {
			final long start = System.currentTimeMillis();
			onOpen();
			final long end = System.currentTimeMillis();
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/**
	 * Writes pending updates, then deletes, then inserts, whatever their size, so an update queued
	 * for a row that is later deleted is applied before the delete. FileStore calls this from a
	 * task on the executor, the same place the queue tasks run.
	 */
	protected void flush(FlushListener flushListener) {
		long start;
		db.open();
		if (!updateQueue.isEmpty()) {
			db.updateRecords(getTableName(), updateQueue);
			updateQueue.clear();
		}
		if (!deleteIdQueue.isEmpty()) {
			db.deleteByIds(getTableName(), deleteIdQueue);
			deleteIdQueue.clear();
		}
		if (!insertQueue.isEmpty()) {
			writeCount.addAndGet(insertQueue.size());
			start = System.currentTimeMillis();
			db.insertRecords(getTableName(), insertQueue);
			insertQueue.clear();
			long end = System.currentTimeMillis();
		}

		if (flushListener != null) {
			flushListener.onDone();
		}

		db.close();
	}

	/**
	 * Always returns 0, because the record is only posted here and written later on the executor;
	 * a null entry is ignored.
	 */
	public long insert(BaseFileRecord entry) {
		if (entry != null) {
			post(new InsertTask(entry));
		}
		return 0;
	}

	public void deleteById(long id) {
		post(new DeleteIdTask(id));
	}

	public void update(BaseFileRecord entry) {
		if (entry != null) {
			post(new UpdateTask(entry));
		}
	}

	/**
	 * Not queued: the update runs as soon as the executor reaches it, so it can reach the table
	 * before updates still waiting in updateQueue.
	 */
	public void updateWhere(final String whereClause,
			final ContentValues values) {
		post(new Runnable() {
			@Override
			public void run() {
				db.updateWhere(getTableName(), values, whereClause);
			}
		});
	}

	// Each task queues its item and writes the whole batch once FLUSH_SIZE items are pending.
	private class DeleteIdTask implements Runnable {
		private Long fileId;

		public DeleteIdTask(Long id) {
			this.fileId = id;
		}

		@Override
		public void run() {
			deleteIdQueue.add(fileId);
			if (deleteIdQueue.size() == FLUSH_SIZE) {
				db.deleteByIds(getTableName(),
						deleteIdQueue);
				deleteIdQueue.clear();
			}

		}
	}

	private class UpdateTask implements Runnable {
		private BaseFileRecord entry;

		public UpdateTask(BaseFileRecord entry) {
			this.entry = entry;
		}

		@Override
		public void run() {
			updateQueue.add(entry);
			if (updateQueue.size() == FLUSH_SIZE) {
				db.updateRecords(getTableName(), updateQueue);
				updateQueue.clear();
			}
		}
	}

	

	/**
	 * Example: after 450 posted inserts, rows are written at the 200th and the 400th, writeCount
	 * is 400, and 50 wait for flush().
	 */
	private class InsertTask implements Runnable {
		private BaseFileRecord entry;

		public InsertTask(BaseFileRecord entry) {
			this.entry = entry;
		}

		@Override
		public void run() {
			insertQueue.add(entry);
			if (insertQueue.size() == FLUSH_SIZE) {
				writeCount.addAndGet(FLUSH_SIZE);
				db.insertRecords(getTableName(), insertQueue);
				insertQueue.clear();
			}

		}
	}

	public boolean isOpened() {
		return this.opened;
	}

	public void beginBatch() {
		this.db.setBatch(true);
	}
}
