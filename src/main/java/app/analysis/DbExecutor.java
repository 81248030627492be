/*
 * Runs posted index writes one at a time on a single shared thread named FileDatabase. execute
 * returns at once without waiting for the write.
 */
package app.analysis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread that writes the file index, so queued writes run in the order they were posted.
 */
public final class DbExecutor {
	private static final DbExecutor instance = new DbExecutor();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("FileDatabase"));

	public static DbExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
