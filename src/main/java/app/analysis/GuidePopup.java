/*
 * Shows a full-screen home guide over an activity when every precondition check passes, and lets a
 * tap anywhere close it. The popup is built and shown in a runnable posted to the activity's decor
 * view. After showing, the guide is recorded in FeatureSettings. dismissIfShowing lets callers
 * close it and learn whether anything was open.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.utils.DateUtil;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.util.StringUtils;
import com.file.android.filemanaget.R;

public class GuidePopup {

    private PopupWindow popup;

    public GuidePopup() {
    }

    public void show(final Activity activity) {
        if (!shouldShow(activity)) {
            return;
        }
        // Posting defers creation until the decor view runs its message queue. showAtLocation
        // needs that view attached to a window.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                View view = LayoutInflater.from(activity).inflate(R.layout.guide_home_hori_scroll, null);

                // -1 for both width and height is MATCH_PARENT, so the guide fills the window.
                popup = new PopupWindow(view, -1, -1) {

                    @Override
                    public void dismiss() {
                        super.dismiss();
                        // Clearing the field whenever the popup closes, by any route, makes
                        // isShowing report false afterwards.
                        popup = null;
                    }
                };
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                popup.showAtLocation(
                        activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                // The guide is marked as shown only after the popup is actually displayed, inside
                // the runnable, not when show is called.
                FeatureSettings.getInstance().setHomeGuideShown();
            }

        });
    }

    /**
     * The checks run in order, and the first one that fails returns false. Showing requires that
     * the guide is due, that the home guide setting is enabled, that media scanning is not in
     * progress and that the device is not restricted.
     */
    private boolean shouldShow(Context context) {
        if (!DateUtil.isGuideDue(context)) {
            return false;
        }

        FeatureSettings appSettings = FeatureSettings.getInstance();
        if(!appSettings.isHomeGuideEnabled()){
            return false;
        }

        if(StringUtils.isMediaScanning()){
            return false;
        }

        if(DeviceUtils.isRestricted(context)){
            return false;
        }
        return true;
    }

    private boolean isShowing() {
        return popup != null  && popup.isShowing();
    }

    public boolean dismissIfShowing() {
        if (isShowing()) {
            popup.dismiss();
            popup = null;
            return true;
        }
        return false;
    }
}
