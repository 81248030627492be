/*
 * Builds and drives a row of custom tabs in a TabLayout, one for each window item held by the list
 * from getTabAdapter, along with premium, search and disk-analyzer buttons beside it. Each tab
 * gets a TabItemView that is saved as the tab's tag. TabLayout's select and reselect callbacks
 * click the tab's custom view, whose listener activates the tab, records selectedTabIndex and
 * calls the abstract onTabSelected; unselection deactivates it through the tag. The constructor
 * creates every tab from the adapter and restores its selected index, so the activity's views and
 * window list must already exist.
 */
package app.analysis;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.DiskAnalyzerGuide;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.CrownView;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ViewUtils;
import com.pelvorix.android.view.AnalysisPage;
import com.file.android.filemanaget.R;

public abstract class MainTabBar implements TabLayout.OnTabSelectedListener {
    /**
     * Receives the tab's position after its custom view is clicked, whether by touch or by a
     * TabLayout select or reselect callback.
     */
    public abstract void onTabSelected(int index);

    /**
     * Receives selectedTabIndex, which is the index last recorded by a tab click or by
     * setSelectedTab or restoreSelectedTab.
     */
    public abstract void onCloseTab(int index);

    /**
     * Holds the views of one tab's custom layout and the WindowItem shown there; the instance
     * becomes the TabLayout.Tab's tag so onTabUnselected can reach it later.
     */
    class TabItemView {

        /** 内容 **/
        private WindowItem tab;

        /** 背景 **/
        public View rootView;

        /** 图标 **/
        public ImageView iconView;

        /** 标题 **/
        public TextView titleView;

        /** 关闭按钮 **/
        public ImageView closeView;

        /**
         * The child views are looked up inside the tab's custom view, so setCustomView must run
         * first, as addTab and addTabAt do. Each new instance replaces the click listeners and the
         * tag, which refreshTab relies on.
         */
        public TabItemView(final TabLayout.Tab layoutTab, WindowItem tab) {
            this.tab = tab;
            final View tabView = layoutTab.getCustomView();

            rootView = ViewUtils.findView(tabView, R.id.main_tab_item_root_rl);
            iconView = (ImageView) ViewUtils.findView(tabView, R.id.main_tab_item_icon_iv);
            titleView = (TextView) ViewUtils.findView(tabView, R.id.main_tab_item_title_tv);
            closeView = (ImageView) ViewUtils.findView(tabView, R.id.main_tab_item_close_iv);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseTab(selectedTabIndex);
                }
            });

            // The tab gets its selected look at once, while the alpha reset and the scroll are
            // posted so they run after the layout pass caused by the size and padding changes.
            // Only after that is the position stored and the subclass notified.
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activate();
                    tabView.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.setAlpha(iconView, 1);
                            smoothScrollToTab(layoutTab);
                        }
                    });

                    selectedTabIndex = layoutTab.getPosition();
                    onTabSelected(selectedTabIndex);
                }
            });

            layoutTab.setTag(this);
        }

        /**
         * Fills in the icon and title and resets the tab to the unselected look: alpha 0.3, icon
         * not selected, root not focusable. The look stays this way until activate runs, even for
         * a tab that is currently selected.
         */
        public void bind() {
            // 获取Tab的内容
            Drawable icon = tab.getIcon(activity);
            String title = tab.getTitle(activity);

            iconView.setImageDrawable(icon);
            ViewCompat.setAlpha(iconView, 0.3f);
            iconView.setSelected(false);
            rootView.setFocusable(false);
            titleView.setText(title);
            // The home tab, marked by the path "#home_page#", never shows a close button; bind
            // leaves other tabs' close buttons as they are, since activate and deactivate set
            // them.
            if (tab.getPath().equals("#home_page#")) {
                closeView.setClickable(false);
                closeView.setFocusable(false);
                closeView.setVisibility(View.GONE);
            }

            Drawable closeTabIcon = activity.getResources().getDrawable(
                    R.drawable.icon_close24);
            closeView.setImageDrawable(ViewUtils.tintDrawable(activity, closeTabIcon,
                    R.color.c_4cffffff));
        }

        /**
         * Applies the selected look. The focus ids link the root and the close button, so D-pad
         * right from the tab reaches its close button and left comes back.
         */
        public void activate() {

            if (tab.getPath().equals("#home_page#")) {
                closeView.setVisibility(View.GONE);
                closeView.setClickable(false);
                closeView.setFocusable(false);
            } else {
                closeView.setVisibility(View.VISIBLE);
                closeView.setClickable(true);
                closeView.setFocusable(true);
                rootView.setNextFocusRightId(R.id.main_tab_item_close_iv);
                closeView.setNextFocusLeftId(R.id.main_tab_item_root_rl);
            }
            // 显示标题
            titleView.setVisibility(View.VISIBLE);

            // Padding goes on the left only, using selectedTabPadding (dp_12 from initTabs), and
            // is zero on the right where the close button sits.
            rootView.setBackgroundDrawable(FexApplication.getInstance().getThemeManager()
                    .getDrawable(R.drawable.homepage_currenttab_selector));
            rootView.setPadding(selectedTabPadding, 0, 0, 0);

            // 把icon的大小设置成确定大小
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            // The icon is 15dp on a selected tab and 12dp on an unselected one.
            lp.width = lp.height = activity.getResources().getDimensionPixelOffset(
                    R.dimen.dp_15);
            iconView.setLayoutParams(lp);

            iconView.setSelected(true);
            rootView.setFocusable(true);
        }

        /**
         * Reverses activate: hides the title and close button, clears the background, sets
         * symmetric unselectedTabPadding (dp_4) and shrinks the icon.
         */
        public void deactivate() {
            titleView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
            closeView.setClickable(false);
            closeView.setFocusable(false);

            rootView.setBackgroundResource(android.R.color.transparent);
            rootView.setPadding(unselectedTabPadding, 0, unselectedTabPadding,
                    0);

            // 把icon的大小设置成确定大小
            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            lp.width = lp.height = activity.getResources().getDimensionPixelOffset(
                    R.dimen.dp_12);
            iconView.setLayoutParams(lp);

            iconView.setSelected(false);
            rootView.setFocusable(false);
            // The focus request is posted so that it runs after the visibility and size changes
            // above have been applied.
            iconView.post(new Runnable() {
                @Override
                public void run() {
                    iconView.setFocusable(true);
                    iconView.requestFocus();
                }
            });
            ViewCompat.setAlpha(iconView, 0.3f);
        }
    }

    /**
     * Used for resource lookups and, when it is a FileExplorerActivity, for the current path, page
     * and window list.
     */
    private Activity activity;

    /** 当前选中的Tab位置 **/
    private int selectedTabIndex = -1;

    /**
     * Created while the constructor runs, so it posts to that thread; it only drives the TV focus
     * check.
     */
    private Handler handler = new Handler();
    // 选中tab时的padding
    private int selectedTabPadding;
    // 非选中tab时的padding
    private int unselectedTabPadding;

    private TabLayout tabLayout;

    private View rightButtonParent;
    private final View premiumButton;
    private final CrownView premiumIcon;
    /**
     * Counts how many times updatePremiumVisibility has turned the premium button visible; only
     * the first time plays the full crown animation.
     */
    private int visibleCount = 0;

    private View searchButton;
    private ImageView searchIcon;

    private View analyzerButton;
    private ImageView analyzerIcon;

    public MainTabBar(Activity activity) {
        this.activity = activity;
        tabLayout = (TabLayout) activity.findViewById(R.id.main_tabLayout);
        rightButtonParent = activity.findViewById(R.id.main_tab_right_btn_parent_ll);

        premiumButton = activity.findViewById(R.id.main_tab_premium_btn);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts only inside a FileExplorerActivity and only for home or local
                // paths, passing a different numeric code and route label for each; any other path
                // does nothing.
                if (MainTabBar.this.activity instanceof FileExplorerActivity) {
                    String path = ((FileExplorerActivity)MainTabBar.this.activity).getCurrentPath();
                    String from = "";
                    if (PathUtils.isHomePath(path)) {
                        from = "Home";
                        PremiumHelper.openPremium(MainTabBar.this.activity, 7, TraceRoute.create(from));
                    } else if(PathUtils.isLocalPath(path)) {
                        from = "Local";
                        PremiumHelper.openPremium(MainTabBar.this.activity, 10, TraceRoute.create(from));
                    }
                }
            }
        });
        premiumIcon = (CrownView) activity.findViewById(R.id.main_tab_premium_icon_iv);

        searchButton = activity.findViewById(R.id.main_tab_search_btn);
        searchIcon = (ImageView) activity.findViewById(R.id.main_tab_search_icon_iv);
        searchIcon.setImageDrawable(ThemeManager.getInstance().getTintedDrawable(R.drawable.toolbar_search, R.color.tint_color_menu_white));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainTabBar.this.activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) MainTabBar.this.activity).onSearchClicked();
                    if (((FileExplorerActivity) MainTabBar.this.activity).getCurrentPage() instanceof HomePage) {
                        EncryptStatistics.reportHomeSearch(MainTabBar.this.activity);
                    }
                }
            }
        });

        analyzerButton = activity.findViewById(R.id.main_tab_analyzer_btn);
        analyzerIcon = (ImageView) activity.findViewById(R.id.main_tab_analyzer_icon_iv);
        // The analyzer icon stays highlighted until the first click, which is stored in
        // AppSettings and so carries over to later sessions.
        if (AppSettings.getInstance().isDiskAnalyzerClicked()) {
            analyzerIcon.setImageResource(R.drawable.toolbar_diskanalyzer_nomal);
        } else {
            analyzerIcon.setImageResource(R.drawable.toolbar_diskanalyzer_highlight);
        }
        analyzerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setDiskAnalyzerClicked(true);
                analyzerIcon.setImageResource(R.drawable.toolbar_diskanalyzer_nomal);
                // The click always clears the highlight, but the guide opens only when the current
                // page is an AnalysisPage.
                if (MainTabBar.this.activity instanceof FileExplorerActivity) {
                    if (((FileExplorerActivity)MainTabBar.this.activity).getCurrentPage() instanceof AnalysisPage) {
                        DiskAnalyzerGuide diskAnalyzerGuide = new DiskAnalyzerGuide();
                        diskAnalyzerGuide.openDiskAnalyzer(MainTabBar.this.activity);
                    }
                }
            }
        });

        // The listener is set before initTabs, so selecting the restored tab there goes through
        // onTabSelected, performClick and activation.
        tabLayout.setOnTabSelectedListener(this);

        initTabs();

        // 每秒检查一次焦点，给获得焦点的tab设置背景
        if (StringUtils.isOnTv()) {
            // On TV, this checks once a second whether the tab strip's focused child and its
            // deepest focused view share an id, and if so sets the grid background on that view.
            // Rescheduling stops once the activity is null or finishing. An exception also stops
            // it, because postDelayed is then skipped.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (MainTabBar.this.activity != null && !MainTabBar.this.activity.isFinishing()
                                && tabLayout != null) {
                            View focusView = tabLayout.findFocus();
                            View tabViewFocus = tabLayout.getFocusedChild();
                            if (tabViewFocus != null && focusView != null
                                    && tabViewFocus.getId() == focusView.getId()) {
                                focusView
                                        .setBackgroundResource(R.drawable.background_content_grid);
                            }
                            handler.postDelayed(this, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public void startPremiumAnimation() {
        premiumIcon.startCrownAnimation(-1);
    }

    public void stopPremiumAnimation() {
        premiumIcon.stopCrownAnimation();
    }

    /**
     * For example, on a home path with premium available but not owned and the button gone, it
     * becomes visible, visibleCount goes from 0 to 1 and playCrownAnimation is posted until after
     * layout. If it is later hidden and shown again, startCrownAnimation(-1) runs instead. If the
     * button is already visible, nothing changes.
     */
    public void updatePremiumVisibility(String path) {
        if (PathUtils.isHomePath(path) || PathUtils.isLocalPath(path)) {
            if (!PremiumManager.getInstance().isAvailable() || PremiumManager.getInstance().isPremium()) {
                premiumButton.setVisibility(View.GONE);
            } else {
                if (premiumButton.getVisibility() != View.VISIBLE) {
                    premiumButton.setVisibility(View.VISIBLE);
                    if (visibleCount++ == 0) {
                        premiumIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                premiumIcon.playCrownAnimation();
                            }
                        });
                    } else {
                        premiumIcon.startCrownAnimation(-1);
                    }
                }
            }
        } else {
            premiumButton.setVisibility(View.GONE);
        }
    }

    public void onTabBarReady() {

    }

    /************** operate tabs manually ********************************************/

    protected void initTabs() {
        // Both paddings must be set before any tab is activated, because activate and deactivate
        // read them.
        selectedTabPadding = activity.getResources()
                .getDimensionPixelOffset(R.dimen.dp_12);
        unselectedTabPadding = activity.getResources()
                .getDimensionPixelOffset(R.dimen.dp_4);

        // 从数据中恢复选中的tab
        int index = getTabAdapter().getSelectedIndex();
        // The count is read from the adapter on every pass, and each item is added unselected, so
        // no callbacks fire until setSelectedTab runs.
        for (int i = 0; i < getTabCount(); ++i) {
            addTab(getTabAdapter().getItem(i));
        }
        setSelectedTab(index);
    }

    protected int getTabCount() {
        return getTabAdapter().getCount();
    }

    /**
     * Reads the index saved in the window list again and stores it in selectedTabIndex before
     * selecting.
     */
    public void restoreSelectedTab() {
        // 从数据中恢复选中的tab
        selectedTabIndex = getTabAdapter().getSelectedIndex();
        setSelectedTab(selectedTabIndex);
    }

    public void selectTab(int index) {
        if (index < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            // Calls TabLayout's member removeTabAt with the index.
            tabLayout.removeTabAt(index);
        }
    }

    public void addTab(WindowItem tabItem) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.main_tab_item_layout);
        // The TabItemView is created and bound before the tab is added, and adding with false
        // keeps the new tab unselected.
        new TabItemView(tab, tabItem).bind();
        tabLayout.addTab(tab, false);
    }

    public void addTabAt(WindowItem tabItem, int index) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.main_tab_item_layout);
        new TabItemView(tab, tabItem).bind();
        // Same as addTab, but inserts the tab at the given position, which shifts the positions of
        // later tabs.
        tabLayout.addTab(tab, index, false);
    }

    public void onTabScrolled(int position, float positionOffset) {
        if (position < tabLayout.getTabCount()) {
            int count = tabLayout.getTabCount();
        }
    }

    /**
     * An index at or past the tab count is ignored; with three tabs, index 3 changes nothing.
     * select() is called only if the tab is not already selected, so this does not fire
     * onTabReselected.
     */
    public void setSelectedTab(int index) {
        if (index < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            selectedTabIndex = index;
            if (!tabLayout.getTabAt(selectedTabIndex).isSelected()) {
                // 代码触发的选中的tab
                tabLayout.getTabAt(selectedTabIndex).select();
            }
        }
    }

    /**
     * Rebinds the tab at the index to the adapter's current item by building a new TabItemView,
     * which also resets the tab to the unselected look.
     */
    public void refreshTab(int index) {
        if (index < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            WindowItem item = getTabAdapter().getItem(index);
            new TabItemView(tabLayout.getTabAt(index), item).bind();
        }
    }

    /**
     * Outside a FileExplorerActivity, a new WindowListManager is returned on each call, so nothing
     * is shared between calls.
     */
    public WindowListManager getTabAdapter() {
        if (activity instanceof FileExplorerActivity) {
            return ((FileExplorerActivity) activity).getWindowListManager();
        }

        return new WindowListManager();
    }

    /**
     * Reselection and selection both go through performClick, so touch, keyboard and code-driven
     * selection all use the custom view's click listener.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            tab.getCustomView().performClick();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            tab.getCustomView().performClick();
        }
    }

    /**
     * The tag is the TabItemView set in its constructor; a tab without one is skipped.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab.getTag() != null) {
            ((TabItemView) tab.getTag()).deactivate();
        }
    }

    /**
     * Offset 0 aligns the strip with the start of the tab, and false leaves the selected state of
     * the tab text unchanged.
     */
    private void smoothScrollToTab(final TabLayout.Tab tab) {
        // 滚动到新选中的tab
        tabLayout.setScrollPosition(tab.getPosition(), 0, false);
    }

    public void showRightButton() {
        if (rightButtonParent != null) {
            rightButtonParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout, whereas hideAnalyzerButton uses GONE and
     * gives its space back.
     */
    public void hideRightButton() {
        if (rightButtonParent != null) {
            rightButtonParent.setVisibility(View.INVISIBLE);
        }
    }

    public void showSearchButton() {
        if (rightButtonParent != null) {
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideSearchButton() {
        if (searchButton != null) {
            searchButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideAnalyzerButton() {
        if (analyzerButton != null) {
            analyzerButton.setVisibility(View.GONE);
        }
    }
}
