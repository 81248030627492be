/*
 * Keeps one filter drawer for the finder screen and builds the filter criteria the user picks in
 * it. showPath opens the drawer and starts a LoadTask, which fills a pending map of groups (extra
 * options, size ranges, time ranges, type categories) and hands it to the drawer. commit then
 * makes the pending groups the committed ones and notifies the listener. buildParams turns the
 * committed selections into a FilterParams composite filter. An item's selected flag is its
 * in-drawer state and checked is its committed state; commit and a reload for an unchanged path
 * copy one into the other in opposite directions.
 */
package app.analysis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.finder.data.AndroidDataExcludeFilter;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData.GroupType;
import com.pelvorix.android.pop.app.finder.data.FinderItemData;
import com.pelvorix.android.pop.app.finder.data.FinderItemData.AdditionalType;
import com.pelvorix.android.pop.app.finder.data.MediaFileFilter;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.CompositeFilter;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton that holds one filter drawer and its groups. Mutable state is only
 * touched on the UI thread; LoadTask builds the groups in onPostExecute.
 */
public class FinderFilter {
	/**
	 * Created lazily by getInstance and never replaced, so the state below lives as long as the
	 * process.
	 */
	private static FinderFilter instance;
	private FilterListener listener;
	/**
	 * Path whose groups the drawer last received; set only when a LoadTask delivers, and compared
	 * in showPath to decide whether to rebuild.
	 */
	private String currentPath;
	private FinderPopup drawer;
	private View drawerLayout;
	private Activity activity;

	/**
	 * Committed groups read by getGroups, updateMediaFilters and buildParams, keyed by group type.
	 */
	private Map<FinderGroupData.GroupType, FinderGroupData> groups;
	/**
	 * Groups the drawer is editing; this may be the same map object as groups when the path has
	 * not changed.
	 */
	private Map<FinderGroupData.GroupType, FinderGroupData> pendingGroups;

	public static FinderFilter getInstance() {
		if (instance == null)
			instance = new FinderFilter();
		return instance;
	}
	private FinderFilter() {
		
	}

	public void show(Activity act) {
		showPath(act, currentPath);
	}
	public void showPath(Activity act, String path){
		// A new drawer is made when none exists or its activity is finishing, so the drawer is
		// bound to the current activity's drawer_layout. The empty list leaves the popup with no
		// groups until the task delivers.
		if (drawer == null || drawerLayout == null || activity == null || activity.isFinishing()) {
			activity = act;
			drawerLayout = act.findViewById(R.id.drawer_layout);
			drawer = new FinderPopup(act);
			drawer.setData(Collections.<FinderGroupData>emptyList());
		}
		// A null currentPath counts as a change, so the first show forces a full rebuild and is
		// not animated. Reopening on the same path is animated and reuses the groups.
		boolean changed = currentPath == null || !currentPath.equals(path);
		drawer.setAnimated(!changed);
		drawer.show(drawerLayout);
		new LoadTask(path, changed).start();
	}

	public boolean isShowing(){
		return drawer != null && drawer.isShowing();
	}

	public void hide() {
		if (drawer != null) {
			drawer.dismiss();
		}
	}

	public void refresh() {
		if (drawer != null) {
			new LoadTask(currentPath, true).start();
		}
	}

	/**
	 * Must follow a delivered LoadTask, since pendingGroups is null until loadGroups sets it.
	 * Copying selected into checked lets a later reload of the same path restore these choices.
	 */
	public void commit() {
		groups = pendingGroups;
		for (FinderGroupData g: groups.values()) {
			for (FinderItemData item: g.getItems()) {
				item.setChecked(item.isSelected());
			}
		}

		if (listener != null)
			listener.onChanged();
	}

	/**
	 * The committed groups; null before the filter was first shown.
	 */
	public Collection<FinderGroupData> getGroups() {
		return groups == null ? null : groups.values();
	}

	public void setListener(FilterListener listener) {
		this.listener = listener;
	}

    /**
     * Enables the APK and book type items only on SD card, library or their own category paths,
     * and disables both while "only media files" is selected. Example: on an APK path that is not
     * an SD card, library or book path, apk is true and book is false, so only the APK item can be
     * enabled.
     */
    public void updateMediaFilters() {
        FinderGroupData dataAdditional = groups.get(FinderGroupData.GroupType.Additional);
        FinderGroupData dataType = groups.get(FinderGroupData.GroupType.Type);
        if (dataType != null && dataAdditional != null) {
        	boolean showOnly = PathUtils.isSdcardPath(currentPath) || PathUtils.isLibraryPath(currentPath);
			boolean apk = showOnly || PathUtils.isApkPath(currentPath);
			boolean book = showOnly || PathUtils.isBookPath(currentPath);

			FinderItemData item = dataAdditional.getItem(R.string.finder_display_only_media_files);
			FinderItemData item2;
			item2 = dataType.getItem(R.string.category_apk);
			if (item2 != null)
				item2.setEnabled(apk && !item.isSelected());
			item2 = dataType.getItem(R.string.category_book);
			if (item2 != null)
				item2.setEnabled(book && !item.isSelected());
        }
    }

    /**
     * Builds a fresh filter from the committed selections; before the first load it returns a
     * FilterParams with no lists and no range filters set.
     */
    public FilterParams buildParams() {
        FilterParams filters = new FilterParams();
        Collection<FinderGroupData> groups = getGroups();
        if (groups != null) {
            List<String> typeNames = new ArrayList<String>();
            List<FinderItemData.AdditionalType> additionalTypes = new ArrayList<FinderItemData.AdditionalType>();
            List<String> appNames = new ArrayList<String>();
            for (FinderGroupData group : groups) {
                List<FinderItemData> items = group.getSelectedItems();
                if (items == null || items.size() < 1) 
                	continue;
                switch (group.groupType) {
                    case Additional:
                        for (FinderItemData item: items) {
                            additionalTypes.add(item.getAdditionalType());
                        }
                        break;
                    case Size:
                        // Only the first selected size item counts; its size and modified time are
                        // passed as the lower and upper bounds. Example: "1-10M" gives
                        // setSize(1048576, 10485760).
                        filters.setSize(items.get(0).getSize(), items.get(0).getModifiedTime());
                        break;
                    case Time:
                    	// Likewise, only the first selected time item is used, with its created
                    	// and accessed times as the bounds.
                    	filters.setTime(items.get(0).getCreatedTime(), items.get(0).getAccessedTime());
                        break;
                    case Type:
                        for (FinderItemData item: items) {
                            typeNames.add(item.getPath());
                        }
                        break;
                    case AppCreated:
                        for (FinderItemData item: items) {
                        	appNames.add(item.getMimeType());
                        }
                        break;
                }
            }
            // With no type selected, every Type item's path is used, so an empty choice means all
            // categories rather than none.
            if (typeNames.size() < 1) {
            	for(FinderItemData item: this.groups.get(FinderGroupData.GroupType.Type).getItems()) {
            		typeNames.add(item.getPath());
            	}
            }
            filters.setTypeNames(typeNames);
            filters.setAppNames(appNames);
            filters.setAdditionalTypes(additionalTypes);
        }
        return filters;
    }
    
    public static class FilterParams extends CompositeFilter {
		/**
		 * The default comes from app settings when the object is built; setAdditionalTypes can
		 * switch it on, and nothing in this class switches it off.
		 */
		private boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
		private List<String> typeNames;
		private List<FinderItemData.AdditionalType> additionalTypes;
		private List<String> appNames;
		
		public FilterParams() {
			this(null);
		}
		public FilterParams(FileSystemEntryFilter filter) {
			super(filter);
		}
		
		/**
		 * A negative bound means open-ended, and the range filter is added only when at least one
		 * bound is set. Example: ">100M" passes (104857600, -1), which adds a filter with no upper
		 * limit.
		 */
		public void setSize(long min, long max) {
			if (min >= 0 || max >= 0) {
				this.addFilter(new SearchFilters.SizeRange(min, max));
			}
		}
		
		public void setTime(long min, long max) {
			if (min >= 0 || max >= 0) {
				this.addFilter(new SearchFilters.DateRange(min, max));
			}
		}
		public void setTypeNames(List<String> typeNames) {
			this.typeNames = typeNames;
		}
		public List<String> getTypeNames() {
			return typeNames;
		}
		/**
		 * A hidden-file selection sets showHidden instead of adding a filter, while system-file
		 * and media-file selections each add one filter to the composite. Calling this twice adds
		 * those filters again.
		 */
		public void setAdditionalTypes(List<FinderItemData.AdditionalType> additionalTypes) {
			this.additionalTypes = additionalTypes;
			if (additionalTypes == null)
				return;
			for (FinderItemData.AdditionalType walk: additionalTypes) {
				if (walk == FinderItemData.AdditionalType.Hidden_file)
					setShowHidden(true);
				else if (walk == FinderItemData.AdditionalType.System_file) {
					this.addFilter(new AndroidDataExcludeFilter());
				} else if (walk == FinderItemData.AdditionalType.Media_file) {
					this.addFilter(new MediaFileFilter());
				}
			}
		}
		public void setAppNames(List<String> appNames) {
			this.appNames = appNames;
		}
		
		public boolean isShowHidden() {
			return showHidden;
		}
		public void setShowHidden(boolean showHidden) {
			this.showHidden = showHidden;
		}
    }
    
	public interface FilterListener {
		public void onChanged();
	}
	
	/**
	 * doInBackground returns null and onPostExecute ignores its argument; the task only defers
	 * loadGroups to a later UI-thread callback.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<FinderGroupData>> {
		private String path;
		/**
		 * When true, loadGroups builds a fresh map instead of reusing the committed groups.
		 */
		private boolean force = false;
		public LoadTask(String path, boolean force) {
			this.path = path;
			this.force = force;
		}
		
		@Override
		protected List<FinderGroupData> doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(List<FinderGroupData> result) {
			deliverResult(loadGroups());
		}
		
	    protected List<FinderGroupData> loadGroups(Void... params) {
			// Rebuild when forced or not yet loaded; otherwise reuse the committed groups
			if (groups == null || force) {
				pendingGroups = new LinkedHashMap<FinderGroupData.GroupType, FinderGroupData>();
				populate(pendingGroups, path);
				// On the first load the new map is committed at once, so getGroups and buildParams
				// see groups from then on.
				if (groups == null)
					groups = pendingGroups;
			} else {
				// When currentPath and path are different objects, the committed map is
				// repopulated in place. getOrCreateGroup keeps the existing groups, and the
				// path-based enabled and selected flags are recomputed for the new path.
				if (currentPath != path) {
					pendingGroups = groups;
					populate(pendingGroups, path);
				} else {
					pendingGroups = groups;
					// Same path: selections left uncommitted are dropped by restoring each item's
					// selected flag from its committed checked flag.
					applyValues(pendingGroups);
				}
			}
			// A separate list object is handed to the drawer, so the drawer does not hold the
			// map's own values view.
			List<FinderGroupData> data = new CopyOnWriteArrayList<FinderGroupData>();
			for (FinderGroupData group: pendingGroups.values()) {
				data.add(group);
			}
			return data;
		}
	    
	    protected void deliverResult(List<FinderGroupData> data) {
	        // A result that arrives after the drawer was dismissed is dropped, and currentPath
	        // keeps its old value. The next showPath therefore compares against the last path the
	        // drawer actually received.
	        if (drawer == null || !drawer.isShowing()) {
	            return;
	        }
	        currentPath = path;
	        drawer.setData(data);
	    }
	    
		@SuppressLint("InlinedApi")
		protected void start() {
	        // Start the loader task
	        if (Build.VERSION.SDK_INT >= 11) {
	        	// On API 11 and above the thread pool is used; each load builds its groups on the UI
	        	// thread when it delivers, and the last one to deliver sets currentPath.
	        	super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        } else {
	        	super.execute();
	        }
	    }
		
		private void applyValues(Map<GroupType, FinderGroupData> groups) {
			for (FinderGroupData group: groups.values()) {
				for (FinderItemData item: group.getItems()) {
					item.setSelected(item.isChecked());
				}
			}
		}
		
		private void populate(Map<GroupType, FinderGroupData> groups, String path) {
			// On a new map the groups are inserted as Additional, Size, Time, Type, and the
			// LinkedHashMap keeps that order for the drawer list.
			addAdditionalGroup(groups, path);
			addSizeGroup(groups, path);
			addTimeGroup(groups, path);
			addTypeGroup(groups, path);
		}

		private FinderGroupData getOrCreateGroup(
				Map<GroupType, FinderGroupData> groups, GroupType groupType) {
			FinderGroupData group;
			// Reusing an existing group lets repopulation keep that group's items and their flags.
			if (groups.containsKey(groupType)) {
				group = groups.get(groupType);
			} else {
				group = FinderGroupData.createGroup(groupType);
				groups.put(groupType, group);
			}
			return group;
		}
		
		private void addAdditionalGroup(Map<GroupType, FinderGroupData> groups, String path) {
			FinderGroupData group = getOrCreateGroup(groups, GroupType.Additional);
			group.order = 1;
			group.getOrCreateItem(R.string.finder_exclude_system_files).setAdditionalType(AdditionalType.System_file);
			// The hidden-files item is disabled on APK paths, and the media-only item on APK or
			// book paths.
			group.getOrCreateItem(R.string.finder_show_hidden_files).setAdditionalType(AdditionalType.Hidden_file).setEnabled(
					!PathUtils.isApkPath(path));
			group.getOrCreateItem(R.string.finder_display_only_media_files).setAdditionalType(AdditionalType.Media_file).setEnabled(
					!PathUtils.isApkPath(path) && !PathUtils.isBookPath(path));
		}

		private void addSizeGroup(Map<GroupType, FinderGroupData> groups, String path) {
			FinderGroupData group = getOrCreateGroup(groups, GroupType.Size);
			group.order = 3;
		    
			// Size bounds are in bytes: 1 << 20 is 1048576 (1 MiB), so the items cover under 1
			// MiB, 1 to 10 MiB, 10 to 100 MiB and above 100 MiB. A bound of -1 leaves that end
			// open.
			group.getOrCreateItem("<1M").setSize(-1).setModifiedTime(1 << 20);
			group.getOrCreateItem("1-10M").setSize(1 << 20).setModifiedTime(10 << 20);
			group.getOrCreateItem("10-100M").setSize(10 << 20).setModifiedTime(100 << 20);
			group.getOrCreateItem(">100M").setSize(100 << 20).setModifiedTime(-1);
		}

		private void addTimeGroup(Map<GroupType, FinderGroupData> groups, String path) {
			// Read once so every item in the group uses the same reference instant; each item's
			// lower bound is now minus some days, with no upper bound (-1).
			long now = System.currentTimeMillis();
			FinderGroupData group = getOrCreateGroup(groups, GroupType.Time);
			group.order = 3;
			group.getOrCreateItem(R.string.finder_last_day).setCreatedTime(now - 86400000L).setAccessedTime(-1);
			group.getOrCreateItem(R.string.finder_three_day).setCreatedTime(now - 86400000L * 3).setAccessedTime(-1);
			group.getOrCreateItem(R.string.finder_week).setCreatedTime(now - 86400000L * 7).setAccessedTime(-1);
			group.getOrCreateItem(R.string.finder_month).setCreatedTime(now - 86400000L * 30).setAccessedTime(-1);
			// 86400000L is one day in milliseconds; long arithmetic keeps 180 days (15552000000
			// ms) from overflowing int.
			group.getOrCreateItem(R.string.finder_half_year).setCreatedTime(now - 86400000L * 30 * 6).setAccessedTime(-1);
		}

		private void addTypeGroup(Map<GroupType, FinderGroupData> groups, String path) {
			// Categories can be changed only on SD card or library paths; elsewhere the items are
			// shown but disabled.
			boolean enableAllCategory = PathUtils.isSdcardPath(path) || PathUtils.isLibraryPath(path);
			FinderGroupData group = getOrCreateGroup(groups, GroupType.Type);
			group.order = 3;
			// Categories
			FinderItemData item = group.getOrCreateItem(R.string.category_book).setPath("book://").setEnabled(enableAllCategory);
			// An item keeps its earlier selection only where categories are enabled, and is forced
			// on when the path is that category. Example: on a music path that is neither an SD
			// card nor a library path, music is selected and the other three are cleared. Setting
			// checked as well makes this default count without a commit.
			item.setSelected(enableAllCategory && item.isSelected() || PathUtils.isBookPath(path));
			item.setChecked(item.isSelected());
			item = group.getOrCreateItem(R.string.category_music).setPath("music://").setEnabled(enableAllCategory);
			item.setSelected(enableAllCategory && item.isSelected() || PathUtils.isMusicPath(path));
			item.setChecked(item.isSelected());
			item = group.getOrCreateItem(R.string.category_movie).setPath("video://").setEnabled(enableAllCategory);
			item.setSelected(enableAllCategory && item.isSelected() || PathUtils.isVideoPath(path));
			item.setChecked(item.isSelected());
			item = group.getOrCreateItem(R.string.category_picture).setPath("pic://").setEnabled(enableAllCategory);
			item.setSelected(enableAllCategory && item.isSelected() || PathUtils.isPicturePath(path) || PathUtils.isGalleryPath(path));
			item.setChecked(item.isSelected());
		}
	}

    /**
     * Clears the path and groups but keeps the drawer, so the next showPath treats the path as
     * changed and builds new groups.
     */
    public void reset() {
		currentPath = null;
		groups = null;
		pendingGroups = null;
    }	
}
