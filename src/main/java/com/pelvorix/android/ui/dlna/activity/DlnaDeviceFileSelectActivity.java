package com.pelvorix.android.ui.dlna.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.pop.app.filetransfer.TabPagerAdapter;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

import app.analysis.DlnaDevice;
import app.analysis.FileSelectFragment;
import app.analysis.MusicListFragment;
import app.analysis.ToolbarBaseActivity;
import app.analysis.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

public class DlnaDeviceFileSelectActivity extends ToolbarBaseActivity implements FileSelectFragment.SelectionListener {
    protected Toolbar toolbar;
    private String logTag = "tag";

    public TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Starts as the music fragment and is replaced by onPageSelected; onResume and onDestroy act
     * only on this fragment.
     */
    public FileSelectFragment currentFragment;//当前显示的fragment
    private ViewPager viewPager;
    /**
     * The order must match the titles list: index 0 is music and index 1 is video. onPageSelected
     * uses the page position as an index into this same list.
     */
    private final List<FileSelectFragment> fragments = new ArrayList<>();
    private ActionBar actionBar;
    private DlnaDevice device;

    /**
     * The device goes through the DlnaManager singleton rather than intent extras, so it has to be
     * set before startActivity for onCreate to find it.
     */
    public static void start(Context context, DlnaDevice device){
        DlnaManager.getInstance().setCurrentDevice(device);
        context.startActivity(new Intent(context,DlnaDeviceFileSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_select_file);
        setTitle(getString(R.string.dlna_select_file_title));
        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // This screen has no confirm step, so the confirm button in the layout is hidden.
        hideConfirmButton();
        tabLayout = (TabLayout) findViewById(R.id.activity_file_tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        device = DlnaManager.getInstance().getCurrentDevice();

        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.category_music));
        titles.add(getResources().getString(R.string.category_movie));

        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        viewPager = (ViewPager) findViewById(R.id.activity_file_viewpager);
        MusicListFragment audioFragment;
        VideoListFragment videoFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the pager's fragments under
        // its switcher tags. Looking them up by tag keeps this list pointing at the instances that
        // are actually shown, instead of at new fragments the pager would never display.
        if (savedInstanceState != null) {
            audioFragment = (MusicListFragment) fragmentManager
                    .findFragmentByTag(fragmentTag(0L));
            videoFragment = (VideoListFragment) fragmentManager
                    .findFragmentByTag(fragmentTag(1L));
        } else {
            audioFragment = new MusicListFragment();
            videoFragment = new VideoListFragment();
        }
        // This runs for new and restored fragments alike, so each one holds the device just read
        // from DlnaManager.
        audioFragment.setDevice(device);
        videoFragment.setDevice(device);
        fragments.add(audioFragment);
        fragments.add(videoFragment);

        pagerAdapter = new TabPagerAdapter(fragmentManager, fragments, titles);
        // With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Both calls fill the tabs from the adapter's titles, which replaces the tabs added in the
        // loop above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // onPageSelected does not fire for the pager's starting page, so page 0 is set here by
        // hand.
        currentFragment = fragments.get(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position, 0 or 1, indexes the fragments list. The newly shown fragment is
                // then told to refresh its list.
                currentFragment = fragments.get(position);
                currentFragment.notifyAdapterChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void hideConfirmButton() {
        TextView confirmTextView = (TextView) findViewById(R.id.confirm_btn);
        confirmTextView.setVisibility(View.GONE);
    }

    /**
     * Builds the tag in the form "android:switcher:<id>:<position>", where id is the pager's
     * resource id.
     */
    private String fragmentTag(final long position) {
        // For example, fragmentTag(1L) appends ":1" after the pager id, which is the tag used to
        // find the video fragment.
        return "android:switcher:" + R.id.activity_file_viewpager + ":" + position;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tinted drawable is set in onStart, so the white home indicator is applied again each
        // time the activity becomes visible.
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getThemeContext(), R.color.white));
    }

    @Override
    public void onPositionSelected(final int position) {
        // Selection changes are only logged here.
        AppLog.logVerbose(logTag, "TransferFileSelectActivity update confirmbth text");
    }

    @Override
    public void onContentReady() {
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments pushed on the back stack are popped one at a time. Only when none remain does
        // back leave for the explorer.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            returnToExplorer();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    protected void onResume() {
        // Both null checks cover a fragment whose adapter is not built yet. Only the fragment
        // currently shown is reset.
        if (currentFragment != null && currentFragment.getAdapter() != null) {
            currentFragment.getAdapter().reset();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (currentFragment != null && currentFragment.getAdapter() != null) {
            currentFragment.getAdapter().reset();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnToExplorer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnToExplorer() {
        // The explorer instance may be null if it is not running. In that case no path is opened,
        // but the activity still finishes.
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (activity != null) {
            activity.openPath("dlna_device://");
        }
        finish();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }
}
