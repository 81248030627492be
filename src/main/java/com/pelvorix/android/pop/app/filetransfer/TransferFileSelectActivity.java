/*
 * Lets the user pick files to send, showing one tab per storage root followed by five category
 * tabs, each backed by a FileSelectFragment in the same order. Paging between tabs replaces
 * currentFragment, and every selection, back or toolbar action ends in refreshAll, which
 * recomputes the confirm button label and the toolbar item visibility from that fragment's counts.
 * On confirm, only the current fragment's items go either into
 * FileTransferSendActivity.sendFilePaths with RESULT_OK, in continue mode, or to a newly started
 * FileTransferSendActivity. Leaving through back or home asks for confirmation and restores the
 * hotspot configuration before finishing.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.TransferPage;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.ActionMenuItem;
import app.analysis.AppFile;
import app.analysis.AppFileFragment;
import app.analysis.BaseActivity;
import app.analysis.DocumentFileFragment;
import app.analysis.FileSelectFragment;
import app.analysis.ImageFileFragment;
import app.analysis.LocalFileListFragment;
import app.analysis.MusicFileFragment;
import app.analysis.VideoFileFragment;

import java.util.ArrayList;
import java.util.List;

public class TransferFileSelectActivity extends BaseActivity implements
        FileSelectFragment.SelectionListener {

    private String logTag = "tag";

    protected Toolbar toolbar;

    TabLayout tabLayout;
    ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;//选择文件activity,管理文件、应用，图片，音频，视频文件分类的集合，管理Fragment
    /**
     * Index i here is the page and tab index i: storage-root fragments come first, then the five
     * category fragments, matching the order of the labels in resources.
     */
    final List<FileSelectFragment> fragments = new ArrayList<>();//存放可选择文件的fragment

    TextView confirmButton;
    public FileSelectFragment currentFragment;//被选中的文件分类
    /**
     * After onCreate this holds the storage root paths from getStoragePaths, not user-selected
     * files.
     */
    public List<String> selectedPaths = new ArrayList<>();

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_select_file);
        setTitle(getString(R.string.sender_select_file_title));

        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();


        setupConfirmButton();

        // The "iscontinue" extra decides whether confirming returns a result to the caller or
        // starts the send screen.
        continueMode = getIntent().getBooleanExtra("iscontinue", false);
        selectedPaths = getStoragePaths();
        tabLayout = (TabLayout) findViewById(R.id.activity_file_tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        List<String> resources = new ArrayList<>();
        // One tab label and one LocalFileListFragment rooted at that path are built per storage
        // root, so the primary storage tab comes first whenever getStoragePaths moved it to the
        // front.
        for (String path : selectedPaths) {
            resources.add(AppConfig.getPathDisplayName(path));//添加内部存储，sd卡存储选项
            LocalFileListFragment fragment = new LocalFileListFragment();
            fragment.setRootPath(path);
            fragments.add(fragment);
        }

        //管理可选文件分类类型选项
        resources.add(getResources().getString(R.string.category_apk));
        resources.add(getResources().getString(R.string.category_picture));
        resources.add(getResources().getString(R.string.category_music));
        resources.add(getResources().getString(R.string.category_movie));
        resources.add(getResources().getString(R.string.category_book));

        for (String resource : resources) {
            tabLayout.addTab(tabLayout.newTab().setText(resource));
        }

        viewPager = (ViewPager) findViewById(R.id.activity_file_viewpager);
        // These five are added in the same order as the five category labels above, which keeps
        // tab titles aligned with their fragments.
        fragments.add(new AppFileFragment());
        fragments.add(new ImageFileFragment());
        fragments.add(new MusicFileFragment());
        fragments.add(new VideoFileFragment());
        fragments.add(new DocumentFileFragment());

        pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), fragments, resources);
        // Keeps one page on each side of the visible page alive in memory.
        viewPager.setOffscreenPageLimit(1);//能滑动的范围
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // With no storage paths, index 0 is the AppFileFragment, so this still picks a valid page.
        currentFragment = fragments.get(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {//页面选择，改变回调
            @Override
            public void onPageSelected(int position) {
                // The pager position indexes fragments directly because tabs and fragments share
                // one order. The new fragment's adapter is notified and the button and menu are
                // recomputed from its counts.
                currentFragment = fragments.get(position);
                currentFragment.notifyAdapterChanged();
                refreshAll();
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

    }

    private void setupConfirmButton() {
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        // Starts disabled with a zero count; updateConfirmButton later replaces both from the
        // current fragment.
        confirmButton.setEnabled(false);
        confirmButton.setText(getText(R.string.action_send) + " (0)");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (continueMode) {
                    // Only the visible fragment's items are collected and appended to the shared
                    // static list, so selections on other tabs are not sent.
                    FileTransferSendActivity.sendFilePaths.addAll(FileTransferSendActivity.collectPaths(currentFragment.getItems()));
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                } else
                    FileTransferSendActivity.start(TransferFileSelectActivity.this,
                            currentFragment.getItems());
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getNavigationIcon(), R.color.white));
    }

    @Override
    public void onPositionSelected(int position) {
        AppLog.logVerbose(logTag, "TransferFileSelectActivity update confirmbth text");
        refreshAll();
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance at back, for example to step up a folder;
        // only if it declines does the activity pop its back stack or, when that stack is empty,
        // ask to exit.
        boolean handled = (currentFragment != null && currentFragment.onBackPressed());
        if (handled) {
            refreshAll();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showExitDialog();
            } else
                getSupportFragmentManager().popBackStack();
        }
    }

    private List<String> getStoragePaths() {
        List<String> list = PathUtils.getStoragePaths();
        String main = AppContext.getPrimaryStoragePath();
        // remove returns true only if the primary path was present; then it is re-inserted at
        // index 0, e.g. [sd, primary] becomes [primary, sd]. If it is absent, the list is returned
        // unchanged.
        if (list.remove(main))
            list.add(0, main);
        return list;
    }

    private boolean continueMode;
    private ActionMenuItem selectAllItem;
    private ActionMenuItem selectNoneItem;
    private ActionMenuItem selectIntervalItem;

    @Override
    protected void addToolbarItems(List<ActionMenuItem> items) {
        // Each handler acts on currentFragment and then sets item visibility directly, e.g. after
        // this one only the select-none item is shown.
        selectAllItem = new ActionMenuItem(R.drawable.toolbar_checkall, R.string.action_select_all)
                .withClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        currentFragment.refreshAdapter();
                        setItemsVisible(false, true, false);
                        updateConfirmButton();
                        return false;
                    }
                });
        selectNoneItem = new ActionMenuItem(R.drawable.toolbar_check_none,
                R.string.action_select_none).withClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentFragment.notifyAdapterChanged();
                setItemsVisible(true, false, false);
                updateConfirmButton();
                return false;
            }
        }).withVisible(false);

        // Hidden at first; refreshMenuState shows it when the current fragment reports
        // hasSelection.
        selectIntervalItem = new ActionMenuItem(R.drawable.toolbar_check_interval,
                R.string.action_select_interval).withClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // After clearing the adapter data, refreshAll recomputes both the button and the
                // menu instead of setting visibility by hand.
                currentFragment.clearAdapterData();
                refreshAll();
                return false;
            }
        }).withVisible(false);

        items.add(selectAllItem);
        items.add(selectNoneItem);
        items.add(selectIntervalItem);
    }

    @Override
    protected boolean supportsSelection() {
        return true;
    }

    @Override
    protected void onResume() {
        // The current fragment's adapter is reset before the base class resumes, and again on
        // destroy.
        if(currentFragment != null && currentFragment.getAdapter() != null)
            currentFragment.getAdapter().reset();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(currentFragment != null && currentFragment.getAdapter() != null)
            currentFragment.getAdapter().reset();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow leads to the same exit confirmation as back with an empty back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showExitDialog() {
        new BaseDialog.Builder(TransferFileSelectActivity.this)
                .setTitle(R.string.message_hint).setMessage(getString(R.string.sender_back_msg))
                .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The hotspot configuration is restored only on the positive answer; the
                        // negative button just closes the dialog.
                        TransferPage.restoreHotspotConfig();
                        finish();
                    }
                }).setNegativeButton(R.string.confirm_no, null).show();

    }

    public void updateConfirmButton() {
        String string = getText(R.string.action_send).toString();
        String text;
        boolean enabled;
        if (currentFragment == null) {
            text = string + " (0)";
            enabled = false;
        } else {
            // With 3 selected the label reads "<send> (3)" and the button is enabled; with 0 it
            // reads "<send> (0)" and is disabled.
            text = string + " (" + String.valueOf(currentFragment.getSelectedCount()) + ")";
            enabled = currentFragment.getSelectedCount() != 0;
        }
        confirmButton.setText(text);
        confirmButton.setEnabled(enabled);
    }

    public void refreshMenuState() {
        if (currentFragment == null) {
            // Without a current fragment, all three toolbar items are hidden.
            hideAllItems(true);
        } else {
            int itemCount = currentFragment.getItemCount();
            int selectedCount = currentFragment.getSelectedCount();

            // Select-all shows while not everything is selected, select-none while anything is
            // selected, and the interval item follows hasSelection. For 10 items with 4 selected,
            // select-all and select-none are both visible.
            setItemsVisible(itemCount != selectedCount, selectedCount != 0,
                    currentFragment.hasSelection(), !(itemCount == 0 || selectedCount != 0));
        }
    }

    public void setItemsVisible(boolean selectAll, boolean selectNone, boolean selectIntervel,
                                boolean selectCheck) {
        selectAllItem.withVisible(selectAll);
        selectNoneItem.withVisible(selectNone);
        selectIntervalItem.withVisible(selectIntervel);
        invalidateOptionsMenu();
    }

    public void setItemsVisible(boolean selectAll, boolean selectNone, boolean selectIntervel) {
        // Supplies true for the fourth flag so callers only pass the three item states.
        setItemsVisible(selectAll, selectNone, selectIntervel, true);
    }

    public void hideAllItems(boolean selectCheck) {
        selectAllItem.withVisible(false);
        selectNoneItem.withVisible(false);
        selectIntervalItem.withVisible(false);
        invalidateOptionsMenu();
    }

    /**
     * Button first, then menu; both read the same currentFragment, so callers that change
     * currentFragment must set it before calling.
     */
    public void refreshAll() {
        updateConfirmButton();
        refreshMenuState();
    }

    @Override
    public void onContentReady() {
        // Refreshes the button and menu once fragment content is ready.
        refreshAll();
    }
}
