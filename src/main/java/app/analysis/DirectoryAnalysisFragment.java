/*
 * Shows the analysis listing for currentPath as a drill-down list, with a footer of total, used
 * and free space and an address bar for the current level. onStackReset builds the stack with its
 * root entry. loadItems and showItems always work on the top of pathStack: loadItems fills items
 * from either the root result or the top group, and showItems fills the footer, the path bar and
 * the scroll position. Push, pop and address-bar jumps change pathStack and then call
 * resetContent, and each move also turns selection mode off.
 */
package app.analysis;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.ui.addressbar.AddressBarStyles;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.AnalysisBaseAdapter.OnItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Drill-down view over the analysis result: the root level lists the result's files, and tapping a
 * DuplicateGroup pushes a level onto pathStack. The bottom entry of the stack always has a null
 * dir and stands for the root listing.
 */
public class DirectoryAnalysisFragment extends AnalysisBaseFragment implements
		OnItemLongClickListener {

	@Override
	protected void initScrollListener(View localView) {
		super.initScrollListener(localView);
		// The footer views and the address bar are looked up here because this method receives the
		// inflated layout. updateFooterText and updatePathDisplay expect these fields to be set.
		footerView = localView
				.findViewById(R.id.analysis_fragment_dir_grid_footer);
		totalText = (TextView) localView
				.findViewById(R.id.analysis_fragment_dir_grid_footer_total_tv);
		usedText = (TextView) localView
				.findViewById(R.id.analysis_fragment_dir_grid_footer_used_tv);
		availText = (TextView) localView
				.findViewById(R.id.analysis_fragment_dir_grid_footer_avail_tv);
		infoText = (TextView) localView.findViewById(R.id.info3);
		// setupAddressBar calls updatePathDisplay at once. If onStackReset has not run yet, the
		// stack is null and the bar shows rootName.
		setupAddressBar(localView);
	}
	
	@Override
	protected void initAdapter(){
		super.initAdapter();
		// Every new adapter starts with selection off. Selection mode is entered only by a long
		// press, in onItemLongClick.
		selectionMode = false;
		adapter.setLongClickEnabled(selectionMode);
		adapter.setLongClickListener(this);
	}

	///////////////////////////////////////////////////////////////////////////
	// loading and displaying
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onStackReset() {
		// This runs only once per instance. Later calls, such as the storage flush callback in the
		// base class, return early and keep the current stack and scroll positions.
		if (initialized)
			return;
		// The stack is created here and nowhere else, so every later navigation works on this one
		// stack.
		pathStack = new Stack<PathEntry>();
		PathEntry node = new PathEntry();
		node.dir = null;
		node.position = 0;
		pathStack.push(node);
		// rootName stays "/" for an empty path, for "/", and for non-local paths. Otherwise it
		// takes the last path segment, so "/sdcard/DCIM" gives "DCIM".
		if (!TextUtils.isEmpty(currentPath) && !currentPath.equals("/")
				&& PathUtils.isLocalPath(currentPath)) {
			rootName = new File(currentPath).getName();
		}
		resetContent();
		// Set only after the first reset finishes, so every later call returns early.
		initialized = true;
	}

	/**
	 * Set by loadData only; group levels leave the space figures unchanged.
	 */
	private long totalSpace;
	private long usedSpace;
	private long freeSpace;
	/**
	 * The root result's entries. buildPathParts also uses them to label group paths.
	 */
	private List<FileSystemEntry> fileList;

	private void loadData() {
		// On a null result, the space figures and fileList keep the previous load's values, and
		// onFilesLoaded is not called.
		AnalysisResult ret = AnalysisCtrl.getResult(currentPath, category,
				sortOrder);
		analysisResult = ret;
		if (ret == null) {
			items = new ArrayList<AnalysisData.AnalysisChild>();
			return;
		}
		fileList = ret.getCollection();
		totalSpace = 0;
		usedSpace = 0;
		freeSpace = 0;
		// total collects the volumes' capacity and is used only as a floor for totalSpace below.
		long total = 0;
		// Free
		List<String> pathList = new ArrayList<String>();
		if (currentPath.equals("/")) {
			pathList = PathUtils.getStorageRoots();
		} else {
			pathList.add(currentPath);
		}
		// Free and total space are summed over every storage root when the path is "/", and read
		// from the single directory otherwise.
		for (String path : pathList) {
			File dir = new File(path);
			// getFreeSpace and getTotalSpace return 0 for a path that names no partition, so a
			// missing root adds nothing.
			freeSpace += dir.getFreeSpace();
			total += dir.getTotalSpace();
		}
		// Used
		if (fileList != null && fileList.size() > 0) {
			// The used figure is the sum of the listed entries' sizes, not the volume's used
			// space.
			for (FileSystemEntry info : fileList) {
				usedSpace += info.getSize();
			}
		}
		// Total
		totalSpace = usedSpace + freeSpace;
		// The total is the larger of used plus free and the reported volume capacity. For example,
		// 3 GB used and 5 GB free on a 16 GB volume gives 16 GB, while 12 GB used and 5 GB free on
		// the same volume gives 17 GB.
		if (totalSpace < total) {
			totalSpace = total;
		}
		// setItems also runs when fileList is null, which leaves items empty.
		setItems(fileList);
	}

	private void setItems(List<FileSystemEntry> files) {
		// onFilesLoaded gets the same list the rows are built from, possibly null, before the rows
		// exist.
		onFilesLoaded(files);
		List<AnalysisChild> datas = new ArrayList<AnalysisData.AnalysisChild>();
		// This lock is on a list that only this method can see, so it does not keep other threads
		// away from items.
		synchronized (datas) {
			if (files != null) {
				for (FileSystemEntry info : files) {
					DiskItem item = new DiskItem();
					item.selected = false;
					item.file = info;
					// Each row holds the same total so it can be drawn as a share of that total.
					// At a group level this is the value from the last root load.
					item.totalSize = totalSpace;
					datas.add(item);
				}
			}
			// The existing items list is reused when there is one, so holders of its reference see
			// the new contents.
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<AnalysisData.AnalysisChild>();
			}
			items.addAll(datas);
		}
	}

	@Override
	protected void loadItems() {
		// peek would throw on an empty stack. onStackReset always leaves the root entry, and
		// popPath never removes it.
		PathEntry entry = pathStack.peek();
		DuplicateGroup dir = entry.dir;
		// A null dir means the root level, which asks AnalysisCtrl for the result again. A group
		// level only re-sorts that group's own files.
		if (dir == null) {
			loadData();
		} else {
			List<FileSystemEntry> files = dir.getSortedFiles();
			setItems(files);
		}
	}

	@Override
	protected void showItems() {
		// The rows are cleared before the base showItems replaces them. The footer is filled on
		// the first call only; see updateFooterText.
		adapter.clearItems();
		updateFooterText();
		super.showItems();
		// The bar is updated after super.showItems, so it names the level whose rows were just
		// shown.
		updatePathDisplay();
		// Scroll restore runs last, after the rows are in the adapter, so the saved position can
		// be found.
		restoreScroll();
	}

	///////////////////////////////////////////////////////////////////////////
	// Navigation
	///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onBackPressed() {
		// With selection mode on, Back leaves selection mode and does not go up a level.
		if (adapter.isLongClickEnabled()) {
			// selectionMode and the adapter's long-click flag are kept equal. isSelectable reads
			// the field, while Back and taps test the adapter flag.
			selectionMode = false;
			adapter.setLongClickEnabled(false);
			adapter.deselectAll();
		} else {
			// At a group level Back pops one level and is consumed; at the root it goes on to the
			// base class.
			if (popPath())
				return true;
			return super.onBackPressed();
		}
		return true;
	}

	@Override
	public void onItemSelected(AnalysisChild item) {
		FileSystemEntry file = item.file;
		// Rows without a file are ignored in either mode.
		if (file == null) {
			return;
		}
		// In selection mode a tap toggles selection, even on a group.
		if (adapter.isLongClickEnabled()) {
			super.onItemSelected(item);
			return;
		}
		if (file instanceof DuplicateGroup) {
			// The scroll position is saved before the push so that going back returns to the same
			// row.
			pushPath((DuplicateGroup) file, saveScrollPosition());
		} else {
			super.onItemSelected(item);
		}
	}

	private boolean popPath() {
		// A null stack means onStackReset has not run yet, so there is nothing to pop.
		if (pathStack == null || pathStack.isEmpty()) {
			return false;
		}
		// The root entry is never popped. Back then falls through to the base class.
		if (pathStack.size() == 1) {
			return false;
		}
		pathStack.pop();
		// The popped level's position is discarded. The entry underneath keeps the position it had
		// when it was left, and restoreScroll applies that position.
		resetContent();
		return true;
	}

	private void pushPath(DuplicateGroup dir, int[] position) {
		PathEntry entry = new PathEntry();
		entry.dir = dir;
		// A new level always opens at the top. The saved position belongs to the entry that is
		// being left.
		entry.position = 0;
		// Example: tapping a group while row 12 is at the top with offset -40 stores {12, -40} on
		// the current entry, pushes the group at position 0, and reloads.
		navigateTo(entry, position, true);
	}

	private void jumpToPath(int index, int[] position) {
		// index counts from the bottom of the stack, with 0 being the root entry. An index at or
		// past the stack size is ignored.
		if (pathStack == null || pathStack.size() <= index) {
			return;
		}
		PathEntry entry = pathStack.elementAt(index);
		// Entries above index are dropped, so the entry at index becomes the top. That entry's old
		// position is then overwritten by navigateTo.
		while (pathStack.size() - 1 > index) {
			pathStack.pop();
		}
		// The target is already on top after the pops, so nothing is pushed.
		navigateTo(entry, position, false);
	}

	private void navigateTo(PathEntry entry, int[] position, boolean push) {
		// Any navigation leaves selection mode and clears the selection before the rows are
		// replaced.
		if (adapter.isLongClickEnabled()) {
			selectionMode = false;
			adapter.setLongClickEnabled(selectionMode);
			adapter.deselectAll();
		}

		// The current scroll position is stored on the entry that is on top before any push. On a
		// jump, that top entry is already the target entry.
		PathEntry current = pathStack.peek();
		// position must hold two ints; saveScrollPosition always supplies exactly that.
		current.position = position[0];
		current.offset = position[1];

		if (entry != null && push) {
			pathStack.push(entry);
		}

		// resetContent runs after the stack change, so the reload sees the new top.
		resetContent();
	}

	/**
	 * One level of navigation. position and offset hold the first visible adapter row and its top
	 * edge in pixels, for restoring scroll.
	 */
	private class PathEntry {
		DuplicateGroup dir;
		int position;
		int offset;
	}

	private Stack<PathEntry> pathStack = null;
	private TextView totalText;
	private TextView usedText;
	private TextView availText;
	private TextView infoText;
	private View footerView;
	private AdvancedAddressBar addressBar;
	private ESHorizontalScrollView scrollView;
	/**
	 * Becomes true when the footer is first filled and is never reset.
	 */
	private boolean summaryShown = false;
	/**
	 * Bound to the looper of the thread that creates the fragment, and used only to post the
	 * address bar scroll.
	 */
	private Handler handler = new Handler();
	/**
	 * Label of the root segment; onStackReset replaces it at most once, from currentPath.
	 */
	private String rootName = "/";

	public class DiskItem extends AnalysisChild {
		/**
		 * Copied from totalSpace when the row is built and not updated later.
		 */
		public long totalSize;
	}

	@Override
	public void onItemLongClick(int position, AnalysisChild item) {
		// A long press only enters selection mode; further long presses while it is on are
		// ignored.
		if (adapter.isLongClickEnabled()) {
			return;
		}
		selectionMode = true;
		adapter.setLongClickEnabled(selectionMode);
		// The adapter is refreshed before toggling so that every row redraws in selection style.
		adapter.notifyDataSetChanged();
		adapter.toggleSelection(item, position);
	}

	///////////////////////////////////////////////////////////////////////////
	// Display
	///////////////////////////////////////////////////////////////////////////

	protected boolean selectionMode = false;
	
	@Override
	public boolean isSelectable() {
		// True from a long press until the next Back press or navigation.
		return selectionMode;
	}

	private void updateFooterText() {
		// The footer reflects the first load only. Later reloads and group levels do not update
		// it.
		if (summaryShown) {
			return;
		}
		summaryShown = true;
		totalText
				.setText(getStringRes(R.string.diskusage_total_size)
						+ FormatUtils.formatSize(totalSpace));
		usedText.setText(getStringRes(R.string.diskusage_used)
				+ FormatUtils.formatSize(usedSpace));
		availText.setText(getStringRes(R.string.diskusage_avail)
				+ FormatUtils.formatSize(freeSpace));
		infoText.setText(getStringRes(R.string.category_file) + "/"
				+ getStringRes(R.string.category_folder));
	}

	private void setupAddressBar(View localView) {
		// 地址栏
		this.addressBar = (AdvancedAddressBar) localView
				.findViewById(R.id.address_bar);
		this.scrollView = (ESHorizontalScrollView) localView
				.findViewById(R.id.scrollView);

		AddressBarStyles.AddressBarStyle style = new AddressBarStyles.AddressBarStyle();
		// A transparent colour as the normal arrow leaves unselected segments without a
		// background, so only the selected segment shows the click background.
		style.normalArrow = getThemeResources().getDrawable(R.color.transparent);
		style.selectedArrow = getThemeResources().getDrawable(
				R.drawable.main_addressbar_address_bg_click_02);
		style.textColorRes = R.color.c_66000000;
		style.showSeparators = false;
		style.separatorPadding = 0;
		style.separatorDrawable = getThemeResources().getDrawable(R.drawable.arrow_gray);
		View analyseView = localView.findViewById(R.id.addressbar_analyse);
		// The analyse shortcut inside the bar is hidden on this page.
		analyseView.setVisibility(View.GONE);
		this.addressBar.setDrawableRes(style);
		this.addressBar.setIsBroadMode(true);
		// The loading state lasts until updatePathDisplay clears it, at the end of this method and
		// after each showItems.
		this.addressBar.setIsLoading(true);
		this.addressBar
				.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {

					@Override
					public void onAddressBarClick(View view, int index, int count) {
						AppLog.logDebug("analysisDir", " onclick address bar index = " + index + " , count = " + count);
						// A tap on the last segment, the current level, does nothing. Earlier
						// segments jump back to that stack depth.
						if (index < count - 1) {
							jumpToPath(index, saveScrollPosition());
						}
					}
				});
		updatePathDisplay();
	}

	private void updatePathDisplay() {
		addressBar.setIsLoading(false);
		if (pathStack == null || pathStack.isEmpty()) {
			addressBar.setDisplayPaths(rootName);
		} else {
			DuplicateGroup dir = pathStack.peek().dir;
			if (dir == null) {
				addressBar.setDisplayPaths(rootName);
			} else {
				String path = dir.getPath();
				addressBar.setDisplayPaths(buildPathParts(path));
			}
		}
		// The scroll is posted so it runs after the address bar lays out its new segments, keeping
		// the deepest segment in view.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	private String[] buildPathParts(String path) {
		// With no root entries to match against, the bar shows only the root name.
		if (TextUtils.isEmpty(path) || fileList == null || fileList.isEmpty()) {
			return new String[] { rootName };
		}
		// The group path is matched against the root entries. An exact match gives two segments. A
		// prefix match adds the remaining names; for "/a/b/c" under entry "/a/b" this yields
		// [root, b, "", c], because the remainder starts with "/". If nothing matches, the method
		// returns null.
		for (FileSystemEntry info : fileList) {
			String filePath = info.getPath();
			if (path.equals(filePath)) {
				return new String[] { rootName, info.getName() };
			} else if (path.startsWith(filePath)) {
				String newPath = path.substring(filePath.length());
				String[] names = newPath.split("/");
				String[] parts = new String[2 + names.length];
				parts[0] = rootName;
				parts[1] = info.getName();
				for (int i = 0; i < names.length; i++) {
					parts[2 + i] = names[i];
				}
				return parts;
			}
		}
		return null;
	}

	private void restoreScroll() {
		PathEntry entry = pathStack.peek();
		int position = entry.position;
		int offset = entry.offset;
		// Scrolls so the saved row sits at the saved pixel offset. A newly pushed level has {0, 0}
		// and opens at the top.
		layoutManager.scrollToPositionWithOffset(position, offset);
	}

	/**
	 * Returns {adapter position, top in pixels} of the first visible child, or {0, 0} when nothing
	 * is laid out.
	 */
	private int[] saveScrollPosition() {
		int[] ret = new int[2];
		int position = 0;
		int offset = 0;
		// The first laid-out child is the topmost row. Its top is negative when the row is partly
		// scrolled off, and that offset is kept as is.
		View view = layoutManager.getChildAt(0);
		if (view != null) {
			position = layoutManager.getPosition(view);
			offset = view.getTop();
		}
		ret[0] = position;
		ret[1] = offset;
		return ret;
	}
	
	@Override
	protected void onListScrolled(int dx, int dy) {
		super.onListScrolled(dx, dy);
		int[] map = new int[2];
		scrollView.getLocationOnScreen(map);
		float y = map[1];
		AppLog.logWarn("y = " + y);
		// The address bar is scrolled only while its on-screen y differs from scrollY.
		if(scrollY != y){
			smoothScrollTo(scrollView, dy);
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.analysis_fragment_dir_grid;
	}
	
	@Override
	protected void updateEmptyView() {
		super.updateEmptyView();
		// The header is scrolled back to 0 whenever the empty view is updated.
		smoothScrollTo(scrollView, 0);
	}

	/**
	 * Set once by onStackReset and never cleared here, so the stack lasts as long as the fragment
	 * instance.
	 */
	boolean initialized = false;
}
