/*
 * Holds an in-memory, title-sorted list of media items. The list comes from a single content URI,
 * a media store query, or the image files of a folder. Everything is loaded and sorted in the
 * constructor, so hasMore is always false. Items can be looked up by index or path, and deleting
 * one removes it from disk and then from the list.
 */
package app.analysis;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MediaItemList
    implements MediaItemSource
{
	private List<MediaItem> items = new LinkedList();
	/**
	 * The collator uses the default locale, so title order follows that locale's rules rather than
	 * raw character codes.
	 */
	private final Collator collator = Collator.getInstance();
	
	public MediaItemList(ContentResolver resolver, Uri uri, final int sortOrder) {
		this.loadItems(resolver, uri);
		Collections.sort(this.items, createComparator(sortOrder));
	}

	/** The image files of a folder, sorted as above. */
	public MediaItemList(File folder, final int sortOrder) {
		// A null folder, or one whose listing fails, yields an empty list. Only regular files
		// whose name maps to an image/ MIME type are kept.
		File[] files = folder == null ? null : folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && FileExplorerActivity.getMimeType(f.getName()).startsWith("image/")) {
					items.add(new FileMediaItem(this, null, Uri.fromFile(f), f.lastModified()));
				}
			}
		}
		Collections.sort(this.items, createComparator(sortOrder));
	}

    private void loadItems(ContentResolver resolver, Uri uri) {
        // A content URI becomes a single item wrapping that URI. Any other URI is queried, and
        // each row's _data path is kept only if that file exists.
        if(uri.getScheme().equals("content")) {
          items.add(new FileMediaItem(this, resolver, uri));
        } else {
          // The query is ordered by bucket_display_name, but the constructor then re-sorts the
          // items by title.
          Cursor c = resolver.query(uri, null, null, null, "bucket_display_name");
          if(c != null) {
            while (c.moveToNext()) {
              int col = c.getColumnIndexOrThrow("_data");
              String fname = c.getString(col);
              File f = new File(fname);
              if(f.exists()) {
                  items.add(new FileMediaItem(this, null, Uri.fromFile(f), f.lastModified()));
              }
            }
            c.close();
          }
        }
      }

	/**
	 * A sortOrder of 1 sorts titles ascending, and any other value sorts them descending. Example:
	 * with titles "b" and "a", order 1 gives a, b, while order 0 gives b, a.
	 */
	private Comparator<? super MediaItem> createComparator(final int sortOrder)
	{
		return new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareItems((MediaItem)o1, (MediaItem)o2);
			}
			
			public int compareItems(MediaItem i1, MediaItem i2) {
				if (sortOrder == 1) {
					return MediaItemList.this.collator.compare(i1.getTitle(), i2.getTitle());
				}
				
				return MediaItemList.this.collator.compare(i2.getTitle(), i1.getTitle());
			}
		};
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public int indexOf(MediaItem item) {
		return items.indexOf(item);
	}
	
	@Override
	public MediaItem getItem(int index) {
		// An index outside 0 to size-1 returns null instead of throwing.
		if ((index > -1) && (index < items.size())) {
			return items.get(index);
		}
		return null;
	}
	
	/**
	 * The item must be a FileMediaItem, since it is cast to one. It leaves the list only after the
	 * file is actually deleted. A missing file or a failed delete returns false and keeps the
	 * item.
	 */
	public boolean deleteItem(MediaItem item) {
		File file = new File(((FileMediaItem)item).getPath());
		if (file.exists()) {
			if (file.delete()) {
				this.items.remove(item);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean deleteItem(int index) {
		return deleteItem(getItem(index));
	}
	
	@Override
	public MediaItem findItem(Uri path) {
		for (MediaItem item : items) {
			// Paths are compared ignoring case, and the first match is returned.
			if (path.getPath().equalsIgnoreCase(item.getPath())) {
				return item;
			}
		}
		return null;
	}
	
	@Override
	public void clear() {
		items.clear();
	}
	
	@Override
	public boolean hasMore() {
		return false;
	}
}
