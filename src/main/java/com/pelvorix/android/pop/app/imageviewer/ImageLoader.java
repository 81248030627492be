/*
 * Decodes bitmaps for media items on one background thread and hands each result to a callback.
 * enqueue appends a request to a shared list and wakes the thread. The thread takes requests
 * oldest first, decodes outside the lock, and calls the callback on the background thread, passing
 * null when decoding threw. The list also serves as the lock and wait monitor for the stopped
 * flag.
 */
package com.pelvorix.android.pop.app.imageviewer;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Process;

import app.analysis.MediaItem;

import java.util.ArrayList;

public class ImageLoader {
	public static interface LoadCallback {
		void onBitmapLoaded(MediaItem image, Bitmap bitmap);
	}

	private static class LoadRequest  {
		LoadRequest(MediaItem image, LoadCallback callback, int id) {
			this.image = image;
			this.callback = callback;
			this.requestId = id;
		}

		MediaItem image;
		LoadCallback callback;
		int requestId;
	}
	private final ArrayList<LoadRequest> queue = new ArrayList <LoadRequest>();
	private Thread thread;
	private ContentResolver contentResolver;
	private String threadName = "Image Loader - Mini";

	public ImageLoader() {
		startThread();
	}
	public ImageLoader(String tName) {
		threadName = tName;
		startThread();
	}
	
	public void enqueue(MediaItem image, LoadCallback callback, int id) {
		// Starts the worker if none is running, as after stop has joined and cleared it.
		if (thread == null) startThread();

		// Add the request into the queue, and notify the thread that a new
		// request comes in.
		synchronized (queue) {
			LoadRequest request = new LoadRequest(image, callback, id);
			queue.add(request);
			queue.notifyAll();
		}
	}

	public int[]  takePendingIds() {
        synchronized (queue) {
            int n = queue.size();
            // Collects the ids of requests not yet started, in queue order, before removing them;
            // a request the thread has already taken is not included.
            int ids[] = new int[n];
            for (int i = 0; i < n; ++i) {
                ids[i] = queue.get(i).requestId;
            }
            queue.clear();
            return ids;
        }
    }

	public Bitmap decode(MediaItem item) {
		return item.loadBitmap();
	}

	private boolean stopped;
	
	private class LoaderRunnable implements Runnable {
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (true) {
				LoadRequest request;
				synchronized (queue) {
					if (stopped) return;
					if (queue.isEmpty()) {
						try {
							// Woken by enqueue or stop; continue rechecks the stopped flag and the
							// queue, which also covers spurious wakeups.
							queue.wait();
						} catch (InterruptedException e) {
							// ignored.
						}
						continue;
					}
					request = queue.remove(0);
				}
				Bitmap bitmap = null;
				try {
					bitmap = decode(request.image); // load image
				} catch (Throwable t) {	// keep the loader thread alive
					t.printStackTrace();
				}
				// A request may have no callback, in which case the item is still decoded but the
				// result goes nowhere.
				if (request.callback != null) {
					request.callback.onBitmapLoaded(request.image, bitmap);
				}
			}
		}
	}
	
	private void startThread() {
		// Each loader has at most one worker thread at a time.
		if (thread != null) return;
		stopped = false;
		thread = new Thread(new LoaderRunnable());
		thread.setName(threadName);
		thread.start();
	}
	
	public void stop() {
		synchronized (queue) {
			stopped = true;
			queue.notifyAll();
		}
		// The cancel and join run only when both a thread and a content resolver are set;
		// otherwise stop returns without waiting, and the worker exits at its next flag check.
		if (thread != null && contentResolver != null) {
			try {
				BitmapManager.getInstance().cancel(thread, contentResolver);
				thread.join();
				thread = null;
			}catch(InterruptedException ex) {
			}
		}
	}
	
}
