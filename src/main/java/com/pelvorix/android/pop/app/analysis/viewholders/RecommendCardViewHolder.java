/*
 * Renders a recommendation card from a LocalizedText item and routes taps on it. bind rebuilds the
 * card from scratch and attaches one RecommendClickListener to both the button and the card. On a
 * click the listener launches the recommended package if it is installed; otherwise it opens a
 * market page or the card's link, then logs a statistics event. launchApp, openMarketOrLink and
 * openUri are reached only through that listener.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

import app.analysis.ImageLoading;
import app.analysis.ListItem;
import app.analysis.LocalizedText;

public class RecommendCardViewHolder extends BaseAnalysisViewHolder {

    private ImageView iconView;
    private TextView titleView;
    private ImageView imageView;
    private Button actionButton;

    public RecommendCardViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void bind(ListItem item, Context context) {
        ViewGroup view = (ViewGroup) itemView;
        // Any card from a previous bind is removed first, so a recycled holder shows at most one
        // card; for a non-LocalizedText item the cell is left empty.
        view.removeAllViews();

        if (!(item instanceof LocalizedText)) {
            return;
        }

        View recommendView = LayoutInflater.from(context).inflate(R.layout.analysis_card_recommend, null, false);
        titleView = (TextView) recommendView.findViewById(R.id.title);
        iconView = (ImageView) recommendView.findViewById(R.id.icon);
        imageView = (ImageView) recommendView.findViewById(R.id.image);
        actionButton = (Button) recommendView.findViewById(R.id.btn);

        LocalizedText localizedRecommendItem = (LocalizedText) item;
        // Text fields come from resolve with plain keys, while the market type is read as an int
        // straight from the JSON, where optInt yields 0 if the key is absent.
        String title = localizedRecommendItem.resolve("title");
        String description = localizedRecommendItem.resolve("description");
        String buttonText = localizedRecommendItem.resolve("button");

        String icon = localizedRecommendItem.resolve("icon");
        String image = localizedRecommendItem.resolve("image");

        int marketType = localizedRecommendItem.getJson().optInt("market");
        String url = localizedRecommendItem.resolve("url");
        String appKey = localizedRecommendItem.resolve("key");
        ImageLoading.displayImage(iconView, icon, R.drawable.card_icon_default);
        // The image view is shown only when resolve returns a non-null image, and the placeholder
        // is set before the load is requested.
        if (image != null) {
            imageView.setImageResource(R.drawable.card_functionimg_default);
            ImageLoading.displayImage(imageView, image, R.drawable.card_functionimg_default);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        titleView.setText(title);
        // appKey is used as a package name: the button reads open when that package is installed
        // and install otherwise, which matches the branch the click listener takes.
        boolean hasInstalled = AppInfoUtils.isInstalled(appKey);
        String buttonText1 = hasInstalled ? context.getString(R.string.action_open) : context.getString(R.string.button_install);
        actionButton.setText(buttonText1);

        RecommendClickListener clickListener = new RecommendClickListener(url, appKey, marketType, context, item);

        actionButton.setOnClickListener(clickListener);
        recommendView.setOnClickListener(clickListener);

        view.addView(recommendView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Uses the application's package manager to find the launcher intent; a package with no
     * launchable activity is ignored without any message.
     */
    private void launchApp(Context context, String packageName) {
        PackageManager packageManager = FexApplication.getInstance().getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

    private void openMarketOrLink(Context context, String url, String packageName, ListItem item) {
        PackageManager packageManager = context.getPackageManager();
        // An empty or blank url falls back to the market details page for the package; if no
        // activity can handle it, the thrown exception is caught and a toast says no market was
        // found.
        if (url == null || url.trim().length() == 0) {
            try {
                // no link given: open the market details page of the package
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(intent);
            } catch (Exception e) {
                Toaster.showResource(context, R.string.market_not_found, Toast.LENGTH_LONG);
            }
        } else {
            if (FeatureCheck.isChina()) {
                openUri(context, url, packageName, item);
            } else if (AppInfoUtils.isInstalled("com.android.vending")) {
                Intent marketIntent = packageManager.getLaunchIntentForPackage("com.android.vending");
                if (marketIntent != null) {
                    // open the link inside the Play Store app
                    marketIntent.setAction(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse(url));
                    context.startActivity(marketIntent);
                }
            } else {
                openUri(context, url, packageName, item);
            }
        }
    }

    private void openUri(Context context, String url, String packageName, ListItem listItem) {
        try {
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // If no app can handle the uri, the ActivityNotFoundException is swallowed and the tap
            // has no visible effect.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    private class RecommendClickListener implements View.OnClickListener {

        String url;
        String packageName;
        int marketType;
        Context context;
        ListItem item;

        RecommendClickListener(String url, String packageName, int marketType, Context context, ListItem item) {
            this.context = context;
            this.url = url;
            this.packageName = packageName;
            this.marketType = marketType;
            this.item = item;
        }

        @Override
        public void onClick(View v) {

            // A blank package name can be neither launched nor looked up, so the user gets the
            // no-market toast and no statistics are logged.
            if (packageName == null || packageName.trim().length() == 0) {
                Toaster.showResource(context, R.string.market_not_found, Toast.LENGTH_LONG);
                return;
            }
            if (AppInfoUtils.isInstalled(packageName)) {
                launchApp(context, packageName);
            } else {
                openMarketOrLink(context, url, packageName, item);
            }

            // report click statistics
            try {
                // The item's title is classified by PathUtils to pick the event, and titles
                // matching neither check log nothing. Any exception is caught and printed, so
                // reporting cannot disturb the navigation already started above.
                String event = item.getTitle();
                EventReporter eventReporter = EventReporter.getInstance();
                if (PathUtils.isSdCardPath(event)) {
                    eventReporter.logValue("recommend_card", "A_sd_recom_click");
                } else if (PathUtils.isAppPath(event)) {
                    eventReporter.logValue("recommend_card", "A_app_recom_click");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
