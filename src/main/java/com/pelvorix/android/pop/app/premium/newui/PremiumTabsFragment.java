/*
 * Hosts the two premium pages in a ViewPager and provides a pair of action bar tabs that switch
 * between them. onViewCreated reads firstTabPlus from the SKU config to decide whether the plus
 * page sits at position 0 or 1 and which tab layout to inflate, then wires up the adapter and the
 * tab clicks. The activity comes from onAttach, so it must be a NewPremiumActivity, and
 * setupActionBar needs the tabs view built in onViewCreated.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.file.android.filemanaget.R;

import app.analysis.AdResponse;

public class PremiumTabsFragment extends Fragment implements View.OnClickListener {

    private ViewPager pager;
    private TextView firstTab, secondTab;
    private View firstIndicator, secondIndicator;
    private View tabsView;
    private NewPremiumActivity activity;
    private PremiumPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The pager never intercepts touches, so drags inside a page reach that page's scroll view
        // and pages are changed through the tabs.
        pager = new ViewPager(container.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        return pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        AdResponse config = PremiumSkuConfig.getInstance().getConfig();
        // Without a PremiumSkuData config the plus page comes first.
        boolean showPremium = true;
        if (config instanceof PremiumSkuData) {
            PremiumSkuData data = (PremiumSkuData) config;
            showPremium = data.firstTabPlus;
        }

        // initialPage is the plus page's position: 0 when plus comes first, 1 otherwise.
        adapter = new PremiumPagerAdapter(activity, showPremium ? 0 : 1);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
                // empty
            }

            @Override
            public void onPageSelected(int i) {
                // Starts the banner and the one-time SKU report on the new page, and stops the
                // other page's banner.
                adapter.selectPage(i);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // empty

            }
        });

        tabsView = LayoutInflater.from(activity).inflate(
                showPremium ? R.layout.premium_tab_layout_first_plus : R.layout.premium_tab_layout, null);

        firstIndicator = tabsView.findViewById(R.id.indicator1);
        secondIndicator = tabsView.findViewById(R.id.indicator2);

        firstTab = (TextView) tabsView.findViewById(R.id.tab1);
        secondTab = (TextView) tabsView.findViewById(R.id.tab2);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);

        updateTabs(true);

        // Posted to run after the current pass, because the pager does not report its starting
        // item through onPageSelected; selectPage skips positions that have no page yet.
        pager.post(this::showFirstPage);
    }

    private void showFirstPage() {
        adapter.selectPage(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (NewPremiumActivity) context;
    }

    public void setupActionBar(ActionBar actionBar) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(tabsView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        // The first tab maps to page 0 and any other view to page 1; the tab styles are updated
        // here, not from onPageSelected.
        boolean showPremium = v == firstTab;
        updateTabs(showPremium);
        pager.setCurrentItem(showPremium ? 0 : 1, true);
    }

    /**
     * Selected state, bold type and the indicator mark exactly one tab; showPremium true means the
     * first tab.
     */
    private void updateTabs(boolean showPremium) {
        firstTab.setSelected(showPremium);
        secondTab.setSelected(!showPremium);
        firstTab.setTypeface(showPremium ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        secondTab.setTypeface(showPremium ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        firstIndicator.setVisibility(showPremium ? View.VISIBLE : View.GONE);
        secondIndicator.setVisibility(showPremium ? View.GONE : View.VISIBLE);
    }
}
