/*
 * Base fragment for the detail page of one analysis result. onCreate reads the path, the category
 * and the sort order from the arguments. onCreateView inflates the list, the delete/move bar and
 * the notice, builds the menu, and then starts the first load. resetContent runs the subclass's
 * loadItems on a pool thread and posts showItems and updateTitle back to the main thread.
 * Subclasses supply the adapter, loading, selection and the bar's actions, and reach the shared
 * adapter helpers here through AnalysisBaseAdapter.
 */
package app.analysis;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.app.analysis.AnalysisResultDetailActivity;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.ui.recycler.ColorDividerDecoration;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The page of one analysis result in AnalysisResultDetailActivity: the list of the result's
 * entries, the bar with delete and move for the selected ones, and a notice line. The activity
 * hands it the analysed path (currentPath), the result's category and the sort order in its
 * arguments. Entries are loaded off the UI thread (loadItems) and then shown (showItems).
 */
public abstract class AnalysisData extends Fragment {
	/**
	 * These are the argument keys onCreate reads. A missing path leaves currentPath null, a
	 * missing category becomes "", and a missing sort becomes 0.
	 */
	public static final String ARG_PATH = "path";
	public static final String ARG_CATEGORY = "category";
	public static final String ARG_SORT = "sort";

	/**
	 * One row: an entry and whether it is selected.
	 */
	public static class AnalysisChild {
		public FileSystemEntry file;
		public boolean selected;
	}

	/**
	 * The notice line above the list.
	 */
	protected static class NoticeBar {
		private final TextView view;

		NoticeBar(TextView view) {
			this.view = view;
		}

		public void setShowing(boolean showing) {
			view.setVisibility(showing ? View.VISIBLE : View.GONE);
		}

		void setText(int resId) {
			view.setText(resId);
		}
	}

	protected String currentPath;
	protected String category;
	protected int sortOrder;
	protected int displayMode;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	protected View listView;
	/** The bar with the delete and move buttons. */
	protected View emptyView;
	private View noFilesView;
	protected NoticeBar noticeBar;
	protected TextView deleteButton;
	protected TextView moveButton;
	/**
	 * Byte count for the running operation, kept atomic so it can be updated off the main thread.
	 * clearResults sets it back to zero.
	 */
	protected final AtomicLong processedSize = new AtomicLong();
	/**
	 * Written only by smoothScrollTo, with the view's on-screen top as it was before the scroll.
	 */
	protected int scrollY;
	protected ColorDividerDecoration dividerDecoration;
	/** The page's menu, made once; the activity shows the visible ones. */
	private final List<ActionMenuItem> menuItems = new ArrayList<ActionMenuItem>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// When there are no arguments at all, every field keeps its default: currentPath and
		// category stay null (not ""), and sortOrder stays 0.
		if (args != null) {
			currentPath = args.getString(ARG_PATH);
			category = args.getString(ARG_CATEGORY, "");
			sortOrder = args.getInt(ARG_SORT, 0);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is not attached here (attachToRoot false) because the fragment manager adds it
		// to the container itself.
		View view = inflater.inflate(getLayoutRes(), container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// listView is just the same RecyclerView under a second name.
		listView = recyclerView;
		emptyView = view.findViewById(R.id.analysis_detail_toolbar);
		noFilesView = view.findViewById(R.id.analysis_detail_empty);
		noticeBar = new NoticeBar((TextView) view.findViewById(R.id.analysis_detail_notice));
		deleteButton = (TextView) view.findViewById(R.id.analysis_detail_delete);
		moveButton = (TextView) view.findViewById(R.id.analysis_detail_move);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete();
			}
		});
		moveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoveClicked();
			}
		});
		// Order matters here. The menu and the adapter are set up before onStackReset starts the
		// load, so the later showItems and updateTitle find an adapter on recyclerView.
		createMenuItems(menuItems);
		initScrollListener(view);
		initDecoration();
		initAdapter();
		onStackReset();
		return view;
	}

	protected int getLayoutRes() {
		return R.layout.analysis_fragment_detail;
	}

	protected void initScrollListener(View localView) {
	}

	/**
	 * A line between the rows; pages with groups draw their own.
	 */
	protected void initDecoration() {
		dividerDecoration = new ColorDividerDecoration(getActivity());
		recyclerView.addItemDecoration(dividerDecoration);
	}

	protected abstract void initAdapter();

	protected abstract void onDelete();

	protected abstract void onMoveClicked();

	protected abstract void loadItems();

	protected abstract void showItems();

	public abstract void selectAll();

	public abstract void selectNone();

	public abstract void selectInterval();

	public abstract void createMenuItems(List<ActionMenuItem> menuItems);

	public List<ActionMenuItem> getMenuItems() {
		return menuItems;
	}

	protected AnalysisResultDetailActivity getDetailActivity() {
		return (AnalysisResultDetailActivity) getActivity();
	}

	protected void onStackReset() {
		resetContent();
	}

	/**
	 * Loads the entries again and shows them.
	 */
	protected void resetContent() {
		// Only loadItems runs on the pool thread. Anything that touches views is posted back to
		// the main thread below.
		ThreadPools.execute(new Runnable() {
			@Override
			public void run() {
				loadItems();
				StringUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached while loading. Skipping then keeps
						// showItems and updateTitle off a fragment that has no activity.
						if (isAdded()) {
							showItems();
							updateTitle();
						}
					}
				});
			}
		});
	}

	/**
	 * Back goes to the activity unless the page uses it.
	 */
	public boolean onBackPressed() {
		return false;
	}

	protected void updateEmptyView() {
	}

	/**
	 * Shows the list when hasItems, else the line that there is nothing.
	 */
	protected void setEmptyVisible(boolean hasItems) {
		// For example, hasItems false shows the "no files" view and hides the list, and true does
		// the opposite.
		noFilesView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
		recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
	}

	protected void showNotice(int resId) {
		noticeBar.setText(resId);
	}

	/**
	 * The activity's title: the category's name with the number of entries listed.
	 */
	protected void updateTitle() {
		AnalysisResultDetailActivity activity = getDetailActivity();
		// recyclerView is null before onCreateView, and the adapter may not be set yet. In either
		// case the title is left as it is.
		RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
		if (activity != null && adapter != null) {
			// The count is the adapter's full item count, so it includes every row the adapter
			// reports, not just the selected ones.
			activity.setCount(adapter.getItemCount());
		}
	}

	protected void refreshTitle() {
		updateTitle();
	}

	protected void onFilesLoaded(List<FileSystemEntry> files) {
	}

	protected void registerFiles(List<FileSystemEntry> files) {
	}

	/**
	 * The place the listed entries come from (for the rows' layout) and the entries themselves.
	 */
	protected void setPathAndItems(String path, List<FileSystemEntry> files) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		// Only an AnalysisBaseAdapter takes the path. With any other adapter the path is dropped,
		// but onFilesLoaded still receives the files.
		if (adapter instanceof AnalysisBaseAdapter) {
			((AnalysisBaseAdapter) adapter).setCurrentPath(path);
		}
		onFilesLoaded(files);
	}

	/**
	 * Starts the count of the bytes handed to an operation afresh.
	 */
	protected void clearResults() {
		processedSize.set(0);
	}

	protected void onOperationStart() {
	}

	/**
	 * A tap on an entry selects it, or clears its selection.
	 */
	protected void selectItem(AnalysisChild item, boolean open) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter instanceof AnalysisBaseAdapter) {
			AnalysisBaseAdapter analysisAdapter = (AnalysisBaseAdapter) adapter;
			// The position goes along with the item so the adapter can refresh that one row. The
			// open flag does not change what happens here.
			analysisAdapter.toggleSelection(item, analysisAdapter.positionOf(item));
		}
	}

	protected void clearSelection() {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter instanceof AnalysisBaseAdapter) {
			((AnalysisBaseAdapter) adapter).clearSelection();
		}
	}

	/**
	 * Shows or hides the delete and move bar.
	 */
	protected void setSelectionEnabled(boolean enabled) {
		// emptyView is the delete/move bar, not an empty-list view, so this shows or hides the
		// bar's buttons.
		emptyView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	protected String getStringRes(int resId) {
		return getString(resId);
	}

	protected Resources getThemeResources() {
		return getResources();
	}

	/**
	 * Scrolls the address bar's scroll view by dy, and remembers where it is.
	 */
	protected void smoothScrollTo(ESHorizontalScrollView view, int dy) {
		// A null view does nothing, and scrollY keeps its old value.
		if (view == null) {
			return;
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// location[1] is the view's y on screen, captured before the scroll begins.
		scrollY = location[1];
		// Scrolls vertically only, by dy pixels. The x offset is always 0.
		view.smoothScrollBy(0, dy);
	}
}
