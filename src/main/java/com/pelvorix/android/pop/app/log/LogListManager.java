/*
 * Fills a RecyclerView with groups of recent file activity. It either installs its own
 * LogDataSource or feeds the log rows of an existing HomeFeedAdapter. refresh and loadMore do
 * their work on a new thread synchronized on the class, filling logItems and allFiles. They then
 * send message 1 or 2 to the handler, which pushes the items to the adapter and redraws. Groups
 * come from FileIndexManager pages when indexing is on, otherwise from LogScanner. Cloud entries,
 * bucketed by age, are merged in. The loading, loadingMore and selectionMode flags stop
 * overlapping loads, and selection callbacks drive FileExplorerActivity's selection mode.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import com.pelvorix.android.biz.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.CloudAccountLoader;
import app.analysis.FileIndexManager;
import app.analysis.HomeFeedAdapter;
import app.analysis.LogDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogListManager {
	/**
	 * onRefreshing fires before a full reload starts. onLoaded receives the total group count and
	 * the number of files newer than the last saved log time.
	 */
	public interface LogListListener {
		void onRefreshing(boolean showDetail);

		void onLoaded(int size, int newSize);
	}

	/**
	 * Set by refresh and cleared only in handler case 1. While it is true, further refreshes and
	 * scroll-triggered page loads are ignored.
	 */
	private boolean loading;
	private int newLogCount;
	/**
	 * Modification time of the newest child from the last load, persisted as "last_log_time". It
	 * is -1 when nothing has been saved.
	 */
	private long lastLogTime;
	private RecyclerView recyclerView;
	private Context context;
	private LogListListener listener;
	private LogDataSource adapter;
	private List<LogItem> logItems;
	private List<FileSystemEntry> allFiles;
	/**
	 * Time titles already used as a section header. A later group with the same title continues
	 * that section instead of starting a new one.
	 */
	private List<String> shownTitles;
	private List<FileSystemEntry> selectedFiles;
	private boolean showDetails;
	private boolean selectionMode;
	private boolean loadingMore;
	private boolean noMoreData;
	/**
	 * fromTime is the moment of the last reload. toTime starts equal to it and then moves back to
	 * the oldest loaded group's time after each page, so the next page continues from there.
	 */
	private long fromTime;
	private long toTime;
	private int pageSize;
	private int pageIndex;
	private boolean isHomeLayout;
	private FileIndexManager.ChangeListener changeListener = null;
	private LogScanner.Listener legacyListener = null;
	private String filterText;
	private boolean filterEnabled = false;
	private int filterType = 0;
	/**
	 * extraParams and filters are passed unchanged to FileIndexManager.queryLogGroups on each
	 * indexed load.
	 */
	private HashMap extraParams;
	private ArrayList filters;

	/**
	 * init attaches the adapter and registers an index or scanner listener, so release must be
	 * called to unregister them.
	 */
	public LogListManager(Context context, RecyclerView recyclerView) {
		this.context = context;
		this.recyclerView = recyclerView;
		extraParams = new HashMap();
		filters = new ArrayList<>();
		init();
	}

	public void setApkFilter(ArrayList<String> filters) {
		this.filters = filters;
	}

	public void setFilterType(int type) {
		filterType = type;
	}

	public void setFileTypeFilter(HashMap<Integer, Integer> extraParams) {
		this.extraParams = extraParams;
	}

	/**
	 * reload=true rebuilds everything from a fresh time window. reload=false only drops entries
	 * whose files have vanished. Both are skipped during selection so checked entries are not
	 * lost.
	 */
	public void refresh(boolean reload) {
		if (loading) {
			return;
		}
		if (selectionMode) {
			return;
		}
		loading = true;
		loadingMore = false;
		if (listener != null && reload) {
			listener.onRefreshing(showDetails);
		}
		new Thread() {
			@Override
			public void run() {
				synchronized (LogListManager.class) {
					if (reload) {
						reloadAll();
					} else {
						pruneMissingFiles();
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	public void setFilter(String filter, boolean enable) {
		filterText = filter;
		filterEnabled = enable;
	}

	/**
	 * The flag is only forwarded to onRefreshing.
	 */
	public void setForceReload(boolean force) {
		this.showDetails = force;
	}

	public void release() {
		adapter.destroy();
		FileIndexManager.getInstance().removeChangeListener(changeListener);
		LogScanner.removeListener(legacyListener);
	}

	public List<FileSystemEntry> getFiles() {
		return allFiles;
	}

	public void clearSelection() {
		selectionMode = false;
		// Every selected entry is assumed to be a LogFileEntry, as selectionListener only ever
		// adds those.
		for (FileSystemEntry selectedFile : selectedFiles) {
			LogFileEntry subItem = (LogFileEntry) selectedFile;
			subItem.selected = false;
		}
		selectedFiles.clear();
		notifyDataChanged();
	}

	public void setListener(LogListListener listener) {
		this.listener = listener;
	}

	public List<FileSystemEntry> getSelectedFiles() {
		return selectedFiles;
	}

	private void init() {
		pageSize = 200;
		adapter = new LogDataSource(context);
		logItems = new CopyOnWriteArrayList<LogItem>();
		allFiles = new ArrayList<FileSystemEntry>();
		selectedFiles = new ArrayList<FileSystemEntry>();
		shownTitles = new ArrayList<String>();
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
		recyclerView.setNestedScrollingEnabled(false);
		// When the view already carries a HomeFeedAdapter, LogDataSource supplies the rows after
		// the feed. In simple mode it is not linked in as the content adapter.
		if (recyclerView.getAdapter() instanceof HomeFeedAdapter) {
			isHomeLayout = true;
			adapter.attachRecyclerView(recyclerView);
			if (!StringUtils.isSimpleMode()) {
				HomeFeedAdapter homeFeedAdapter = (HomeFeedAdapter) recyclerView.getAdapter();
				homeFeedAdapter.setContentAdapter(adapter);
				adapter.setHomeFeedAdapter(homeFeedAdapter);
			}
		} else {
			isHomeLayout = false;
			recyclerView.setAdapter(adapter);
		}
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (FexApplication.indexEnabled) {
					if (dy > 0) {
						if (logItems.size() > 0) {
							//向下滚动
							int visibleItemIndex = ((LinearLayoutManager) LogListManager.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
							int count = LogListManager.this.recyclerView.getAdapter().getItemCount();
							if (LogListManager.this.recyclerView.getAdapter() instanceof HomeFeedAdapter) {
								// Feed rows are subtracted so count covers only log rows. For
								// example, with 210 rows and feedSize 10, count is 200, so any
								// last visible position of 198 or more triggers loadMore.
								count = count - HomeFeedAdapter.feedSize;
							}
							if (!loadingMore && !loading) {
								if (!noMoreData && visibleItemIndex >= count - 2) {
									loadMore();
								}
								return;
							} else {
								return;
							}
						}
						return;
					}
					return;
				}
			}
		});
		if (FexApplication.indexEnabled) {
			changeListener = new FileIndexManager.ChangeListener() {
				@Override
				public void onIndexChanged() {
					// Index changes are posted through the handler, so the reload starts on the
					// handler's thread rather than the caller's.
					handler.post(new Runnable() {
						@Override
						public void run() {
							refresh(true);
						}
					});
				}
			};
			FileIndexManager.getInstance().addChangeListener(changeListener);
		} else {
			legacyListener = new LogScanner.Listener() {
			};
			LogScanner.addListener(legacyListener);
		}
	}

	public void setCardChangeListener(CmsCardChangeListener listener) {
		adapter.setCardChangeListener(listener);
	}

	public RecyclerView.Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Created with no looper argument, so it runs on the thread that constructed this object. Case
	 * 1 finishes refresh and case 2 finishes loadMore. Each checks its flag, so a message arriving
	 * after the flag was cleared does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					if (loading) {
						loading = false;
						if (listener != null) {
							listener.onLoaded(logItems.size(), newLogCount);
						}
						adapter.setItems(logItems);
						// A non-empty list gets the stored text filter. An empty list clears the
						// filter and shows the empty view.
						if (logItems.size() > 0) {
							adapter.setFilter(filterText, filterEnabled);
						} else {
							adapter.resetFilter();
							adapter.showEmptyView();
						}
						notifyDataChanged();
					}
					break;
				}
				case 2: {
					if (loadingMore) {
						loadingMore = false;
						adapter.setItems(logItems);
						notifyDataChanged();
					}
					break;
				}
				default:
					break;
			}
		}
	};

	private void loadMore() {
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		if (adapter != null) {
			adapter.setLoadMoreVisible(true);
		}
		new Thread() {
			@Override
			public void run() {
				synchronized (LogListManager.class) {
					// pageSize is reset to 200 because reloadAll may have set it to the previous
					// item count.
					pageIndex++;
					pageSize = 200;
					loadItems();
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void reloadAll() {
		resetTimeWindow();
		pageIndex = 0;
		// Computed before the clear, so a reload asks for as many groups as were shown. For
		// example, 350 shown groups make the first page request 350, or 200 when the list was
		// empty.
		pageSize = logItems.size() > 0 ? logItems.size() : 200;
		logItems.clear();
		allFiles.clear();
		shownTitles.clear();
		noMoreData = false;

		loadItems();
	}

	private void pruneMissingFiles() {
		for (LogItem logItem : logItems) {
			for (FileSystemEntry fileEntry : logItem.children) {
				if (fileEntry instanceof LogFileEntry) {
					LogFileEntry subItem = (LogFileEntry) fileEntry;
					File file = new File(subItem.getPath());
					if (!file.exists()) {
						logItem.children.remove(subItem);
					}
				}
			}
			if (logItem.children != null && logItem.children.size() > 0) {
				continue;
			}
			// A group with no remaining children is removed. Its header and section-end flags pass
			// to its neighbours first.
			int pos = logItems.indexOf(logItem);

			// selected marks the group that starts a time section. If that group goes, the next
			// one becomes the header, and when it was first in the list the next one also takes
			// the top-row flags.
			if (logItem.selected) {
				if (pos < logItems.size() - 1) {
					LogItem nextItem = logItems.get(pos + 1);
					if (!nextItem.selected) {
						nextItem.selected = true;
					}
					if (pos == 0) {
						nextItem.visible = true;
						nextItem.hidden = isHomeLayout;
					}
				}
			} else if (pos != 0 && pos < logItems.size() - 1 && logItems.get(pos + 1).selected) {
				logItems.get(pos - 1).checked = true;
			}

			// logItems is a CopyOnWriteArrayList, so this removal does not disturb the outer loop,
			// which walks a snapshot.
			logItems.remove(logItem);
		}
	}

	private void loadItems() {
		newLogCount = 0;
		if (isHomeLayout) {
			// On the home layout, turning off "show_home_log" yields an empty list.
			if (!AppSettings.getInstance().getBoolean("show_home_log", true)) {
				logItems.clear();
				return;
			}
		}

		List<Pair<Long, List<LogItem>>> pairs = null;
		if(FexApplication.indexEnabled) {
            // On the first page, filter types 1 and 2 restart with a 200-item page.
            if((filterType == 1 || filterType == 2) && pageIndex == 0) {
                pageIndex = 0;
                newLogCount = 0;
                logItems.clear();
                pageSize = logItems.size() > 0 ? logItems.size() : 200;
            }
            pairs = FileIndexManager.getInstance().queryLogGroups(this.extraParams, this.fromTime, this.toTime, this.pageSize, this.labelResolver, this.filters);

        } else {
            // The scanner path uses only toTime, not the page size or filters.
            pairs = LogScanner.loadLogGroups(toTime, labelResolver);
        }

		List<Pair<Long, List<LogItem>>> cloudPairs = null;
		if (pairs != null && pairs.size() > 0) {
			Pair<Long, List<LogItem>> minPair = pairs.get(pairs.size() - 1);
			List<LogItem> minItems = minPair.second;
			// The last item of the last pair is taken as the oldest loaded time. Cloud groups are
			// limited to the span between it and toTime.
			long min = minItems.get(minItems.size() - 1).lastModified;
			cloudPairs = getCloudGroups(toTime, min);
		}

		if (cloudPairs != null && cloudPairs.size() > 0) {
			Pair<Long, List<LogItem>>[] pairArray = new Pair[pairs.size()];
			pairs.toArray(pairArray);
			for (Pair<Long, List<LogItem>> pair : cloudPairs) {
				// Binary search requires pairs to already be in timeGroupComparator order. A
				// matching bucket absorbs the cloud items and is re-sorted newest first. An
				// unmatched one is appended and placed by the sort below.
				int index = Arrays.binarySearch(pairArray, pair, timeGroupComparator);
				if (index < 0) {
					pairs.add(pair);
				} else {
					pairs.get(index).second.addAll(pair.second);
					Collections.sort(pairs.get(index).second, groupComparator);
				}
			}
		}

		int count = 0;
		if (pairs != null) {
			Collections.sort(pairs, timeGroupComparator);
			for (Pair<Long, List<LogItem>> pair : pairs) {
				count += pair.second.size();
				String timeTitle = "";
				// pair.first is the bucket's age in ms. For example, 120,000 gives "2 minutes",
				// 7,200,000 gives "2 hours", and anything under 60,000 gives the moment string.
				if (pair.first < 60 * 60 * 1000) { //1 hour
					int min = (int) Math.floor(pair.first * 1.0f / (60 * 1000));
					if (min >= 1) {
						timeTitle = context.getResources().getQuantityString(R.plurals.log_time_title_minute, min, min);
					} else {
						timeTitle = context.getResources().getString(R.string.log_time_title_monment);
					}
				} else if (pair.first < 24 * 60 * 60 * 1000) { //24 hour
					int hour = (int) Math.floor(pair.first * 1.0f / (60 * 60 * 1000));
					timeTitle = context.getResources().getQuantityString(R.plurals.log_time_title_hour, hour, hour);
				} else {
					int day = (int) Math.floor(pair.first * 1.0f / (24 * 60 * 60 * 1000));
					timeTitle = context.getResources().getQuantityString(R.plurals.log_time_title_day, day, day);
				}

				LogItem item = null;
				for (int i = 0; i < pair.second.size(); ++i) {
					item = pair.second.get(i);

					if (i == 0) {
						// When the title was already shown, the section continues, so the previous
						// last group no longer ends it. Otherwise this group becomes the section
						// header.
						if (shownTitles.contains(timeTitle)) {
							if (logItems.size() > 0) {
								logItems.get(logItems.size() - 1).checked = false;
							}
						} else {
							item.selected = true;
							shownTitles.add(timeTitle);
						}
					}

					item.label = timeTitle;
					item.childListener = selectionListener;
					item.groupListener = expandListener;
					item.locked = false;
					// Outside the home layout, a group whose first child is newer than lastLogTime
					// is locked as new. Its new files are counted: all of childCount when no time
					// was saved, otherwise only the newer children.
					if (!isHomeLayout) {
						if (item.children != null && item.children.size() > 0) {
							long maxTime = item.children.get(0).getLastModified();
							if (maxTime > lastLogTime) {
								item.locked = true;
								if (lastLogTime == -1) {
									newLogCount += item.childCount;
								} else {
									for (FileSystemEntry file : item.children) {
										if (file.getLastModified() > lastLogTime) {
											++newLogCount;
										}
									}
								}
							}
						}
					}
					allFiles.addAll(item.children);
				}
				// The last group of each pair ends its section.
				if (item != null) {
					item.checked = true;
				}
				logItems.addAll(pair.second);
			}
		}

		// An empty page ends paging and hides the load-more row.
		if (count == 0) {
			noMoreData = true;
            if (adapter != null) {
                adapter.setLoadMoreVisible(false);
            }
		}

		if (logItems.size() > 0) {
			logItems.get(0).visible = true;
			logItems.get(0).hidden = isHomeLayout;
			// The next page will query from the oldest group loaded so far. lastLogTime becomes
			// the first group's first child time and is persisted.
			toTime = logItems.get(logItems.size() - 1).lastModified;
			if (!isHomeLayout) {
				if (logItems.get(0).children != null && logItems.get(0).children.size() > 0) {
					lastLogTime = logItems.get(0).children.get(0).getLastModified();
				}
				FeatureSettings.getInstance().putLong("last_log_time", lastLogTime);
			}
		}
	}

	private long resetTimeWindow() {
		fromTime = new Date().getTime();
		toTime = fromTime;
		// Returns -1 when no time was ever stored, which makes every group count as new.
		lastLogTime = FeatureSettings.getInstance().getLong("last_log_time", -1l);
		return fromTime;
	}

	/**
	 * The context must be a FileExplorerActivity. The first selected entry enters selection mode
	 * once, and the observer always receives a copy of the selection.
	 */
	LogItem.ChildCheckListener selectionListener = new LogItem.ChildCheckListener() {
		@Override
		public void onChildChecked(LogFileEntry entry, boolean checked) {
			if (checked) {
				selectedFiles.add(entry);
			} else {
				selectedFiles.remove(entry);
			}
			if (selectedFiles.size() > 0) {
				if (!selectionMode) {
					selectionMode = true;
					((FileExplorerActivity) context).enterSelectionMode();
				}
			} else {
				selectionMode = false;
			}
			((FileExplorerActivity) context).selectionObserver.onChanged(new ArrayList<FileSystemEntry>(selectedFiles));
		}
	};

	LogItem.GroupCheckListener expandListener = new LogItem.GroupCheckListener() {
		@Override
		public void onGroupChecked(LogItem item, boolean checked) {
			// Checking a group clears its new-items lock. Unchecking leaves it as is.
			if (checked) {
				item.locked = false;
				notifyDataChanged();
			}
		}
	};

	public void reset() {
		clearSelection();
		((FileExplorerActivity) context).exitSelectionMode();
	}

	/**
	 * Orders pairs by ascending bucket age, so newer buckets come first. It compares the sign of
	 * the long difference rather than returning it as an int.
	 */
	private Comparator<Pair<Long, List<LogItem>>> timeGroupComparator = new Comparator<Pair<Long, List<LogItem>>>() {
		@Override
		public int compare(Pair<Long, List<LogItem>> pair1, Pair<Long, List<LogItem>> pair2) {
			long diff = pair2.first - pair1.first;
			if (diff == 0) {
				return 0;
			} else if (diff < 0) {
				return 1;
			}
			return -1;
		}
	};

	/**
	 * Newest first, which keeps files of the same bucket adjacent in collectGroups.
	 */
	private Comparator<FileSystemEntry> fileTimeComparator = new Comparator<FileSystemEntry>() {
		@Override
		public int compare(FileSystemEntry entry1, FileSystemEntry entry2) {
			long diff = entry2.getLastModified() - entry1.getLastModified();
			if (diff == 0) {
				return 0;
			} else if (diff < 0) {
				return -1;
			}
			return 1;
		}
	};

	/**
	 * Newest lastModified first.
	 */
	private Comparator<LogItem> groupComparator = new Comparator<LogItem>() {
		@Override
		public int compare(LogItem item1, LogItem item2) {
			long time1 = item1.lastModified;
			long time2 = item2.lastModified;
			long diff = time2 - time1;
			if (diff == 0) {
				return 0;
			} else if (diff < 0) {
				return -1;
			}
			return 1;
		}
	};

	private void notifyDataChanged() {
		RecyclerView.Adapter adapter = null == recyclerView ? null : recyclerView.getAdapter();
		if (adapter != null) {
			// Notifications are skipped while scrolling or during layout, because RecyclerView
			// rejects changes then. The next load retries.
			if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
				if (!recyclerView.isComputingLayout()) {
					try {
						if (adapter instanceof HomeFeedAdapter) {
							if (logItems.size() > 0) {
								// Only the log rows after the feed are marked changed. An empty
								// list redraws everything.
								adapter.notifyItemRangeChanged(HomeFeedAdapter.feedSize, this.adapter.getItemCount());
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							this.adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						AppLog.e("text", e.toString());
					}
				}
			}
		}
	}

	private List<Pair<Long, List<LogItem>>> getCloudGroups(long maxTime, long minTime) {
		List<Pair<Long, List<LogItem>>> pairs = new ArrayList<Pair<Long, List<LogItem>>>();
		pairs.addAll(collectGroups(maxTime, minTime, 51));
		Collections.sort(pairs, timeGroupComparator);
		return pairs;
	}

	private List<Pair<Long, List<LogItem>>> collectGroups(long maxTime, long minTime, int type) {
		List<Pair<Long, List<LogItem>>> pairs = new ArrayList<Pair<Long, List<LogItem>>>();
		String protocol = "";
		switch (type) {
			case 51:
				protocol = "net://";
				break;
			case 52:
				protocol = "ftp://";
				break;
			default:
				protocol = "net://";
				break;
		}

		List<FileSystemEntry> files = CloudAccountLoader.loadEntries(context, protocol);
		Collections.sort(files, fileTimeComparator);
		long referenceTime = -1;
		for (FileSystemEntry file : files) {
			if (!(file instanceof LogFileEntry)) {
				continue;
			}
			long time = file.getLastModified(); //mtime
			if (time == 0 || time == -1) {
				continue;
			}
			if (time > maxTime || time < minTime) {
				continue;
			}

			// Gaps are kept as long values. Buckets are rounded up: under an
			// hour by minute, under a day by hour, otherwise by day. Example: a 90,500 ms gap
			// falls in the 120,000 ms bucket.
			long gap = maxTime - time;
			long intance = 24 * 60 * 60 * 1000L;
			// The under-an-hour test uses <=, so a gap of exactly 3,600,000 ms stays a 60-minute
			// bucket. Its title still reads 1 hour, because the title check uses <.
			if (gap <= 60 * 60 * 1000) { //1 hour
				intance = 60 * 1000L; //1 minute
			} else if (gap <= 24 * 60 * 60 * 1000) { //1 day
				intance = 60 * 60 * 1000L; //1 hour
			}

			long groupTime = ((gap % intance == 0) ? gap / intance : gap / intance + 1) * intance;

			// Because files are sorted newest first, equal buckets are always consecutive, so only
			// the last pair needs checking.
			if (referenceTime == groupTime && pairs.size() > 0) {
				Pair<Long, List<LogItem>> existsPair = pairs.get(pairs.size() - 1);
				LogItem item = existsPair.second.get(existsPair.second.size() - 1);
				item.children.add(file);
				item.childCount = item.children.size();
			} else {
				List<LogItem> items = new ArrayList<LogItem>();
				LogItem item = createLogItem(file, type);
				if (item != null) {
					items.add(item);
					Pair<Long, List<LogItem>> groupPair = new Pair<Long, List<LogItem>>(groupTime, items);
					pairs.add(groupPair);
					referenceTime = groupTime;
				}
			}
		}
		return pairs;
	}

	/**
	 * Returns null for anything that is not a LogFileEntry; an unknown type is treated as 51.
	 */
	protected LogItem createLogItem(FileSystemEntry file, int type) {
		if (!(file instanceof LogFileEntry)) {
			return null;
		}
		LogItem item = new LogItem();
		item.lastModified = file.getLastModified();
		item.children.add(file);
		item.childCount = item.children.size();
		switch (type) {
			case 51: {
				item.fileName = "net://";
				item.groupKey = context.getResources().getString(R.string.cloud_drive);
				item.type = 51;
				break;
			}
			case 52:
				item.fileName = "ftp://";
				item.groupKey = context.getResources().getString(R.string.log_txt_ftp);
				item.type = 52;
				break;
			default:
				item.fileName = "net://";
				item.groupKey = context.getResources().getString(R.string.cloud_drive);
				item.type = 51;
				break;
		}
		return item;
	}

	/**
	 * Known folder codes map to localized names. Any other code is treated as a package name and
	 * shown as that app's label, and the code itself is returned when the lookup fails.
	 */
	private FileIndexManager.LabelResolver labelResolver = new FileIndexManager.LabelResolver() {
		@Override
		public String resolveLabel(String code) {
			if ("DCIM".equals(code)) {
				return context.getResources().getString(R.string.log_txt_dcim);
			} else if ("Screenshots".equals(code)) {
				return context.getResources().getString(R.string.log_txt_screenhot);
			} else if ("Download".equals(code)) {
				return context.getResources().getString(R.string.log_txt_download);
			} else if ("Backups".equals(code)) {
				return context.getResources().getString(R.string.log_txt_backup);
			} else if ("SDCards".equals(code)) {
				return context.getResources().getString(R.string.log_txt_root);
			}
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(code, 0);
				return packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return code;
		}
	};
}
