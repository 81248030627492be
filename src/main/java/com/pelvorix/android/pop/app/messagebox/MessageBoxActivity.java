/*
 * Shows a screen that lists message cards from a RecyclerView adapter, with a loading view and an
 * empty view. The activity registers itself as the adapter's RefreshListener before asking it to
 * load the "message_box_list" cards. When the adapter reports back through onRefresh, the loading
 * view is hidden and the empty view is shown only if no items came back. On destroy, the adapter
 * is released.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;

import com.pelvorix.android.biz.cards.cardfactory.CardRepository;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.statistics.EventReporter;
import com.file.android.filemanaget.R;

import app.analysis.ThemedActivity;

public class MessageBoxActivity extends ThemedActivity implements MessageBoxAdapter.RefreshListener {

    private RecyclerView                    recyclerView;
    private MessageBoxAdapter adapter;
    private ViewStub          emptyStub;
    private View              loadingView;

    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }

    /**
     * Uses the layout's own Toolbar as the support action bar and colours its title from the theme
     * manager.
     */
    @Override
    protected ActionBar setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.message_box_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getThemeManager().getColor(R.color.main_titlebar_text));
        return getSupportActionBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the action bar has no elevation shadow even after the activity
        // comes back to the foreground.
        getSupportActionBar().setElevation(0);
    }

    @Override
    protected boolean shouldUseLightTheme() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_box);
        // Logs a page-show event each time the activity is created, and that includes re-creation.
        EventReporter.getInstance().logEventValue("mbx_page_show", "show");
        setTitle(getString(R.string.msg_box_title));
        initViews();
        // Passes the same key that initViews later hands to adapter.loadCards.
        CardRepository.getInstance().onKeyRemoved("message_box_list");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        emptyStub = (ViewStub) findViewById(R.id.message_box_empty_stub);
        // Inflates the stub once, then hides it; after inflation, ViewStub.setVisibility applies
        // to the inflated view, so onRefresh can show it later through the same field.
        emptyStub.inflate();
        emptyStub.setVisibility(View.GONE);

        adapter = new MessageBoxAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.message_box_list);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The listener is set before loading starts, so the adapter has a target for its refresh
        // callback.
        adapter.setRefreshListener(this);
        adapter.loadCards("message_box_list", true);

        loadingView = findViewById(R.id.message_box_loading_view);
        // The loading view stays visible until onRefresh hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    /**
     * The activity is started before the click is logged, and any exception from logging is
     * caught, so a logging failure cannot stop navigation.
     */
    public static void startMessageBox(Activity activity) {
        Intent intent = new Intent(activity, MessageBoxActivity.class);
        activity.startActivity(intent);
        try {
            EventReporter.getInstance().logMtj("hpmessage_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            // Rebinds every row so the items are laid out again for the new configuration.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        loadingView.setVisibility(View.GONE);
        // The empty view is shown only when the adapter reports zero items after a load.
        if (adapter.getItemCount() > 0) {
            emptyStub.setVisibility(View.GONE);
        } else {
            emptyStub.setVisibility(View.VISIBLE);
        }
    }

}
