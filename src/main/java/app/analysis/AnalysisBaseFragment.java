/*
 * Shows one category of analysis results for the current path as a list that the user can select
 * from, delete from or move from. App paths are the exception: they get a grid whose rows open an
 * app-info dialog, and nothing in them can be selected. loadItems fetches the result from
 * AnalysisCtrl and wraps each entry as an unselected AnalysisChild. showItems then hands those
 * rows to the adapter, and the adapter reports selection changes back through onSizeChanged and
 * onItemSelected, which refresh the toolbar and menu. Delete and move first gather the selection
 * on a pool thread, then return to the UI thread for confirmation or a folder chooser. A flush
 * listener is registered from onCreate to onDestroy, and when a flush finishes it reloads the
 * content and clears the selection.
 */
package app.analysis;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AppCacheHelper;
import com.pelvorix.android.pop.app.analysis.AnalysisResultDetailActivity;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.HistoryManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.widget.DirChooserDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.pelvorix.fs.util.FormatUtils;
import com.pelvorix.fs.impl.local.LocalAccessHelper;
import com.file.android.filemanaget.R;

import app.analysis.AnalysisBaseAdapter.SelectionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 
 * 分析基础结果界面，进入之前初始化disply提供显示基础
 * 
 * 
 */

public class AnalysisBaseFragment extends AnalysisData implements
		SelectionListener {

	/**
	 * Every RecyclerView scroll is forwarded to onListScrolled, so subclasses can react without
	 * registering their own listener.
	 */
	@Override
	protected void initScrollListener(View localView) {
		super.initScrollListener(localView);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				onListScrolled(dx, dy);
			}
		});
	}

	/**
	 * No-op hook that subclasses override to react to the scroll deltas forwarded by
	 * initScrollListener.
	 */
	protected void onListScrolled(int dx, int dy) {

	}
	
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Registered here and removed in onDestroy, so a destroyed fragment stops receiving
		// onDone, which would call onStackReset and selectNone.
		ProgressTracker.getInstance().addListener(this.storageListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ProgressTracker.getInstance().removeListener(this.storageListener);
	}

	@Override
	protected void onDelete() {
		performDelete(getActivity());
		// The event is logged right after the asynchronous delete is started, whether or not the
		// user later confirms; a reporting exception is printed and swallowed.
		try {
			EventReporter.getInstance().logMtj("Analysis_delete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onMoveClicked() {
		startMove();
	}

	@Override
	protected void initAdapter() {
		// App paths take a separate adapter with no selection listener; isSelectable also returns
		// false for exactly these paths.
		if (PathUtils.isAppPath(currentPath)) {
			initAppAdapter();
			return;
		}
		// Registering this fragment as the listener is what routes selection changes into
		// updateToolbar and selectItem.
		adapter = new AnalysisBaseAdapter(getActivity(), displayMode, category);
		recyclerView.setAdapter(adapter);
		adapter.setSelectionListener(this);
		adapter.notifyDataSetChanged();
		// Only "largefile" and "newcreate" show a notice; any other category leaves the notice bar
		// as it was. category must be non-null here.
		if(category.equals("largefile")){
			noticeBar.setShowing(true);
			showNotice(R.string.analysis_result_detail_big_file_notice_text);
		}else if(category.equals("newcreate")){
			noticeBar.setShowing(true);
			showNotice(R.string.analysis_result_detail_new_file_notice_text);
		}
	}

	/**
	 * The apps of an app analysis list: a row's settings icon shows the app's processes, memory
	 * and cache. Apps are not selected, deleted or moved.
	 */
	private void initAppAdapter() {
		AnalysisFileGridAdapter appAdapter = new AnalysisFileGridAdapter(getActivity(), displayMode, category);
		appAdapter.setItemClickListener(new AnalysisFileGridAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(AnalysisChild item) {
				showAppInfo((DecoratedFileItem) item.file);
			}
		});
		// The grid adapter is stored in the AnalysisBaseAdapter-typed field, so the shared code
		// that reads adapter also works on app lists.
		adapter = appAdapter;
		recyclerView.setAdapter(adapter);
		emptyView.setVisibility(View.GONE);
	}

	private void showAppInfo(final DecoratedFileItem app) {
		AppCacheHelper.loadCacheInfoAsync(getActivity(), app, new AppCacheHelper.CacheCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onResult(boolean isUninstalled, int processCount, long cacheSize, long memorySize) {
				// The callback can arrive after the fragment has left its activity; returning
				// early avoids building a dialog on a missing or finishing context.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				if (isUninstalled) {
					Toaster.showResource(getActivity(), R.string.analysis_app_uninstalled, Toast.LENGTH_SHORT);
					return;
				}
				BaseDialog dialog = new BaseDialog(getActivity());
				dialog.setTitle(app.getName());
				// The format arguments are the process count, then the formatted memory size, then
				// the formatted cache size, in that order.
				dialog.setMessage(getString(R.string.analysis_app_info, processCount,
						FormatUtils.formatSize(memorySize), FormatUtils.formatSize(cacheSize)));
				dialog.show();
			}
		}, false);
	}

	@Override
	public void onSizeChanged(long size) {
		// updateToolbar decides from the adapter's selected count; the size value is passed along
		// but not read.
		updateToolbar(size);
	}

	@Override
	public void onItemSelected(AnalysisChild item) {
		selectItem(item, false);
	}

	protected void updateToolbar(long size) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		boolean hasSelection = false;

		// With at least one selected row, the move and delete icons are tinted white and both
		// buttons become clickable; otherwise the plain drawables are used and the buttons ignore
		// clicks.
		if (adapter != null && adapter.getSelectedCount() != 0) {

			hasSelection = true;

			Drawable moveIcon = ThemeManager.getInstance().getTintedDrawable(
					R.drawable.toolbar_moveto, R.color.white);
			Drawable deleteIcon = ThemeManager.getInstance().getTintedDrawable(
					R.drawable.toolbar_delete, R.color.white);
			// setCompoundDrawables draws each drawable with the bounds it already has, so
			// intrinsic bounds must be set first or the icon would not appear.
			moveIcon.setBounds(0, 0, moveIcon.getIntrinsicWidth(),
					moveIcon.getIntrinsicHeight());
			deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(),
					deleteIcon.getIntrinsicHeight());

			deleteButton.setCompoundDrawables(null, deleteIcon, null, null);
			moveButton.setCompoundDrawables(null, moveIcon, null, null);

			deleteButton.setClickable(true);
			moveButton.setClickable(true);

		} else {
			Drawable moveIcon = getResources()
					.getDrawable(R.drawable.toolbar_moveto);
			moveIcon.setBounds(0, 0, moveIcon.getIntrinsicWidth(),
					moveIcon.getIntrinsicHeight());
			Drawable deleteIcon = getResources().getDrawable(
					R.drawable.toolbar_delete);
			deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(),
					deleteIcon.getIntrinsicHeight());

			deleteButton.setCompoundDrawables(null, deleteIcon, null, null);
			moveButton.setCompoundDrawables(null, moveIcon, null, null);

			deleteButton.setClickable(false);
			moveButton.setClickable(false);
		}

		updateEmptyView();
		// With rows present: select-all shows while not every row is selected, select-none shows
		// while any row is, and select-interval follows the adapter's contiguity check. For
		// example, 5 rows with 5 selected hides select-all; 5 rows with 0 selected shows only
		// select-all, plus select-interval if the adapter reports contiguity.
		if (isSelectable()) {
			if (adapter != null && adapter.getItemCount() != 0) {
				updateMenuState(
						adapter.getItemCount() != adapter.getSelectedCount(),
						hasSelection, adapter.isSelectionContiguous());
			} else {
				clearMenuState();
			}
		} else {
			clearMenuState();
		}
	}
	
	protected void updateEmptyView() {
		// emptyView is shown only when the list has rows, long click is enabled and the display
		// mode is not 3; every other case hides it and, on selectable lists, clears the menu.
		if (adapter != null && adapter.getItemCount() != 0
				&& adapter.isLongClickEnabled()) {
			int mode = displayMode;
			getDetailActivity();
			// display mode 3 never shows this view
			if (mode != 3) {
				emptyView.setVisibility(View.VISIBLE);
				listView.invalidate();
				return;
			}
		}
		emptyView.setVisibility(View.GONE);
		if (isSelectable()) {
			clearMenuState();
		}
		listView.invalidate();
	}
	

	protected void deleteSelected() {
		ThreadPools.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread, and the adapter's selection and total size are read from
				// there. The total is added to processedSize before the user has confirmed.
				final Collection<AnalysisChild> selected = adapter
						.getSelectedItems();
				long total = adapter.getTotalSize();
				final ArrayList<FileSystemEntry> files = new ArrayList<FileSystemEntry>();
				boolean hasLockedDir = false;
				String lockedDirPath = null;
				for (AnalysisChild item : selected) {
					files.add(item.file);
					// Only the first parent that needs write permission is kept; once one is
					// found, later items are not checked.
					if (!hasLockedDir) {
						String parentPath = item.file.getParentPath();
						if (PathUtils.needsWritePermission(parentPath)) {
							hasLockedDir = true;
							lockedDirPath = parentPath;
						}
					}
				}
				processedSize.addAndGet(total);
				// With no such parent, confirmation goes straight to the UI thread; otherwise
				// access to that one directory is requested first, and confirmDelete is handed
				// over as the runnable to execute afterwards.
				if (TextUtils.isEmpty(lockedDirPath)) {
					StringUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							confirmDelete(selected, files);
						}
					});
				} else {
					final String lockedDir = lockedDirPath;
					StringUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LocalAccessHelper.requestAccess("s3",
									getActivity(), lockedDir, new Runnable() {
										@Override
										public void run() {
											confirmDelete(selected, files);
										}
									});
						}
					});
				}
			}
		});
	}

	protected void confirmDelete(final Collection<AnalysisChild> selected,
			final List<FileSystemEntry> files) {
		// The first call receives only the DeleteCallback. The real delete, honouring the
		// recycle-bin setting, is issued in onConfirmed; after it the analysis manager is told
		// about the files and the rows leave the list. The host activity must be a
		// SceneActivityHost or the cast fails.
		CopyUtils.delete((SceneActivityHost) getActivity(),
				files, null, new CopyUtils.DeleteCallback() {
					@Override
					public void onConfirmed(List<FileSystemEntry> files) {
						CopyUtils.delete((SceneActivityHost) getActivity(), files, true,
								AppSettings.getInstance().isRecycleBinEnabled(), null, false, false, false);
						AnalysisManager.getInstance().deleteFiles(files,
								operationListener);
						removeItems(selected);
					}
				});
	}

	/**
	 * Gathers the selection like deleteSelected, with no permission check, and opens the folder
	 * chooser on the UI thread.
	 */
	protected void collectForMove() {
		ThreadPools.execute(new Runnable() {
			@Override
			public void run() {
				final Collection<AnalysisChild> selected = adapter
						.getSelectedItems();
				long total = adapter.getTotalSize();
				final ArrayList<FileSystemEntry> files = new ArrayList<FileSystemEntry>();
				for (AnalysisChild item : selected) {
					files.add(item.file);
				}
				processedSize.addAndGet(total);
				StringUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMoveDialog(files);
					}
				});
			}
		});
	}

	/**
	 * Kept as a field so okListener can read the path and entry currently shown in the chooser.
	 */
	private DirChooserDialog dialog;

	private void showMoveDialog(final ArrayList<FileSystemEntry> files) {
		// An empty selection only shows a toast; no chooser opens.
		if (files.size() == 0) {
			Toaster.showResource(getContext(), R.string.grid_item_not_selected,
					Toast.LENGTH_SHORT);
			return;
		}
		// The mode starts at -1 and becomes -2 when AppConfig.restrictedChooser is set; the same
		// value goes both to the constructor and to setMode.
		int state = -1;
		FileSystemEntryFilter fileFilter = new FileSystemEntryFilter() {
			@Override
			public boolean accept(FileSystemEntry fileEntry) {
				// Dot-prefixed entries pass only while showHidden is true. The field is read on
				// each call, so the update made below applies to this dialog.
				return !fileEntry.getName().startsWith(".") || showHidden;
			}
		};

		final String paths[] = {null, null};
		paths[0] = AppContext.getSdcardPath();
		if (AppConfig.restrictedChooser) {
			state = -2;
		}
		dialog = new DirChooserDialog(getActivity(), paths[0], fileFilter,
				state);
		dialog.setMultiSelect(false);
		dialog.setNegativeButton(getString(R.string.confirm_cancel), null);

		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				// Order matters: the chosen path is recorded in history, pendingFiles is replaced
				// with this selection, and only then does the paste run as a move.
				onOperationStart();
				HistoryManager.getInstance().addPath(dialog.getCurrentPath(), true);
				pendingFiles.clear();
				pendingFiles.addAll(files);
				pasteTo(dialog.getCurrentEntry(), true);
				dialog.dismiss();
			}
		};

		// When the cached flag no longer matches the setting, it is refreshed and the start path
		// is browsed again so the listing is rebuilt under the new filter.
		if (showHidden != AppSettings.getInstance().isShowHiddenFiles()) {
			showHidden = AppSettings.getInstance().isShowHiddenFiles();
			dialog.setFoldersOnly(true);
			dialog.browseTo(paths[0]);
		} else {
			dialog.setFoldersOnly(true);
		}
		dialog.setMode(state);
		dialog.setTitle(getActivity().getString(R.string.action_move_to));
		dialog.setPositiveButton(getString(R.string.confirm_ok), okListener);

		dialog.show();
	}

	/**
	 * Starts as true, so the first chooser re-browses whenever the hidden-files setting is off.
	 */
	boolean showHidden = true;
	/**
	 * The entries that pasteTo moves or copies; each OK click in the move chooser clears it and
	 * refills it.
	 */
	public final List<FileSystemEntry> pendingFiles = new ArrayList<FileSystemEntry>();

	public void pasteTo(FileSystemEntry path, boolean fromMove) {
		// The check applies to the target's parent path, not the target itself; a null target or a
		// special parent shows a toast and pastes nothing.
		if (path == null || !isNormalPath(path.getParentPath())) {
			Toaster.showResource(getContext(), R.string.paste_not_allow_msg,
					Toast.LENGTH_SHORT);
			return;
		}
		CopyUtils.paste(getActivity(), pendingFiles, path, false,
				fromMove);
	}

	public boolean isNormalPath(String path) {
		if (path == null || "apk://".equalsIgnoreCase(path)
				|| "book://".equalsIgnoreCase(path)
				|| "pic://".equalsIgnoreCase(path)
				|| "music://".equalsIgnoreCase(path)
				|| "video://".equalsIgnoreCase(path)
				|| "#home_page#".equals(path) || "remote://".equals(path)
				|| PathUtils.isSmbPath(path) || PathUtils.isRecycleBinPath(path)
				|| PathUtils.isFtpPath(path) || PathUtils.isNetDiskPath(path)
				|| PathUtils.isAppManagerPath(path) || PathUtils.isBluetoothPath(path)
				|| PathUtils.isSearchPath(path) || PathUtils.isDownloadPath(path)
				|| PathUtils.isLogPath(path) || PathUtils.isGalleryPath(path)
				|| PathUtils.isSftpPath(path)
				|| PathUtils.isCleanerPath(path) || PathUtils.isEncryptedPath(path)
				|| PathUtils.isHttpPath(path) || PathUtils.isWebdavPath(path)
				|| PathUtils.isDlnaPath(path) || PathUtils.isMediaServerPath(path)
				|| PathUtils.isFlashAirPath(path)
				|| PathUtils.isArchivePath(path) || PathUtils.isZipEntryPath(path)
				|| PathUtils.isAdbPath(path)
				|| PathUtils.isRemoteDevicePath(path) || PathUtils.isNewsPath(path)
				|| PathUtils.isContentUriPath(path)
				|| PathUtils.isUsbPath(path)) {
			return false;
		}
		return true;
	}

	@Override
	protected void onStackReset() {
		resetContent();
	}

	@Override
	protected void resetContent() {
		// reset and update
		super.resetContent();
	}

	@Override
	protected void loadItems() {
		// A missing result and a null collection both give an empty list; onFilesLoaded runs only
		// when a result exists, possibly with null.
		analysisResult = AnalysisCtrl.getResult(currentPath, category,
				sortOrder);
		if (analysisResult == null) {
			items = new ArrayList<AnalysisChild>();
			return;
		}
		List<FileSystemEntry> files = analysisResult.getCollection();
		List<AnalysisChild> datas = new ArrayList<AnalysisData.AnalysisChild>();
		if (files != null) {
			for (FileSystemEntry info : files) {
				AnalysisChild item = new AnalysisChild();
				item.selected = false;
				item.file = info;
				datas.add(item);
			}
		} else {
			datas = new ArrayList<AnalysisData.AnalysisChild>();
		}
		items = datas;
		onFilesLoaded(files);
	}

	@Override
	protected void showItems() {
		// Relies on initAdapter having already created the adapter. The flag passed to
		// setEmptyVisible is true exactly when rows remain.
		adapter.replaceItems(items);
		adapter.notifyDataSetChanged();
		updateToolbar(0);
		if (adapter.getItemCount() == 0) {
			setEmptyVisible(false);
		} else {
			setEmptyVisible(true);
		}
	}

	protected void performDelete(Context context) {
		deleteSelected();
	}

	protected void startMove() {
		collectForMove();
	}

	@Override
	protected AnalysisResultDetailActivity getDetailActivity() {
		// The cast fails with ClassCastException if the fragment is hosted by any other activity.
		AnalysisResultDetailActivity detailActivity = (AnalysisResultDetailActivity) getActivity();
		return detailActivity;
	}

	@Override
	public void selectAll() {
		// The three selection commands do nothing on app lists or before an adapter exists.
		if (isSelectable() && adapter != null) {
			adapter.selectAll();
		}
	}

	@Override
	public void selectNone() {
		if (isSelectable() && adapter != null) {
			adapter.deselectAll();
		}
	}

	@Override
	public void selectInterval() {
		if (isSelectable() && adapter != null) {
			adapter.selectRange();
		}
	}

	public void removeItems(Collection<AnalysisChild> selected) {
		// Rows are removed one at a time and each returned position is notified at once, so later
		// positions already reflect earlier removals; -1 means the row was not in the adapter and
		// is skipped.
		for (AnalysisChild item : selected) {
			int position = adapter.removeItem(item);
			if (position != -1) {
				adapter.notifyItemRemoved(position);
			}
		}
		adapter.clearSelection();
		updateEmptyView();
		if (adapter.getItemCount() == 0) {
			setEmptyVisible(false);
		} else {
			setEmptyVisible(true);
		}
		updateTitle();
	}

	public boolean isSelectable() {
		return !PathUtils.isAppPath(currentPath);
	}

	@Override
	public boolean onBackPressed() {

		// Back first clears an active selection and consumes the event; only with nothing selected
		// does it fall through to the default handling.
		if (adapter.getSelectedCount() > 0) {
			adapter.deselectAll();
		} else {
			return super.onBackPressed();
		}
		return true;

	}

	@Override
	public void createMenuItems(List<ActionMenuItem> menuItems) {
		// All three entries start hidden; updateMenuState and clearMenuState switch their
		// visibility as the selection changes. The click handlers return false.
		selectAllItem = new ActionMenuItem(
				getThemeIcon(R.drawable.toolbar_check_none),
				getLocalizedString(R.string.action_select_all))
				.withClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						selectAll();
						return false;
					}
				}).withVisible(false);

		selectNoneItem = new ActionMenuItem(
				getThemeIcon(R.drawable.toolbar_checkall),
				getLocalizedString(R.string.action_select_none))
				.withClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						selectNone();
						return false;
					}
				}).withVisible(false);

		selectIntervalItem = new ActionMenuItem(
				getThemeIcon(R.drawable.toolbar_check_interval),
				getLocalizedString(R.string.action_select_interval))
				.withClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						selectInterval();
						return false;
					}
				}).withVisible(false);

		menuItems.add(selectAllItem);
		menuItems.add(selectNoneItem);
		menuItems.add(selectIntervalItem);
	}

	private Drawable getThemeIcon(int drawableId) {
		return ThemeManager.getInstance().getThemeDrawable(drawableId);
	}

	private String getLocalizedString(int resId) {
		return FexApplication.getInstance().getString(resId);
	}

	private Handler handler = new Handler();

	protected ActionMenuItem selectAllItem;
	protected ActionMenuItem selectNoneItem;
	protected ActionMenuItem selectIntervalItem;

	public void updateMenuState(boolean selectAllEnabled,
			boolean selectNoneEnabled, boolean selectIntervalEnabled) {
		// On app lists all three stay hidden whatever the arguments; the activity then rebuilds
		// its options menu so the change shows.
		if (!isSelectable()) {
			selectAllItem.withVisible(false);
			selectNoneItem.withVisible(false);
			selectIntervalItem.withVisible(false);
		} else {
			selectAllItem.withVisible(selectAllEnabled);
			selectNoneItem.withVisible(selectNoneEnabled);
			selectIntervalItem.withVisible(selectIntervalEnabled);
		}

		if (getDetailActivity() != null) {
			getDetailActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Hides every selection entry and rebuilds the menu; used when the list is empty or not
	 * selectable.
	 */
	public void clearMenuState() {
		selectAllItem.withVisible(false);
		selectNoneItem.withVisible(false);
		selectIntervalItem.withVisible(false);
		getDetailActivity().invalidateOptionsMenu();
	}

	protected AnalysisBaseAdapter adapter;

	protected List<AnalysisChild> items;

	private BatchDbWriter.FlushListener storageListener = new BatchDbWriter.FlushListener() {
		@Override
		public void onTrashFlushed(List<FileEntity> list) {

		}

		@Override
		public void onNewFlushed(Set<FileEntity> set) {

		}

		// Of the three events only onDone acts: it reloads the content and clears any selection.
		@Override
		public void onDone() {
			onStackReset();
			selectNone();
		}
	};

	/**
	 * Passed to AnalysisManager.deleteFiles; it overrides nothing.
	 */
	protected AnalysisManager.ResultCallback operationListener = new AnalysisManager.ResultCallback() {

	};

	/**
	 * Set by each loadItems call, and null when AnalysisCtrl has no result for the path, category
	 * and sort order.
	 */
	protected AnalysisResult analysisResult;
}
