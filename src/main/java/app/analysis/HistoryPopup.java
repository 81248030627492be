/*
 * Shows the navigation history in an arrow-anchored popup. A HistoryAdapter fills the list, and a
 * bottom button wipes all history. One shared instance lives in a static field: getInstance
 * replaces it when the requested type or the parent view's context differs, and release destroys
 * it. historyAdapter and historyList are assigned only in createContentView, and show and addEntry
 * catch NullPointerException for calls that reach them while those fields are still null. Before
 * each show, when the context is a FileExplorerActivity, the pinned items are copied from that
 * activity's current page.
 */
package app.analysis;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.HistoryAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.HistoryManager;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.android.widget.ArrowPopupWindow;
import com.file.android.filemanaget.R;

public class HistoryPopup extends ArrowPopupWindow {

    private LinearLayout bottomButton;
    private ListView historyList;
    private HistoryAdapter historyAdapter;
    private ThemeManager theme;
    /**
     * Shared popup handed out by getInstance and cleared by release.
     */
    private static HistoryPopup sInstance;

    public HistoryPopup(Context context, View parentView, String title, int type, Rect advMenuFrame, boolean advMenuIsLeft) {
        super(context, parentView, title, type, advMenuFrame, advMenuIsLeft);
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    protected void createContentView() {
        int layout;
        theme = ThemeManager.getInstance();

        // Portrait and landscape use different layouts, and both must contain the bottom-button
        // and listview_history ids looked up below.
        if( DeviceUtils.isPortrait(context))
            layout = R.layout.port_window_history;
        else
            layout = R.layout.window_history;
        View mainView = WrappedLayoutInflater.wrap(context).inflate(layout, null);

        bottomButton = (LinearLayout)mainView.findViewById(R.id.window_history_bottom_button);
        bottomButton.setFocusable(true);

        // Clears the back stack, forward stack and records of the shared HistoryManager, then
        // refreshes the list before closing the popup.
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

        historyList = (ListView)mainView.findViewById(R.id.listview_history);
        historyAdapter = new HistoryAdapter(this.context, true);
        historyList.setAdapter(historyAdapter);
        // The adapter is also the item click handler, so it decides what a tapped entry does.
        historyList.setOnItemClickListener(historyAdapter);

        // The title view belongs to the window frame returned by getWindowView, not to mainView.
        TextView title = (TextView)getWindowView().findViewById(R.id.popup_title);
        title.setText(R.string.location_history);

        // 设置该PopupWindow的内容页面
        FrameLayout.LayoutParams contentlayout = new FrameLayout.LayoutParams(-1, -1);
        // The -1, -1 params are MATCH_PARENT for width and height, so the content fills the popup
        // frame.
        this.setContent(mainView, contentlayout);
    }

    @Override
    public void show() {
        try {
            super.show();

            // With no current page, the pinned items are cleared by a cast null, which picks the
            // HistoryItem[] overload of setPinnedItems.
            if (this.context instanceof FileExplorerActivity) {
                BaseFileGridViewWrapper v = ((FileExplorerActivity) this.context).getCurrentPage();
                if (v != null) {
                    historyAdapter.setPinnedItems(v.getPinnedItems());
                } else
                    historyAdapter.setPinnedItems((HistoryManager.HistoryItem[])null);
            }
            historyAdapter.notifyDataSetChanged();
            // Each opening scrolls the list back to its first entry.
            historyList.setSelection(0);

        }catch (NullPointerException e) {
            // Only null pointers are caught, for example when the adapter or list is not yet
            // created; other exceptions propagate to the caller.
            e.printStackTrace();
        }
    }


    /**
     * Hands the navigator to the adapter, which acts on item clicks; if the adapter does not exist
     * yet, the call silently does nothing.
     */
    public void addEntry(FileExplorerActivity.PathNavigator listener) {

        try {
            this.historyAdapter.setNavigationListener(listener);
        }catch (NullPointerException e) {

        }
    }

    public static HistoryPopup getInstance(View parentView, String title, int type, Rect advMenuFrame, boolean advMenuIsLeft) {
        if (sInstance == null) {
            sInstance = new HistoryPopup(parentView.getContext(), parentView, title, type, advMenuFrame, advMenuIsLeft);
        }

        // Example: a cached popup built for type 1 and then requested with type 2, or requested
        // from a view in another context, is destroyed and rebuilt; otherwise the cached popup is
        // returned and the new title and frame are not applied.
        if(sInstance.getPosition()!= type || parentView.getContext() != sInstance.getContext()){
            sInstance.destroy();
            sInstance = new HistoryPopup(parentView.getContext(), parentView, title, type, advMenuFrame, advMenuIsLeft);
        }

        return sInstance;
    }

    /**
     * After this, the next getInstance builds a fresh popup.
     */
    public static void release() {
        if (sInstance != null) {
            sInstance.destroy();
        }

        sInstance = null;
    }
}
