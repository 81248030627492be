/*
 * Base fragment for the file selection pages. onActivityCreated finds the shared layout's views,
 * styles the address bar, creates a FragmentHandler and asks the subclass to build the adapter
 * with it. Message 0 arriving on that handler leads to onLoadFinished, which hides the loading
 * view, refreshes the list and tells the host the content is ready. A data observer toggles the
 * empty view after each whole-dataset change. Public helpers let the host read or clear the
 * adapter's selection, and the page reloads whenever it becomes visible to the user.
 */
package app.analysis;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.addressbar.AddressBarStyles.AddressBarStyle;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public abstract class FileSelectFragment extends Fragment implements FileListAdapter.OnItemClickListener {
    /**
     * Built by the subclass in setupAdapter and null until then, which is why most public methods
     * check it first.
     */
    protected FileListAdapter adapter;
    protected RecyclerView recyclerView;
    protected VerticalRecyclerViewFastScroller fastScroller;
    protected View scrollParent;
    protected View addressBarDivider;
    protected AdvancedAddressBar addressBar;
    /**
     * Set to the host activity when it implements SelectionListener, otherwise left null.
     */
    protected SelectionListener listener;
    /**
     * Created before setupAdapter so that subclasses can hand it to their adapter.
     */
    protected FragmentHandler handler;
    protected View loadingView;
    protected ProgressBar loadingProgress;
    protected TextView loadingText;

    protected View emptyView;
    protected TextView emptyText;
    protected ImageView emptyImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be found before setupAddressBar, which dereferences addressBar and
        // scrollParent, and before setupAdapter, which fills recyclerView.
        initViews(getView());
        setupAddressBar();

        handler = new FragmentHandler(this);
        setupAdapter(savedInstanceState, handler);
        if (adapter != null) {
            // Only the whole-dataset callback is overridden, so notifyItemChanged and other range
            // notifications leave the empty view as it is. Example: zero items while the loading
            // view is VISIBLE keeps the empty view hidden; once onLoadFinished hides the loading
            // view, the next notifyDataSetChanged shows it.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // without a loading view the empty view is never shown
                    boolean loading = true;
                    if (loadingView != null) {
                        loading = loadingView.getVisibility() == View.VISIBLE ? true : false;
                    }
                    if (adapter.getItemCount() == 0 && !loading) {
                        showEmpty();
                    } else {
                        hideEmpty();
                    }
                }
            });
        }
    }

    protected void initViews(View view) {
        initLoadingViews(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.transfer_select_recycler_view);
        fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.transfer_select_fast_scroller);
        setupScroller(recyclerView, fastScroller);
        scrollParent = view.findViewById(R.id.transfer_select_address_bar_parent_scrollview);
        addressBar = (AdvancedAddressBar) view.findViewById(R.id.transfer_select_address_bar);
        addressBarDivider = view.findViewById(R.id.transfer_select_address_bar_top_divider);

        initEmptyViews(view);
    }

    protected abstract void setupAdapter(Bundle savedInstanceState, FragmentHandler handler);

    protected void initLoadingViews(View view) {
        if (view == null) return;
        loadingView = view.findViewById(R.id.view_select_loading_view);
        loadingProgress = (ProgressBar) view.findViewById(R.id.view_select_loading_pb);
        loadingText = (TextView) view.findViewById(R.id.view_select_loading_tv);
        loadingText.setText(getString(R.string.progress_loading));
    }

    @Override
    public void onAttach(Context context) {
        // A host that doesn't implement SelectionListener causes a ClassCastException here, which
        // is logged and leaves listener null; every use of listener checks it for null.
        try {
            listener = (SelectionListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible drops any filter and the selection and redraws the list. This can run
        // before the adapter exists, in which case reload does nothing.
        if (isVisibleToUser) {
            reload();
        }
    }

    protected void setupScroller(RecyclerView recyclerView, VerticalRecyclerViewFastScroller fastScroller) {
        if (fastScroller != null) {
            fastScroller.setRecyclerView(recyclerView);
            // Before API 14 the custom scroller is hidden and the platform scrollbar is used. From
            // API 14 on, the scroller follows scroll events and starts INVISIBLE, and the platform
            // scrollbar is turned off so only one indicator shows.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fastScroller.setVisibility(View.GONE);
                recyclerView.setVerticalScrollBarEnabled(true);
            } else {
                recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                recyclerView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * Returns true when the back press was consumed. It first clears an active filter, otherwise
     * it clears a non-empty selection; with nothing to undo, or no adapter, it returns false and
     * the caller handles back itself.
     */
    public boolean onBackPressed() {
        if (adapter != null) {
            if (adapter.hasFilter()) {
                adapter.resetFilter();
                return true;
            } else if (getSelectedCount() > 0) {
                // notifyAdapterChanged clears the selection before redrawing.
                notifyAdapterChanged();
                return true;
            }
        }

        return false;
    }

    /**
     * Both the filter and the selection are cleared, and then every row is redrawn.
     */
    public void reload() {
        if (adapter != null) {
            adapter.clearFilter();
        }
        notifyAdapterChanged();
    }

    protected int getLayoutId() {
        return R.layout.file_transfer_select_file_fragment;
    }

    /**
     * Asks the adapter to select every entry and redraws all rows.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.selectAll();
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    public void clearAdapterData() {
        if (adapter != null) {
            adapter.selectRange();
            adapter.notifyDataSetChanged();
        }
    }

    public interface SelectionListener {
        void onPositionSelected(int position);

        void onContentReady();
    }

    /**
     * Answers from the adapter's isRangeSelected, not from getSelectedCount.
     */
    public boolean hasSelection() {
        if (adapter != null) {
            return adapter.isRangeSelected();
        }
        return false;
    }

    public int getItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    /**
     * Returns only the selected entries, not every listed entry. Without an adapter it returns an
     * immutable empty list.
     */
    public List<FileSystemEntry> getItems() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        return Collections.emptyList();
    }

    public int getSelectedCount() {
        if (adapter != null) {
            return adapter.getSelectedCount();
        }
        return 0;
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    protected GridLayoutManager createLayoutManager() {
        // Four columns, so subclasses that use this in setupAdapter get a grid.
        return new FeaturedGridViewWrapper.EsGridLayoutManager(getActivity(), 4);
    }

    /**
     * Reached through FragmentHandler on message 0, and expects the adapter to exist. The loading
     * view is hidden before notifyDataSetChanged so the data observer sees loading as finished and
     * can show the empty view for an empty result. While a filter is active, onContentReady is not
     * sent.
     */
    protected void onLoadFinished() {
        updateSearchState();
        hideLoading();

        adapter.notifyDataSetChanged();
        if (listener != null) {
            if (!adapter.hasFilter()) {
                listener.onContentReady();
            }
        }
    }

    protected void showAddressBar() {
        addressBarDivider.setVisibility(View.VISIBLE);
        scrollParent.setVisibility(View.VISIBLE);
    }

    protected void hideAddressBar() {
        addressBarDivider.setVisibility(View.GONE);
        scrollParent.setVisibility(View.GONE);
    }

    protected void setupAddressBar() {
        AddressBarStyle AddressBarStyle = new AddressBarStyle();
        AddressBarStyle.normalArrow = getActivity().getResources().getDrawable(R.color.transparent);
        AddressBarStyle.selectedArrow = getActivity().getResources().getDrawable(R.drawable.main_addressbar_address_bg_click_02);
        AddressBarStyle.textColorRes = R.color.c_66000000;
        AddressBarStyle.showSeparators = false;
        AddressBarStyle.separatorPadding = 0;
        AddressBarStyle.separatorDrawable = getActivity().getResources().getDrawable(R.drawable.arrow_gray);
        addressBar.setDrawableRes(AddressBarStyle);
        addressBar.setIsBroadMode(true);
        // scrollParent must be the horizontal scroll view from the layout, or this cast fails.
        final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) scrollParent;
        // The scroll to the right end is posted to this thread's looper, so it runs after
        // onActivityCreated returns rather than at once, and the rightmost end of the bar is
        // shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    protected void updateSearchState() {
        if (adapter != null) {
            // While a filter is active the bar shows the search title; otherwise the bar and its
            // divider are set to GONE and take no space.
            if (adapter.hasFilter()) {
                addressBar.setDisplayPaths(getString(R.string.window_name_search));
                showAddressBar();
            } else {
                hideAddressBar();
            }
        }
    }

    protected void initEmptyViews(View view) {
        emptyView = view.findViewById(android.R.id.empty);
        emptyImage = (ImageView) view.findViewById(R.id.content_empty_iv);
        emptyText = (TextView) view.findViewById(R.id.content_empty_tv);
        emptyText.setTextColor(getResources().getColor(R.color.c_66000000));
    }

    /**
     * Text and image are read again from the overridable getters each time the view is shown, so
     * subclasses only override getEmptyTextRes or getEmptyImageRes.
     */
    protected void showEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText(getEmptyTextRes());
            emptyImage.setImageResource(getEmptyImageRes());
        }
    }

    protected void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected int getEmptyTextRes() {
        return R.string.folder_empty;
    }

    protected int getEmptyImageRes() {
        return R.drawable.none_folder;
    }

    /**
     * Handles messages on the looper of the thread that created it. The fragment is read through a
     * weak reference, and a message is dropped if the fragment is gone, has no activity, or its
     * activity is finishing. Only what == 0 is acted on; any other code is ignored.
     */
    public class FragmentHandler extends Handler {
        private WeakReference<FileSelectFragment> fragmentRef;

        public FragmentHandler(FileSelectFragment fragment) {
            fragmentRef = new WeakReference<FileSelectFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FileSelectFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            if (fragment.getActivity() == null) {
                return;
            }
            if (fragment.getActivity().isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 0:
                    fragment.onLoadFinished();
                    break;
            }
        }
    }
}
