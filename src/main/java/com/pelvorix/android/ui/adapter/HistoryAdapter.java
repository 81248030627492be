/*
 * Builds one list from two arrays: pinned entries supplied by the caller, followed by recent
 * history entries read from the HistoryManager singleton. getItemAt maps a list position onto the
 * right array and sets each item's pinned flag. getView and onItemClick both rely on that flag.
 * Pinned rows show a themed icon and a name, with optional storage usage. History rows show an
 * icon chosen from the path or type, plus a readable path. A click records pinned selections and
 * passes the path to the navigator set by setNavigationListener.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.PopPreferences;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.HistoryManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;

public class HistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * notifyDataSetChanged refreshes historyItems from HistoryManager, while pinnedItems changes
	 * only through setPinnedItems.
	 */
	HistoryManager.HistoryItem[] historyItems, pinnedItems;
	FileExplorerActivity.PathNavigator navigationListener;
	private Context context;

	public HistoryAdapter(Context context, boolean activeHiddenMenu) {
		this.context = context;
		// A failed load is only logged. reloadHistory still runs, and a null array then counts as
		// empty.
		try {
			if (!HistoryManager.getInstance().isLoaded()) {
				HistoryManager.getInstance().load();
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		
		reloadHistory();
	}
	
	public void setPinnedItems(HistoryManager.HistoryItem[] items) {
		// This does not refresh the list by itself; a later notifyDataSetChanged makes the new
		// pinned rows appear.
		pinnedItems = items;
	}
	
	public void notifyDataSetChanged() {
		// The history is reloaded before the base notification, so the rows rebuilt in response
		// read the fresh array.
		reloadHistory();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (null != historyItems) {
			count += historyItems.length;
		}
		
		if (null != pinnedItems) {
			count += pinnedItems.length;
		}
		
		return count;
	}
	
	// pinned items are listed before the history items
	private HistoryManager.HistoryItem getItemAt(int position) {
		try {
			int offset = 0;
			// Example: with 2 pinned and 5 history items, position 1 gives pinnedItems[1], and
			// position 3 gives historyItems[3 - 2] = historyItems[1].
			if ((null != pinnedItems)) {
				if (position < pinnedItems.length) {
					// The flag is written onto the shared item on every lookup because getView and
					// onItemClick read it to choose the row layout and whether to record a pinned
					// click.
					pinnedItems[position].pinned = true;
					return pinnedItems[position];
				}
				
				offset = pinnedItems.length;
			}
			
			if (null != historyItems) {
				historyItems[position - offset].pinned = false;
				return historyItems[position - offset];
			}
		} catch (Exception ex) {
			// missing entries or out-of-range positions yield no item
		}
		
		return null;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = WrappedLayoutInflater.wrap(context).inflate(R.layout.item_listview_history, null);
		}

		ImageView leftImage = (ImageView) convertView.findViewById(R.id.image_item_listview_history);
		TextView mTextView = (TextView) convertView.findViewById(R.id.text_listview_history);
		TextView path = (TextView) convertView.findViewById(R.id.path_item_listview_history);

		HistoryManager.HistoryItem historyItem = getItemAt(position);
		// An item that is missing or out of range leaves the row returned without binding.
		if (null == historyItem) {
			return convertView;
		}
		
		if (historyItem.pinned) {
			leftImage.setImageDrawable(ThemeManager.getInstance().getDrawable(historyItem.iconRes));
			String pathStr = historyItem.path;
			path.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			String disStr = historyItem.displayName ;
			// Usage is appended only to storage entries, and only while the preference is on.
			if (historyItem.isStorage && PopPreferences.getInstance().isShowStorageUsage()) {
				// free and total size of the storage
				disStr += " (%s/%s)";
				long[] info = FormatUtils.getStorageStats(pathStr);
				// The first figure is (info[0] - info[1]) * info[2] and the second is info[0] *
				// info[2]. For example, {1000, 400, 4096} gives 2457600 and 4096000 before size
				// formatting.
				disStr = String.format(disStr, FormatUtils.formatSize((info[0] - info[1]) * info[2]),
						FormatUtils.formatSize(info[0] * info[2]));
			}
			mTextView.setText(disStr);
			
		} else {
			// An entry of type 2 uses its own bitmap when it has one and otherwise falls back to a
			// fixed type icon.
			if (historyItem.type == 2) {
				if (null != historyItem.icon) {
					leftImage.setImageBitmap(historyItem.icon);
				} else {
					leftImage.setImageDrawable(FileTypeUtils.getTypeIcon(String.valueOf(262194)));
				}
			} else {
				// The icon is chosen in this order: a custom icon for the path, then a folder icon
				// for a trailing slash or the home path (the special-folder variant where one
				// applies), and otherwise the icon for the file type derived from the path.
				if (PathUtils.hasCustomIcon(historyItem.path)) {
					leftImage.setImageDrawable(FileTypeUtils.getFileIcon(FileSystemManager.getInstance(context).getFileObject(historyItem.path)));
				} else if (historyItem.path.endsWith("/") || PathUtils.isHomePath(historyItem.path)) {
					if (PathUtils.isSpecialFolder(historyItem.path))
						leftImage.setImageDrawable(FileTypeUtils.getTypeIcon(FileType.SPECIAL_FOLDER.getKey()));
					else
						leftImage.setImageDrawable(FileTypeUtils.getTypeIcon(FileType.FOLDER.getKey()));
				} else {
					leftImage.setImageDrawable(FileTypeUtils.getTypeIcon(String.valueOf(FileTypeUtils.getType(historyItem.path))));
				}
				
				String pathStrEx = PathUtils.getPathInFileSystem(historyItem.path);
				String pathStr;
				// A path that lies inside a file system is shown as its title, then ":/", then the
				// inner path. For example, title "Box" and inner path "a/b" give "Box:/a/b". The
				// result is decoded first if it is encoded.
				if (pathStrEx == null) {
					pathStr = PathUtils.getDisplayPath(historyItem.path);
				} else {
					String fsTitle = PathUtils.getFileSystemTitle(historyItem.path);
					pathStr = fsTitle + ":/" + pathStrEx;
				}
				
				path.setText(PathUtils.isEncodedPath(pathStr) ? PathUtils.decodePath(pathStr) : pathStr);
				path.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.popupbox_listview_selector);
				mTextView.setVisibility(View.GONE);
			}

			// For type 2 entries the raw path replaces the text set above and the title line is
			// shown as well. Each line gets 2 dp of padding so the two lines sit apart.
			if (historyItem.type == 2) {
				path.setText(historyItem.path);
				path.setVisibility(View.VISIBLE);
				path.setPadding(0, 0, 0, DensityUtils.dipToPx(context, 2.0F));
				convertView.setBackgroundResource(R.drawable.popupbox_listview_selector);
				mTextView.setText(historyItem.title);
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setPadding(0, DensityUtils.dipToPx(context, 2.0F), 0, 0);
			}
		}

		return convertView;
	}

	public void setNavigationListener(FileExplorerActivity.PathNavigator listener) {
		this.navigationListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			HistoryManager.HistoryItem historyItem = getItemAt(position);
			if (historyItem == null)
				return ;
			
			// A pinned click is recorded only when the entry has both a key and a name.
			if (historyItem.pinned && historyItem.entryKey != null && historyItem.entryName != null) {
				PopPreferences.getInstance().recordPinnedClick(historyItem.entryKey, historyItem.entryName, position);
			}
			
			// setNavigationListener must be called before clicks arrive; otherwise the resulting
			// exception is only logged.
			navigationListener.navigate(historyItem.path, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reloadHistory() {
		// Only the history array is reloaded here; the pinned items stay as last set.
		historyItems = HistoryManager.getInstance().getHistoryItems();
	}
}
