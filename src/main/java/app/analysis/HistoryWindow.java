/*
 * Shows the navigation history in a plain popup window. A HistoryAdapter fills the list, and a
 * bottom button clears every history stack. A static instance is shared: getInstance rebuilds it
 * when the type or the parent view's context changes, and release destroys it. Before each show,
 * the pinned items are refreshed from the current file view of a FileExplorerActivity context, and
 * a null pointer thrown while the adapter or list is missing is swallowed without logging.
 */
package app.analysis;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.HistoryAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.HistoryManager;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.widget.BasePopupWindow;
import com.file.android.filemanaget.R;

public class HistoryWindow extends BasePopupWindow {

	private View contentView;
	private ListView historyList;
	private HistoryAdapter historyAdapter;
	private ThemeManager theme;
	/**
	 * Shared window kept between getInstance calls until release.
	 */
	private static HistoryWindow sInstance;
	
	public HistoryWindow(Context context, View parentView, String title, int advType, Rect advMenuFrame, boolean advMenuIsLeft) {
		super(context, parentView, title, advType, advMenuFrame, advMenuIsLeft);

	}
	
	public Context getContext() {
		return this.context;
	}

	@Override
	protected void createContentView() {
		theme = ThemeManager.getInstance();
		// The landscape window_history layout is used whatever the device orientation.
		contentView = WrappedLayoutInflater.wrap(context).inflate(R.layout.window_history, null);
		historyList = (ListView) contentView.findViewById(R.id.listview_history);
		historyAdapter = new HistoryAdapter(this.context, true);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(historyAdapter);

		LinearLayout bottomButton = (LinearLayout)contentView.findViewById(R.id.window_history_bottom_button);
		bottomButton.setFocusable(true);
		ImageView icon = (ImageView)contentView.findViewById(R.id.history_image_clear);
		// The clear icon is made non-clickable so taps on it reach the bottom button's click
		// listener.
		icon.setClickable(false);
		// Empties the back stack, forward stack and records of HistoryManager, refreshes the list,
		// then closes the window.
		bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HistoryManager.getInstance().clearBackStack();
				HistoryManager.getInstance().clearForwardStack();
				HistoryManager.getInstance().clearRecords();

				historyAdapter.notifyDataSetChanged();
				dismiss();
			}
		});
		FrameLayout.LayoutParams contentlayout = new FrameLayout.LayoutParams(-1, -1);
		this.setContent(contentView, contentlayout);
	}

	@Override
	public void show() {
		try {
			super.show();

			if (this.context instanceof FileExplorerActivity) {
				// Pinned items come from the activity's current file view; with no view they are
				// cleared by a typed null that selects the HistoryEntry[] overload.
				BaseFileGridViewWrapper v = ((FileExplorerActivity) this.context).getCurrentFileView();
				if (v != null) {
					historyAdapter.setPinnedItems(v.getPinnedItems());
				} else
					historyAdapter.setPinnedItems((HistoryManager.HistoryEntry[])null);
			}

			historyAdapter.notifyDataSetChanged();
			// Scroll to the first entry on every show.
			historyList.setSelection(0);
		}catch (NullPointerException e) {

		}
	}


	/**
	 * Sets the adapter's navigation listener; the call has no effect before createContentView has
	 * created the adapter.
	 */
	public void addEntry(FileExplorerActivity.NavigationListener listener) {

		try{
			this.historyAdapter.setNavigationListener(listener);
		}catch (NullPointerException e) {

		}

	}

	public static HistoryWindow getInstance(View parentView, String title, int advType, Rect advMenuFrame, boolean advMenuIsLeft) {
		if (sInstance == null) {
			sInstance = new HistoryWindow(parentView.getContext(), parentView, title, advType, advMenuFrame, advMenuIsLeft);
		}
		
		// A change of type or of the parent's context throws away the cached window; otherwise it
		// is reused unchanged.
		if(sInstance.getType()!= advType || parentView.getContext() != sInstance.getContext()){
			sInstance.destroy();
			sInstance = new HistoryWindow(parentView.getContext(), parentView, title, advType, advMenuFrame, advMenuIsLeft);
		}
		
		return sInstance;
	}
	
	/**
	 * Drops the shared window so the next getInstance creates a new one.
	 */
	public static void release() {
		if (sInstance != null) {
			sInstance.destroy();
		}

		sInstance = null;
	}
}
