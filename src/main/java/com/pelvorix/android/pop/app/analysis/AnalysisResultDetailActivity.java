/*
 * Builds the detail screen for one analysis category and hosts the matching page fragment. start
 * packs the path, category, title and origin into the intent. onCreate reads them back, picks the
 * fragment type through createPage, gives it the path and category as arguments and adds it at
 * once. The options menu comes from the page's own items, and back presses go to the page first.
 * setCount rebuilds the title from the name stored in onCreate, so it only works after onCreate
 * has stored it.
 */
package com.pelvorix.android.pop.app.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.file.android.filemanaget.R;

import app.analysis.ActionMenuItem;
import app.analysis.AnalysisBaseFragment;
import app.analysis.AnalysisData;
import app.analysis.AnalysisDirFragment;
import app.analysis.DirectoryAnalysisFragment;
import app.analysis.GroupAnalysisFragment;
import app.analysis.SensitivePermissionFragment;


/**
 * The detail page of one analysis result card: the page of its category (a flat list, groups,
 * the folder-size tree or the files per app folder), titled with the card's name and the number
 * of entries, with the select-all, select-none and select-interval menu of the page.
 */
public class AnalysisResultDetailActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_FROM = "openFrom";

    private AnalysisData page;
    private String title;

    /**
     * A context that is not an Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is added;
     * from an Activity the screen joins the caller's task.
     */
    public static void start(Context context, String path, String category, String title, String openFrom) {
        Intent intent = new Intent(context, AnalysisResultDetailActivity.class);
        intent.putExtra(AnalysisData.ARG_PATH, path);
        intent.putExtra(AnalysisData.ARG_CATEGORY, category);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FROM, openFrom);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The page that shows a category.
     */
    static AnalysisData createPage(String category) {
        // Matching is exact and case-sensitive; a null or unlisted category falls through to the
        // plain list page.
        if ("redundant".equals(category) || "duplicate".equals(category)) {
            return new GroupAnalysisFragment();
        } else if ("dir".equals(category)) {
            return new DirectoryAnalysisFragment();
        } else if ("appfolder".equals(category)) {
            return new AnalysisDirFragment();
        } else if ("battery".equals(category)) {
            return new SensitivePermissionFragment();
        }
        return new AnalysisBaseFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission nothing is laid out and page stays null, which the menu and back
        // handlers check for.
        if (!hasPermission()) {
            return;
        }
        setContentView(R.layout.analysis_result_detail);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a configuration change or restore, the fragment manager has already recreated the
        // page, so it is reused instead of adding a second one.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.analysis_detail_container);
        if (existing instanceof AnalysisData) {
            page = (AnalysisData) existing;
            return;
        }
        page = createPage(getIntent().getStringExtra(AnalysisData.ARG_CATEGORY));
        Bundle args = new Bundle();
        args.putString(AnalysisData.ARG_PATH, getIntent().getStringExtra(AnalysisData.ARG_PATH));
        args.putString(AnalysisData.ARG_CATEGORY, getIntent().getStringExtra(AnalysisData.ARG_CATEGORY));
        page.setArguments(args);
        // commitNow adds the page synchronously, so it is in place when onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.analysis_detail_container, page).commitNow();
    }

    /**
     * Shows how many entries the page lists after the card's name.
     */
    public void setCount(int count) {
        // For example, a card named Photos with a count of 12 shows Photos (12).
        setTitle(title + " (" + count + ")");
    }

    public AnalysisData getPage() {
        return page;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (page == null) {
            return super.onCreateOptionsMenu(menu);
        }
        // Items are added without an id, so a click reaches only the item's own listener;
        // visibility is read once here.
        for (final ActionMenuItem item : page.getMenuItems()) {
            MenuItem menuItem = menu.add(item.getTitle());
            menuItem.setIcon(item.getIcon());
            menuItem.setVisible(item.isVisible());
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem clicked) {
                    item.performClick();
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When the page reports that it handled back, the screen stays open.
        if (page != null && page.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
