/*
 * Shows a one-time auto-backup banner on top of a file grid, but only when the auto-backup guide
 * feature setting is enabled. The banner layout is inflated straight into the grid wrapper's
 * content view. Its close and action buttons remove it again, and the action button also opens the
 * auto-backup screen. Each showing and each button press is reported as an analytics event.
 */
package app.analysis;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.file.android.filemanaget.R;

import org.json.JSONObject;

public class AutoBackupGuide {

    public static void showBackupBanner(final BaseFileGridViewWrapper baseFileGridViewWrapper) {
        if(!FeatureSettings.getInstance().isAutoBackupGuideEnabled()){
            return;
        }

        final ViewGroup contentView = (ViewGroup) baseFileGridViewWrapper.getContentView();
        // Passing contentView as the root makes the inflater attach the layout to it and return
        // that root. So child is the content view itself, and the banner is then looked up inside
        // it by id.
        final View child = LayoutInflater.from(baseFileGridViewWrapper.getContext()).inflate(R.layout.guide_auto_backup_local_page, contentView);
        final View banner = child.findViewById(R.id.fl_root);


        // swallow clicks on the banner so they don't reach the views below
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Closing only detaches the banner from the content view. Nothing here shows it again.
        banner.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.removeView(banner);
                reportAction("clobclk");
            }
        });

        banner.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is opened before the banner is removed, with 0 and "localBanner"
                // passed as its start arguments.
                AutoBackupActivity.start(baseFileGridViewWrapper.getContext(), 0, "localBanner");
                contentView.removeView(banner);
                reportAction("usbclk");
            }
        });

        // This runs as soon as the banner is attached, before any click, so the setting is cleared
        // even if the user never touches the banner.
        FeatureSettings.getInstance().setShowLocalAutoBackupGuide(false);
        reportAction("show");
    }

    /**
     * Builds a JSON object of the form {"action": action} and logs it under the event name
     * "abakLB". The three callers send "show", "clobclk" and "usbclk". Any exception from building
     * or logging the event is swallowed, so reporting can never break the banner's click handling.
     */
    private static void reportAction(String action){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            EventReporter.getInstance().logEventDirect("abakLB", jsonObject);
        } catch (Exception ignore) {
        }
    }
}
