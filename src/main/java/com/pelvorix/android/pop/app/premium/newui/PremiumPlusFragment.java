/*
 * Shows the premium-plus feature list inside NewPremiumActivity, with a title and bottom layout
 * that depend on trial and paid state from PremiumManager. Views are looked up in onViewCreated
 * and filled in onActivityCreated, which runs later, so loadFeatures depends on that order. The
 * upgrade button hands off to the activity's startUpgrade.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.android.filemanaget.R;

import app.analysis.PremiumManager;

import java.util.ArrayList;
import java.util.List;

public class PremiumPlusFragment extends Fragment {


    private NewPremiumActivity activity;

    private List<PremiumBannerView.BannerItem> features;

    private View upgradeButton;
    private RecyclerView featureList;
    private View bottomLayout;
    private TextView titleView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other context type. The upgrade button uses
        // this activity reference.
        activity = (NewPremiumActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_plus, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title_tv);
        // The gradient is applied once here. Its height is fixed from the current text size, so
        // later size changes are not reflected.
        applyTitleGradient(titleView);

        featureList = view.findViewById(R.id.list_view);
        upgradeButton = view.findViewById(R.id.upgrade_bt);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        featureList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The method reference keeps the click path in onUpgradeClicked. There is no debouncing
        // here, unlike the pay button on the upgrade screen.
        upgradeButton.setOnClickListener(this::onUpgradeClicked);
    }

    private void onUpgradeClicked(View view) {
        activity.startUpgrade();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so featureList, bottomLayout and titleView are already set.
        loadFeatures();
    }

    /**
     * Rebuilds the list from scratch each time, so repeated calls don't duplicate rows.
     */
    private void loadFeatures() {
        features = new ArrayList<>();
        boolean isTrial = PremiumManager.getInstance().hasTrial();
        boolean isPaid = PremiumManager.getInstance().isPaidVersion();

        // Trial outranks paid, so a user with both sees the trial row and title. A paid user gets
        // the autobackup row only when autobackup is a premium feature, giving five or six rows.
        // Other users get six rows, starting with an alternate icon built through the
        // five-argument constructor.
        if (isTrial) {
            features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_autobackup, R.string.title_autoback, R.string.msg_autoback));
        } else if (isPaid) {
            if (PremiumManager.getInstance().isPremiumFeature("autobackup")) {
                features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_autobackup, R.string.title_autoback, R.string.msg_autoback));
            }
        } else {
            features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_autobackup_invalide, R.string.title_autoback, R.string.msg_autoback, true, false));
        }

        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_smb2, R.string.title_smb, R.string.msg_smb));
        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_hidefile, R.string.title_systemhidefile, R.string.msg_systemhidefile));
        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_noad, R.string.title_noad, R.string.msg_noad));
        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_theme, R.string.title_freetheme, R.string.msg_freetheme));
        features.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_editor, R.string.title_noteeditor, R.string.msg_noteeditor));
        // A new adapter on each load replaces any previous one.
        featureList.setAdapter(new BannerAdapter(features));

        // Only users with neither trial nor paid state see the bottom layout.
        bottomLayout.setVisibility(isTrial || isPaid ? View.GONE : View.VISIBLE);
        if (isTrial) {
            titleView.setText(R.string.premium_plus_title);
        } else if (isPaid) {
            titleView.setText(R.string.premium_onetimepurchase_title);
        } else {
            titleView.setText(R.string.premium_title);
        }
    }

    private void applyTitleGradient(TextView textView) {
        // Vertical gradient from y 0 to the text size in pixels. CLAMP keeps the end colours
        // beyond that range.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(), 0xFFF4E2CD, 0xFFF8C16E, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(linearGradient);
        textView.invalidate();
    }
}
