/*
 * Shows a PlaylistAdapter's entries in an arrow popup. The ListView is built in code rather than
 * from a layout and styled with ThemeManager drawables and colors. Each show refreshes the adapter
 * and scrolls to the top, and release destroys the static instance.
 */
package app.analysis;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvorix.android.ui.adapter.PlaylistAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.widget.ArrowPopupWindow;
import com.file.android.filemanaget.R;

public class ListPopup extends ArrowPopupWindow {

	private ListView listView;
	private PlaylistAdapter listAdapter;
	private ThemeManager theme;
	private static ListPopup sInstance;

	/**
	 * Passes null, zero and false for every superclass parameter.
	 */
	protected ListPopup() {
		super(null,null,null,0,null,false);
	}

	@Override
	protected void createContentView() {
		theme = ThemeManager.getInstance();

		listView = new ListView(context);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(theme.getDrawable(R.drawable.toolbar_search_sp));
		listView.setCacheColorHint(theme.getColor(android.R.color.transparent));
		// The selector picks between the two drawables by view state through getStateDrawable.
		listView.setSelector(theme.getStateDrawable(R.drawable.popupbox_content_bg, R.drawable.listview_background_blue));

		listAdapter = new PlaylistAdapter(this.context, true);
		listView.setAdapter(listAdapter);
		// The adapter handles item taps as well as supplying rows.
		listView.setOnItemClickListener(listAdapter);
		// setPadding takes raw pixels, so the 16-pixel bottom gap is not scaled by screen density.
		listView.setPadding(0, 0, 0, 16);

		FrameLayout.LayoutParams contentlayout = new FrameLayout.LayoutParams(-1, -1);
		this.setContent(listView, contentlayout);
	}

	@Override
	public void show() {
		try {
			super.show();
			listAdapter.notifyDataSetChanged();
			listView.setSelection(0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Destroys the static instance if present and always clears the field.
	 */
	public static void release() {
		if (sInstance != null) {
			sInstance.destroy();
		}

		sInstance = null;
	}
}
