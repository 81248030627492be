/*
 * Drives the home-screen storage-analysis card: binding looks up the title, message and button
 * views, and a button click records the click time and analytics events, clears the action-bar red
 * dot, starts an analysis from the internal storage path, then refreshes the card. refresh() picks
 * the title from the red-dot flag, so clearing the dot before refreshing is what switches the
 * title from the insufficient-space text back to the default one.
 */
package app.analysis;

import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisItemFilter;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.file.android.filemanaget.R;

import java.text.DecimalFormat;

public class AnalysisBlock extends HomeBlock {
    private TextView titleView;
    private TextView messageView;
    private TextView actionButton;
    private final DecimalFormat percentFormat = new DecimalFormat(" 0%");

    public AnalysisBlock(FileExplorerActivity activity) {
        super(activity);
    }

    @Override
    protected void onBindView(View blockView) {
        titleView = (TextView) blockView.findViewById(R.id.home_block_item_analysis_title_tv);
        messageView = (TextView) blockView.findViewById(R.id.home_block_item_analysis_message_tv);
        actionButton = (TextView) blockView.findViewById(R.id.home_block_item_analysis_btn);
        actionButton.setFocusable(true);
        actionButton.setText(getStringRes(R.string.home_analysis_block_btn_text));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeatureSettings.getInstance().setAnalysisClickTime(System.currentTimeMillis());
                logEvent("hp_click_analyze");
                EncryptStatistics.logHomeAnalysis(activity);
                ActionBarRedDot.clearRedDot();
                UsageReporter.getInstance().recordCounter("analysis_pos", "home", true);
                AnalysisCtrl.getInstance().startAnalysis(AppContext.getSdcardPath(), (AnalysisItemFilter) null, "hp_click_analyze");
                refresh();
            }
        });
    }

    /**
     * Does nothing before onBindView has run, because titleView is still null then; setMessageRes
     * follows the same rule.
     */
    public void setTitleRes(int titleResId) {
        if (titleView != null) {
            titleView.setText(getStringRes(titleResId));
        }
    }

    public void setMessageRes(int descResId) {
        if (messageView != null) {
            messageView.setText(getStringRes(descResId));
        }
    }

    private String getStringRes(int resId) {
        return activity.getResources().getString(resId);
    }

    public void refresh() {
        if (ActionBarRedDot.isRedDotShown()) {
            setTitleRes(R.string.home_analysis_block_title_insufficient_space);
        } else {
            setTitleRes(R.string.home_analysis_block_title_default);
        }
        setMessageRes(R.string.home_analysis_block_title_usage_default);
        // The message text is the same in both title cases; only the title depends on the red dot.
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public static void logEvent(String eventId) {
        AnalysisCtrl.getInstance().trackEvent(false, eventId);
    }

}
