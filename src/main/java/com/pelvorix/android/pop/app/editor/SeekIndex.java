/*
 * Keeps (offset, time) checkpoints with offsets and times both ascending, and accepts new ones
 * only past either end of the range. Lookups return the last entry at or below a given offset or
 * time. All access is synchronized on the instance.
 */
package com.pelvorix.android.pop.app.editor;

import java.util.ArrayList;

public class SeekIndex {
	private static final String TAG = "e";
	private ArrayList<IndexEntry> points = new ArrayList<SeekIndex.IndexEntry>();
	/**
	 * Minimum time gap for a new end entry. With the last entry at time 20000, add(600, 25000) is
	 * dropped and add(600, 31000) is appended, given that 600 is above the last offset.
	 */
	private int minSpacing = 10240;

	public SeekIndex() {}
	
	public synchronized void add(int offset, long time) {
		// The first entry is always kept. Entries inside the current offset range, or too close in
		// time, are dropped silently.
		if (points.size() == 0) {
			// 这是第一个
			points.add(new IndexEntry(offset, time));
		} else if (offset < points.get(0).offset &&
				points.get(0).time - time >= minSpacing) {
			// 这比第一个小
			points.add(0, new IndexEntry(offset, time));
		} else if (offset > points.get(points.size() - 1).offset &&
				time - points.get(points.size() - 1).time >= minSpacing) {
			// 这比最后一个大
			points.add(new IndexEntry(offset, time));
		}
	}
	
	// 查找小于并且最“靠近”offset的index
	public synchronized IndexEntry findByOffset(int offset) {
		// An offset of zero or below returns null, even if an entry sits at offset 0.
		if (offset <= 0 || points.size() == 0) {
			return null;
		}
		
		IndexEntry entry = null;
		for (int i = 0; i < points.size(); i ++) {
			IndexEntry ie = points.get(i);
			if (ie.offset > offset) {
				// With offsets 0, 100 and 200, a query of 150 returns the entry at 100. A query
				// below the first offset returns null.
				return entry;
			}
			entry = ie;
		}
		return points.get(points.size() - 1);
	}
	
	public synchronized IndexEntry findByTime(long time) {
		if (time <= 0 || points.size() == 0) {
			return null;
		}
		
		IndexEntry entry = null;
		for (int i = 0; i < points.size(); i ++) {
			IndexEntry ie = points.get(i);
			if (ie.time > time) {
				return entry;
			}
			entry = ie;
		}
		return points.get(points.size() - 1);
	}
	
	public void removeAfter(long time) {
		synchronized (this) {
			// The scan is skipped when no entry is later than time.
			if (points.size() > 0 &&
				time <= points.get(points.size() - 1).time) {
				for (int i = 0; i < points.size(); i ++) {
					if (points.get(i).time > time) {
						points.remove(i);
						// Steps back so the element shifted into index i is also checked.
						i--;
					}
				}
			}
		}
	}
	
	public class IndexEntry {
		int offset = 0;
		long time = 0;
		
		public IndexEntry(int offset, long time) {
			this.offset = offset;
			this.time = time;
		}
	}
}
