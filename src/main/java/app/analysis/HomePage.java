/*
 * Home page of the file grid wrapper: initView gives a RecyclerView a HomeFeedAdapter of header
 * cards and hands the same view to a LogListManager filtered to the home_page_feed key, which
 * records stay time and scroll statistics when a load finishes. The show_home_log setting links
 * the two: the adapter's log header toggles it through the listener set here, which stores it and
 * re-runs onVisibleChanged to refresh both. File loads and visibility changes go to
 * logTracker.refresh, and onDetach releases the tracker and the adapter's listener.
 */
package app.analysis;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.pelvorix.android.biz.cards.cardfactory.CardAdapter;
import com.pelvorix.android.biz.cards.cardfactory.CardRepository;
import com.pelvorix.android.biz.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.log.LogListManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.NamedFileEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends BaseFileGridViewWrapper {
    private RecyclerView feedView;
    private HomeFeedAdapter feedAdapter;
    private LogListManager logTracker;
    /**
     * Starts true and is cleared after the first settled scroll toward the end of the list, so the
     * scroll counter is recorded once per page instance.
     */
    private boolean reported = true;

    public HomePage(Activity activity, DirectoryState viewState, FileListListener listener) {
        super(activity, viewState, listener);
    }

    @Override
    protected void initView() {
        feedView = (RecyclerView) findViewById(R.id.homePageContentView);
        // When the home log is shown, the home_page_feed key is removed from the card repository
        // before the tracker is given that same key below.
        if (AppSettings.getInstance().getBoolean("show_home_log", true)){
            CardRepository.getInstance().onKeyRemoved("home_page_feed");
        }
        // initView never calls setContentAdapter on this adapter, so here the feed shows only its
        // header items.
        feedAdapter = new HomeFeedAdapter(activity, feedView);
        feedView.setAdapter(feedAdapter);
        feedAdapter.setLogListener(new LogHeaderHolder.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    Toast.makeText(activity, getString(R.string.home_log_show_toast_notice), Toast.LENGTH_SHORT).show();
                }
                AppSettings.getInstance().putBoolean("show_home_log", visible);
                // Passes true whatever the new setting is, so both the log tracker and the adapter
                // are refreshed after each toggle.
                onVisibleChanged(true);
            }
        });


        logTracker = new LogListManager(activity, feedView);
        logTracker.setListener(new LogListManager.LogListListener() {
            // Set in onRefreshing and read in onLoaded; integer division gives whole seconds, e.g.
            // 2500 ms becomes 2.
            long refreshStart;

            @Override
            public void onRefreshing(boolean force) {
                refreshStart = System.currentTimeMillis();
            }

            @Override
            public void onLoaded(int total, int max) {
                refreshLayout();

                long duration = (System.currentTimeMillis() - refreshStart) / 1000l;
                EncryptStatistics.logStayTime(getPageId(), duration);
                // The scrolled event is logged only when the load returned at least one item.
                if (total > 0) {
                    EncryptStatistics.logScrolled(getPageId());
                }
                UsageReporter.getInstance().recordCounter("log_pos", "home_scroll", true);
            }
        });
        logTracker.setCardChangeListener(new CmsCardChangeListener() {
        });
        logTracker.setFilter("home_page_feed", true);

        EncryptStatistics.logEnter(activity);
        EncryptStatistics.logPage("home");
        feedView.setOnScrollListener(new HomeScrollListener() {
            @Override
            void onScrollSettled() {
                if (isReported()) {
                    UsageReporter.getInstance().recordCounter("home", "scroll", true);
                    setReported(false);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_page;
    }

    @Override
    protected void onLoadFiles(FileSystemEntry file, TypedMap extra) {
        // Loading the home page only refreshes the log tracker and reports the page as loaded; the
        // file and extras are not read.
        logTracker.refresh(true);
        if (pageCallback != null) {
            pageCallback.onPageLoaded(this, true);
        }
    }

    @Override
    protected void onPageShown() {
    }

    @Override
    public void onTabChanged(int tabId) {
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        if (logTracker != null) {
            logTracker.refresh(visible);
        }
        if (feedAdapter != null) {
            feedAdapter.pause();
        }
    }

    @Override
    public void refreshFeed() {
        feedAdapter.notifyDataSetChanged();
    }

    @Override
    public String getPageKey() {
        return "#home_page#";
    }

    @Override
    public void onDetach() {
        if(feedAdapter!=null){
            feedAdapter.destroy();
        }
        super.onDetach();
        if (logTracker != null) {
            // The tracker's adapter gets onResumeCards, when it is a CardAdapter, before the
            // tracker is released.
            RecyclerView.Adapter adapter = logTracker.getAdapter();
            if (adapter != null && adapter instanceof CardAdapter) {
                CardAdapter cardAdapter = (CardAdapter) adapter;
                cardAdapter.onResumeCards();
            }
            logTracker.release();
        }
        if (feedAdapter != null) {
            feedAdapter.destroy();
        }
    }

    @Override
    public FileSystemEntry getRootFile() {
        // Created once on first use, named with the same key getPageKey returns.
        if (rootFile == null) {
            rootFile = new NamedFileEntry("#home_page#");
        }
        return rootFile;
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        feedView.setOnTouchListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (feedAdapter != null) {
            feedAdapter.resume();
        }
        EncryptStatistics.logEnter(activity);
        EncryptStatistics.logPage("home");
    }

    @Override
    public void onStateChanged(boolean visible) {
        super.onStateChanged(visible);
        if (!visible) {
            logTracker.clearSelection();
        }
    }

    @Override
    public List<FileSystemEntry> getSelectedFiles() {
        // Copies into a new list, so callers can change the result without touching the tracker's
        // selection.
        return new ArrayList<>(logTracker.getSelectedFiles());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        feedAdapter.notifyDataSetChanged();
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * Keeps only the dy of the latest onScrolled call and fires onScrollSettled when scrolling
     * stops with that last step moving toward the end of the list; a last step of zero or backward
     * fires nothing.
     */
    abstract class HomeScrollListener extends RecyclerView.OnScrollListener {
        private int scrollOffset;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollOffset = dy;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollOffset > 0) {
                onScrollSettled();
            }
        }

        abstract void onScrollSettled();
    }

    @Override
    public void onPageVisibilityChanged(boolean visible) {
        super.onPageVisibilityChanged(visible);
        // Only the hidden case is passed to the activity; becoming visible leaves its home-page
        // flag unchanged.
        if (!visible) {
            Activity activity = getActivity();
            if (activity != null) {
                if (activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) activity).setHomePageVisible(false);
                }
            }
        }
    }
}
