/*
 * Runs submitted tasks on a growing set of worker threads that all read from one queue supplied by
 * the caller. execute always enqueues the task first. Only then, under the lock, does it decide
 * whether to start a thread: none if any worker is waiting in poll, otherwise one more, up to
 * maxPoolSize. The first corePoolSize threads never exit. Later threads share one worker instance
 * and exit after an empty keep-alive wait, as long as more than corePoolSize threads exist.
 * threadCount is guarded by the lock, while pollingCount is atomic because workers change it
 * without the lock.
 */
package com.pelvorix.android.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

class BoundedThreadPool {
	private final BlockingQueue<Runnable> workQueue;
	private final PoolWorker idleWorker;
	private final ReentrantLock lock;
	private int threadCount;

	private int corePoolSize;
	private int maxPoolSize;
	private long keepAliveNanos;
	private volatile ThreadFactory threadFactory;

	/**
	 * Number of workers blocked in poll right now; a positive value tells execute that an idle
	 * thread will take the new task.
	 */
	private AtomicInteger pollingCount;

	public BoundedThreadPool(int corePoolSize, int maxPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {

		// One instance backs every non-core thread; it holds only its core flag, so a single
		// instance is enough.
		this.idleWorker = new PoolWorker(false);
		this.lock = new ReentrantLock();
		this.threadCount = 0;
		this.pollingCount = new AtomicInteger(0);

		if (corePoolSize < 0 || maxPoolSize <= 0 || maxPoolSize < corePoolSize
				|| keepAliveTime < 0) {
			throw new IllegalArgumentException();
		}

		if (workQueue == null || threadFactory == null) {
			throw new NullPointerException();
		}

		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maxPoolSize;
		this.workQueue = workQueue;
		this.keepAliveNanos = unit.toNanos(keepAliveTime);
		this.threadFactory = threadFactory;
	}

	public void execute(Runnable command) {
		// Enqueueing before taking the lock means a full queue rejects the task without touching
		// threadCount.
		if (!workQueue.offer(command)) {
			throw new RejectedExecutionException();
		}

		lock.lock();
		try {
			if (pollingCount.get() > 0)
				return;

			if (threadCount < maxPoolSize) {
				// create new thread
				if (threadCount < corePoolSize) {
					threadFactory.newThread(new PoolWorker(true)).start();
				} else {
					threadFactory.newThread(idleWorker).start();
				}

				// increase thread count
				threadCount++;
			}

		} finally {
			lock.unlock();
		}
	}

	private class PoolWorker implements Runnable {

		private boolean core;

		PoolWorker(boolean core) {
			this.core = core;
		}

		public void run() {
			while (true) {
				try {
					pollingCount.incrementAndGet();
					Runnable r = workQueue.poll(keepAliveNanos,
							TimeUnit.NANOSECONDS);
					pollingCount.decrementAndGet();
					if (r != null) {
						try {
							r.run();
						} catch (RuntimeException e) {
							// A task that throws ends this thread, so the count is released before
							// the exception propagates.
							lock.lock();
							try {
								threadCount--;
							} finally {
								lock.unlock();
							}
							throw e;
						}
					} else if (!core) {
						lock.lock();
						try {
							if (threadCount > corePoolSize) {
								threadCount--;
								break;
							}
						} finally {
							lock.unlock();
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}
	}
}
