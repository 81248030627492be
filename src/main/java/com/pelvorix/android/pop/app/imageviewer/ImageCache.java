/*
 * Keeps a fixed number of slots that map media items to soft references of cached bitmaps,
 * matching items by identity. A slot whose bitmap was collected or recycled is cleared when a
 * lookup finds it. When all slots are taken, put replaces the slot whose item lies farthest in
 * source order from the new item, so bitmaps near it survive. reset recycles any bitmap a slot
 * still holds, so evicted bitmaps must not be drawn elsewhere afterwards.
 */
package com.pelvorix.android.pop.app.imageviewer;

import app.analysis.MediaItem;
import app.analysis.MediaItemSource;

import java.lang.ref.SoftReference;

public class ImageCache {
	private final MediaItemSource source;
	private final CacheSlot slots[];
	
	public ImageCache(MediaItemSource source, int cacheSize) {
        this.source = source;
        slots = new CacheSlot[cacheSize];
        for(int i = 0 ; i < slots.length ; i++) {
        	slots[i] = new CacheSlot();
        }
    }	
	
	private CacheSlot findSlot(MediaItem item) {
		if (item == null) return null;
		for (CacheSlot slot: slots) {
			// Keys are compared by reference, not equals. A stale match is reset and the search
			// stops, since put gives an item at most one slot.
			if (item == slot.key) {
				if (slot.isValid()) {
					return slot;
				} else {
					slot.reset();
					break;
				}
			}
		}
		return null;
	}
	
    public synchronized CachedBitmap get(MediaItem item) {
    	CacheSlot slot = findSlot(item);
    	if (slot == null) return null;
    	CachedBitmap bitmap = slot.getBitmap();
    	if (bitmap == null) {
    		slot.reset();			
    		return null;
    	} else {
    		return bitmap;
    	}
    }
    
    public void put(MediaItem item, SoftReference<CachedBitmap> value) {
    	synchronized (this) {
    		CacheSlot slot = findSlot(item);
    		// An item that already has a valid slot keeps its old value, and the new reference is
    		// not stored.
    		if (slot != null) return;
    	
    		// Take an empty slot, or else the one farthest from the item's position.
    		int position = source.indexOf(item);
    		// Example: slots holding items at positions 2, 9 and 5 with a new item at 6 give
    		// distances 4, 3 and 1, so the slot at 2 is replaced. An empty slot ends the scan at
    		// once.
    		int maxDistance = -1;
    		CacheSlot maxSlot = null;
    		for (CacheSlot s: slots) {
    			if (s.key == null) {
    				maxSlot = s;
    				break;
    			}
    			int distance = Math.abs(position - source.indexOf(s.key));
    			if (distance > maxDistance) {
    				maxSlot = s;
    				maxDistance = distance;
    			}
    		}

    		// reset recycles the previous bitmap before the slot takes the new item.
    		maxSlot.reset();
    		maxSlot.key = item;
    		maxSlot.value = value;
    	}
    }
    
    public synchronized void remove(MediaItem item) {
    	CacheSlot slot = findSlot(item);
    	if (slot == null) return;		
    	slot.reset();
    }

    public void clear() {
    	synchronized (this) {
    		for (CacheSlot slot: slots) {
    			slot.reset();
    		}    			
    	}
    }
    

    public static class CacheSlot {
    	MediaItem key;
    	SoftReference<CachedBitmap> value;

    	public CacheSlot() {
    		reset();
    	}

    	public CachedBitmap getBitmap() {
    		if (value == null) return null;
    		CachedBitmap bitmap = value.get();
    		if (bitmap == null) return null;
    		return bitmap;
    	}

    	public boolean isValid() {
    		CachedBitmap bitmap = getBitmap();
    		return bitmap != null && !bitmap.isRecycled();
    	}

    	public void reset() {
	    	key = null;
	    	if (value != null) {
	    		CachedBitmap bitmap = value.get();
	    		if (bitmap != null) {
	    			bitmap.recycle();
	    		}    			
	    	}
	    	value = null;
    	}
    }
}
