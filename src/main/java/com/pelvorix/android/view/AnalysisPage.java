/*
 * Drives the storage-analysis screen in two phases: a loading view with a per-category progress
 * list, then a result list with a popup for switching category. The page registers itself with the
 * AnalysisCtrl singleton in initViews, and from then on the controller calls back into
 * showLoading, updateItem, addItem(s) and showResult. loadWithParams decides whether to start a
 * fresh analysis or reattach to one the controller already holds. currentPath, openFrom and
 * loadingItems are shared across these callbacks. initViews must run before any of them, because
 * every view and adapter field is assigned there.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.biz.cards.cardfactory.CardRepository;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisItemFilter;
import com.pelvorix.android.pop.app.analysis.AnalysisOptions;
import com.pelvorix.android.pop.app.analysis.view.AnalysisLoadingView;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.AnalysisPopupAdapter;
import app.analysis.AnalysisResultAdapter;
import app.analysis.DensityUtils;
import app.analysis.DirectoryState;
import app.analysis.FileIconLoader;
import app.analysis.ImageScrollListener;
import app.analysis.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisPage extends BaseViewPage {

    private Context context;
    //加载页面
    private View loadingLayout;
    /**
     * Progress list shown while analysis runs; its rows come from loadingItems through
     * loadingAdapter.
     */
    private RecyclerView loadingList;
    private AnalysisLoadingView loadingView;
    private TextView titleText;
    private TextView pathText;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced with a fresh instance on every showLoading, so stale row bindings from an earlier
     * run are dropped.
     */
    private AnalysisItemAdapter loadingAdapter;
    //结果页面
    private View container;
    private LinearLayout categoryContent;
    private ImageView arrowIcon;
    private TextView categoryText;
    private RecyclerView recyclerView;
    /**
     * Replaced on every showLoading after release() is called on the old one; addItem, addItems
     * and updateItem always reach whichever instance is current.
     */
    private AnalysisResultAdapter resultAdapter;
    //弹窗
    private PopupWindow categoryPopup;
    private AnalysisPopupAdapter popupAdapter;

    //数据
    private String currentPath = null;
    /**
     * Backing list for loadingAdapter. refreshViews refills this same instance instead of
     * replacing it, so the adapter and findItemIndex keep seeing one list. findItemIndex sets the
     * finished flags on its entries.
     */
    private List<AnalysisOptions> loadingItems;

    /**
     * 从哪个入口打开的
     */
    private String openFrom = "";

    /**
     * Only stores the context; view lookup is deferred to initViews.
     */
    public AnalysisPage(Context context, DirectoryState state, PageConfig config) {
        super(context, state, config);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.analysis_grid_layout;
    }

    /**
     * The arrow starts rotated to 180 as its closed state. toggleCategoryPopup turns it to 0 and
     * the popup's dismiss listener turns it back. Both lists use WrapContentLinearLayoutManager,
     * each with its own instance.
     */
    @Override
    protected void initViews() {
        AnalysisCtrl.getInstance().setAnalysisPage(this);

        loadingItems = new ArrayList<AnalysisOptions>();

        loadingLayout = findView(R.id.analysis_loading_popview_rlt_loading);
        loadingView = (AnalysisLoadingView) findView(R.id.analysis_loading_popview_view_loading);
        loadingList = (RecyclerView) findView(R.id.analysis_loading_popview_lst);
        loadingList.setHasFixedSize(true);
        pathText = (TextView) findView(R.id.analysis_loading_popview_txt_path);
        titleText = (TextView) findView(R.id.tv_title);
        layoutManager = new WrapContentLinearLayoutManager(pageContext);
        loadingList.setLayoutManager(layoutManager);
        loadingAdapter = new AnalysisItemAdapter();
        loadingList.setAdapter(loadingAdapter);
        loadingList.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.analysis_loading_below_path_block_color));

        container = findView(R.id.analysis_container);
        categoryContent = (LinearLayout) findView(R.id.ll_analysis_catgory_content);
        arrowIcon = (ImageView) findView(R.id.iv_icon_down_arrow);
        ViewCompat.setRotation(arrowIcon, 180);
        categoryText = (TextView) findView(R.id.tv_analysis_catgory);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(pageContext);
        recyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        // Ties icon loading in the result list to scroll state through the shared FileIconLoader.
        ImageScrollListener imageScrollListener = new ImageScrollListener(FileIconLoader.getLoader());
        recyclerView.addOnScrollListener(imageScrollListener);
        resultAdapter = new AnalysisResultAdapter(pageContext);
        recyclerView.setAdapter(resultAdapter);
        categoryContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCategoryPopup(v);
                EventReporter.getInstance().logEventValue("analyze_list_click", "click");
            }
        });
    }

    @Override
    protected void onRelease() {

    }

    /**
     * With params, the controller is reset and openFrom is normalised first. A new analysis starts
     * when the page already has a currentPath, when the controller has no last path, or when the
     * last path differs from the requested one. Only when the last path equals the raw "path"
     * param does the page reattach: the loading view if still analysing, or the finished results
     * with animation. Without params, nothing starts; the page only reattaches if it was never
     * opened and the controller remembers a path.
     */
    @Override
    protected void loadWithParams(FileSystemEntry fe, TypedMap params) {

        if (params != null) {
            resetAnalysis();
            String path = params.getString("path");
            String appName = params.getString("appName");
            String packageName = params.getString("packageName");
            AnalysisItemFilter problemFilter = (AnalysisItemFilter) params.get("scene");
            final String openFrom = params.getString("openFrom");
            // Keeps openFrom non-null, so the statistics JSON in showLoading and logShowStatistics
            // always carries a string.
            this.openFrom = !TextUtils.isEmpty(openFrom) ? openFrom : "";
            AppLog.logError("analysisopen", "openFrom : " + openFrom);
            if (TextUtils.isEmpty(currentPath)) { //分析界面没有打开过
                String _path = AnalysisCtrl.getInstance().getLastPath();
                if (TextUtils.isEmpty(_path)) { //没有分析过
                    currentPath = PathUtils.formatPath(path);
                    AnalysisCtrl.getInstance().startAnalysis(path, appName, packageName, problemFilter); //开始分析
                } else {
                    // The comparison uses the unformatted path param, while the other branches
                    // store the formatted form in currentPath.
                    if (_path.equals(path)) { //分析过并且是同一个页面
                        currentPath = _path;
                        //是否分析中
                        if (AnalysisCtrl.getInstance().isAnalyzing()) {
                            showLoading(); //显示加载进度
                        } else { //分析过
                            if (AnalysisCtrl.getInstance().isFinished()) {
                                updateCategoryText(currentPath);
                                // A finished analysis with null results leaves only the category
                                // text updated, and the loading layout keeps whatever state it
                                // had.
                                if (AnalysisCtrl.getInstance().getResults() != null) { //结果不为空
                                    showResult(true);
                                }
                            }
                        }
                    } else { //分析的不是相同页面
                        currentPath = PathUtils.formatPath(path);
                        AnalysisCtrl.getInstance().startAnalysis(path, appName, packageName, problemFilter); //开始分析
                    }
                }
            } else { //重新分析
                currentPath = PathUtils.formatPath(path);
                AnalysisCtrl.getInstance().startAnalysis(path, appName, packageName, problemFilter); //开始分析
            }
        } else {
            if (TextUtils.isEmpty(currentPath)) { //分析界面没有打开过
                String _path = AnalysisCtrl.getInstance().getLastPath();
                if (!TextUtils.isEmpty(_path)) { //分析过
                    currentPath = _path;
                    if (AnalysisCtrl.getInstance().isAnalyzing()) { //是否分析中
                        showLoading(); //显示加载进度
                    } else { //分析过
                        if (AnalysisCtrl.getInstance().isFinished()) {
                            updateCategoryText(currentPath);
                            if (AnalysisCtrl.getInstance().getResults() != null) { //结果不为空
                                showResult(true);
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onExit() {
        // Controller state is cleared only for a finished analysis of a local path. Otherwise it
        // stays, so reopening the page can reattach through getLastPath.
        if (AnalysisCtrl.getInstance().isFinished() && PathUtils.isLocalPath(currentPath)) { //分析完成
            AnalysisCtrl.getInstance().clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public String getPageUrl() {
        return "analysis://";
    }

    @Override
    public void onSelected(int filenum) {

    }

    /**
     * Resets the page for a new run in this order: drops the "analysis" card key, shows the
     * loading layout, logs the show event, and swaps in a new loading adapter before refreshViews.
     * That ordering makes refreshViews' notifyDataSetChanged reach the new adapter. It then hides
     * the results and releases the old result adapter, replacing it with one that carries
     * openFrom.
     */
    public void showLoading() {
        CardRepository.getInstance().onKeyRemoved("analysis");
        loadingLayout.setVisibility(View.VISIBLE);
        //logging statistics
        JSONObject object = new JSONObject();
        try {
            object.put("eventValue", "show");
            object.put("from", openFrom);
            EventReporter.getInstance().logEventDirect("analyze_loading_show", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.loadingAdapter = new AnalysisItemAdapter();
        loadingList.setAdapter(loadingAdapter);

        loadingView.startLoading();
        refreshViews();
        container.setVisibility(View.GONE);

        resultAdapter.release();
        resultAdapter = new AnalysisResultAdapter(pageContext);
        resultAdapter.openFrom = openFrom;
        recyclerView.setAdapter(resultAdapter);

        updateCategoryText(currentPath);
    }


    /**
     * Results are set only when the controller has them, so a null list leaves the freshly created
     * adapter empty. The loading spinner is stopped either way.
     */
    public void showResult(boolean hasAnimator) {
        logShowStatistics();
        CopyOnWriteArrayList<ListItem> results = AnalysisCtrl.getInstance().getResults();
        if (results != null) {
            resultAdapter.setItems(results);
            resultAdapter.loadCards("analysis", true);
        }
        loadingView.stopLoading();
        container.setVisibility(View.VISIBLE);
        if (hasAnimator) {
            {
                // Exit effect for the loading layout: it fades from 1 to 0 while shrinking to half
                // size around its centre, both over 500 ms. Meanwhile the result container slides
                // in from the bottom over the same 500 ms.
                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                alphaAnimation.setDuration(500);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(500);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                loadingLayout.startAnimation(animationSet);
            }
            {
                Animation animation = AnimationUtils.loadAnimation(pageContext, R.anim.slide_in_from_bottom);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(500);
                container.startAnimation(animation);
            }
        }
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 页面默认show统计
     */
    private void logShowStatistics() {
        // Picks the category label by testing path kinds in a fixed order, and the first match
        // wins. For a local path the loop has no break, so the last storage root that matches
        // decides. For example, with root "/storage/emulated/0", a currentPath equal to the root
        // gives "sdcard", while "/storage/emulated/0/DCIM" contains the root and gives "path". If
        // nothing matches, "" is sent. Any exception, not only JSONException, is caught and
        // printed, so statistics never interrupt showResult.
        if(TextUtils.isEmpty(currentPath)) return;
        //logging statistics
        try {
            String category = "";
            if (PathUtils.isMusicPath(currentPath)) { //音乐
                category = "music";
            } else if (PathUtils.isAppPath(currentPath)) {//应用
                category = "app";
            } else if (PathUtils.isDocumentPath(currentPath)) { //文档
                category = "doc";
            } else if (PathUtils.isVideoPath(currentPath)) { //视频
                category = "video";
            } else if (PathUtils.isPicturePath(currentPath) || PathUtils.isImagePath(currentPath)) { //图片
                category = "photo";
            } else if (PathUtils.isLocalPath(currentPath)) {
                for (String item : PathUtils.getStoragePaths()) {
                    if (item.contains(currentPath)) {//sd卡
                        category = "sdcard";
                    } else if (currentPath.contains(item)) {//路径
                        category = "path";
                    }
                }
            }
            JSONObject object = new JSONObject();
            object.put("category", category);
            object.put("from", openFrom);
            EventReporter.getInstance().logEventDirect("Analysis_show_pv", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses a running analysis if another page has become current, then stops the spinner and
     * notifies both the controller and the result adapter that the page is hidden.
     */
    @Override
    public void onHide() {
        super.onHide();

        resumeAnalysisIfVisible();

        loadingView.stopLoading();

        AnalysisCtrl.getInstance().onPageHide();
        if (resultAdapter != null)
            resultAdapter.onPageHidden();
    }

    /**
     * 点击详情的类型切换
     *
     * @param view
     */
    private void toggleCategoryPopup(View view) {
        // On later opens the existing popup's selection is reset to currentPath before showing, so
        // a highlight left from an earlier pick matches the page again. Every open rotates the
        // arrow to 0 and dims the window to half alpha; the dismiss listener undoes both.
        if (categoryPopup == null) {
            showCategoryPopup(view);
        } else {
            if (popupAdapter != null) //恢复到当前状态
                popupAdapter.setSelectedPath(currentPath);
            categoryPopup.showAsDropDown(view); //显示
        }
        ViewCompat.setRotation(arrowIcon, 0);
        setWindowAlpha(0.5f);
    }

    /**
     * Dims the whole activity window behind the popup through the activity's static instance.
     * Nothing happens when that instance is null.
     */
    private void setWindowAlpha(float alpha) {
        FileExplorerActivity fileExplorerAc = FileExplorerActivity.getInstance();
        if (fileExplorerAc != null) {
            WindowManager.LayoutParams layoutParams = fileExplorerAc.getWindow().getAttributes();
            layoutParams.alpha = alpha;
            fileExplorerAc.getWindow().setAttributes(layoutParams);
        }
    }

    private void showCategoryPopup(View anchor) {
        View view = LayoutInflater.from(pageContext).inflate(R.layout.analysis_pop, null);
        popupAdapter = new AnalysisPopupAdapter(pageContext);
        popupAdapter.setSelectedPath(currentPath);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(popupAdapter);

        // The width is a fixed 250 dp converted to pixels; the height wraps the list.
        categoryPopup = new PopupWindow(view, DensityUtils.dipToPx(pageContext, 250),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopup.setBackgroundDrawable(pageContext.getResources()
                .getDrawable(R.drawable.toolbar_edit_more_bg));
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        categoryPopup.update();
        categoryPopup.setTouchable(true);
        categoryPopup.setFocusable(true);
        categoryPopup.showAsDropDown(anchor);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, which restores the arrow and window alpha, then asks the
                // controller to analyse the chosen path. The selection is updated so the reopened
                // popup highlights the new choice.
                AnalysisPopupAdapter.PopupItem item = (AnalysisPopupAdapter.PopupItem) parent.getAdapter().getItem(position);
                categoryPopup.dismiss();
                AnalysisCtrl.getInstance().analyzePath(item.path, null);
                popupAdapter.setSelectedPath(item.path); //刷新列表表明选中
            }
        });

        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewCompat.setRotation(arrowIcon, 180);
                setWindowAlpha(1f);
            }
        });

    }

    /**
     * Sets the header label with a different test order from logShowStatistics: app is checked
     * before music, and the "all" case returns early after setting its text. In the local-path
     * loop, the first storage root that contains the path breaks out with a storage label. A
     * subfolder match does not break, so a later root can still overwrite it. A local path
     * matching no root leaves the label empty, and a non-local path gets the disk label.
     */
    private void updateCategoryText(final String path) {
        String title = "";
        if(PathUtils.isAppPath(path)) {//应用
            title = getString(R.string.analysis_app);
        } else if (PathUtils.isMusicPath(path)) { //音乐
            title = getString(R.string.analysis_music);
        } else if (PathUtils.isPicturePath(path) || PathUtils.isImagePath(path)) { //图片
            title = getString(R.string.analysis_photos);
        } else if (PathUtils.isVideoPath(path)) { //视频
            title = getString(R.string.analysis_video);
        } else if (PathUtils.isDocumentPath(path)) { //文档
            title = getString(R.string.analysis_document);
        } else if(PathUtils.isAnalysisAllPath(path)){
            title = getString(R.string.analysis_all);
            categoryText.setText(title);
            return;
        }else if (PathUtils.isLocalPath(path)) {
            for (String item : PathUtils.getStoragePaths()) {
                if (item.contains(path)) {//sd卡
                    final String desc = PathUtils.getStorageName(item);
                    String title_end = desc;
                    // Mounted storage is labelled internal or external; otherwise the name from
                    // getStorageName is used. Either label is followed by the analysis flag text.
                    if (PathUtils.isMountedStorage(item)) {
                        title_end = PathUtils.isInternalStorage(AppContext.getContext(), item) ? FexApplication.getInstance().getString(R.string.storage_internal) : FexApplication.getInstance().getString(R.string.storage_external);
                    }
                    title = title_end + " " + getString(R.string.analysis_flag);
                    break;
                }else if (path.contains(item)) {//路径
                    title = getString(R.string.analysis_dir);
                }
            }
        } else { //磁盘类型
            title = getString(R.string.disk_analysis);
        }
        categoryText.setText(title);
    }

    /**
     * 加载页面刷新
     */
    private void refreshViews() {
        loadingItems.clear();
        loadingItems.addAll(AnalysisCtrl.getInstance().getLoadingItems());

        if (PathUtils.isAppPath(currentPath)) {
            titleText.setText(pageContext.getResources().getString(R.string.analysis_app));
        } else if (PathUtils.isMusicPath(currentPath)) { //音乐
            titleText.setText(pageContext.getResources().getString(R.string.analysis_music));
        } else if (PathUtils.isDocumentPath(currentPath)) { //文档
            titleText.setText(pageContext.getResources().getString(R.string.analysis_document));
        } else if (PathUtils.isVideoPath(currentPath)) { //视频
            titleText.setText(pageContext.getResources().getString(R.string.analysis_video));
        } else if (PathUtils.isPicturePath(currentPath) || PathUtils.isImagePath(currentPath)) { //图片
            titleText.setText(pageContext.getResources().getString(R.string.analysis_photos));
        } else if(PathUtils.isAnalysisAllPath(currentPath)){
            titleText.setText(pageContext.getResources().getString(R.string.analysis_all));
        } else if (PathUtils.isLocalPath(currentPath)) {
            for (String item : PathUtils.getStoragePaths()) {
                if (item.contains(currentPath)) { //手机存储或sd或otg
                    final String desc = PathUtils.getStorageName(item);
                    String title_end = desc;
                    if (PathUtils.isMountedStorage(item)) {
                        title_end = PathUtils.isInternalStorage(AppContext.getContext(), item) ? FexApplication.getInstance().getString(R.string.storage_internal) : FexApplication.getInstance().getString(R.string.storage_external);
                    }
                    titleText.setText(title_end + " " + pageContext.getResources().getString(R.string.analysis_flag));
                    break;
                } else if (currentPath.contains(item)) { //根目录下的某个文件夹
                    titleText.setText(pageContext.getResources().getString(R.string.analysis_dir));
                    break;
                }
            }
        } else {
            titleText.setText(pageContext.getResources().getString(R.string.disk_analysis));
        }
        loadingAdapter.notifyDataSetChanged();

        if (PathUtils.isLocalPath(currentPath)) {
            pathText.setText(currentPath);
        } else {
            pathText.setText(FexApplication.getInstance().getText(R.string.analysis_page_loading_path));
        }
    }

    /**
     * 分析数据更新
     *
     * @param state
     * @param item
     */
    public void updateItem(int state, ListItem item) {
        if (AnalysisCtrl.getInstance().isFinished()) { //分析完成的回调
            resultAdapter.addItem(item);
        } else { //分析中的数据更新
            int index = findItemIndex(state);
            if (index != -1 && loadingAdapter != null) {
                loadingAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Linear scan with a side effect: the first entry whose type equals state gets finished set to
     * true, and its index is returned. With types [1, 3, 5] and state 3, entry 1 is flagged and 1
     * is returned. A duplicate type later in the list is never reached. No match returns -1.
     */
    private int findItemIndex(int state) {
        for (int i = 0; i < loadingItems.size(); i++) {
            AnalysisOptions options = loadingItems.get(i);
            if (options.type == state) {
                options.finished = true;
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onShow() {
        super.onShow();
        //若分析中且当前不是分析页，通知分析暂停
        resumeAnalysisIfVisible();
    }

    /**
     * Only ever pauses: it calls pauseAnalysis while the controller is analysing and the
     * activity's current page is not an AnalysisPage. It assumes pageContext is a
     * FileExplorerActivity, and any other context fails the cast.
     */
    private void resumeAnalysisIfVisible() {
        FileExplorerActivity fae = (FileExplorerActivity) pageContext;
        BaseFileGridViewWrapper basePage = fae.getCurrentPage();
        boolean isAnalysis = basePage != null && basePage instanceof AnalysisPage;

        if (AnalysisCtrl.getInstance().isAnalyzing() && !isAnalysis) {
            AnalysisCtrl.getInstance().pauseAnalysis();
        }
    }

    /**
     * Reads the outer loadingItems live, so the row count follows every refill done in
     * refreshViews.
     */
    private class AnalysisItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AnalysisItemHolder(LayoutInflater.from(pageContext).inflate(R.layout.analysis_loading_popview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((AnalysisItemHolder) holder).bind(loadingItems.get(position));
        }

        @Override
        public int getItemCount() {
            return loadingItems.size();
        }
    }

    private class AnalysisItemHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView finishedIcon;
        private TextView itemTitle;

        public AnalysisItemHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.analysis_loading_popview_item_progressbar);
            finishedIcon = (ImageView) itemView.findViewById(R.id.analysis_loading_popview_item_img_finished);
            itemTitle = (TextView) itemView.findViewById(R.id.analysis_loading_popview_item_txt);
        }

        /**
         * A finished row hides its progress bar with INVISIBLE and shows the check icon. An
         * unfinished row removes the icon with GONE and shows the progress bar.
         */
        public void bind(AnalysisOptions options) {
            if (options.finished) {
                progressBar.setVisibility(View.INVISIBLE);
                finishedIcon.setVisibility(View.VISIBLE);
            } else {
                finishedIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            itemTitle.setText(options.name);
        }
    }

    /**
     * Delegates to the controller; loadWithParams calls it before reading getLastPath.
     */
    private void resetAnalysis() {
        AnalysisCtrl.getInstance().reset();
    }

    /**
     * Passes the item straight to the current result adapter, whichever instance showLoading last
     * installed.
     */
    public void addItem(ListItem item) {
        resultAdapter.addItem(item);
    }

    /**
     * Bulk form of addItem, forwarded to the current result adapter.
     */
    public void addItems(Object[] items){
        resultAdapter.addItems(items);
    }
}
