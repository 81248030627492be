/*
 * Shows rating dialogs tied to named scenes and logs them through the event reporter. Each scene
 * name gets a trigger from RateDialogHelper: recordScene raises its trigger count, and
 * showRateScene asks the trigger whether to show, then marks it shown and, on confirm, clicked.
 * Most prompt methods record first and then try to show, in that order; the sender scene splits
 * these two steps into recordSender and promptSender.
 */
package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.StringUtils;

import java.util.List;

public class FeedbackPrompts {

    /**
     * Shows the dialog with no scene check; confirming sets the rate_dialog_clicked flag in
     * FeatureSettings, and the event is logged with the scene as its value right after show.
     */
    public static void showRateCard(Context context, String scene) {
        RatingDialog rd = new RatingDialog(context);
        rd.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeatureSettings.getInstance().putBoolean("rate_dialog_clicked", true);
            }
        });
        rd.show();
        EventReporter.getInstance().logEventValue("feedback_rate_card_click", scene);
    }

    public static void showRateScene(Context context, final String name) {
        // A null context returns before any trigger is created, so nothing is marked or logged.
        if (context == null) {
            return ;
        }

        RateDialogTrigger scene = RateDialogHelper.create(name);
        if (scene.shouldShowDialog()) {
            RatingDialog dlg = new RatingDialog(context);
            dlg.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scene.markClicked();
                    EventReporter.getInstance().logEventValue("feedback_rate_scene_click", name);
                }
            });
            dlg.show();
            // Marking shown and logging happen only on the branch where the dialog was displayed.
            scene.markShown();
            EventReporter.getInstance().logEventValue("feedback_rate_scene_show", name);
        }
    }

    /**
     * Counts one occurrence of the scene without showing anything.
     */
    public static void recordScene(String name) {
        RateDialogHelper.create(name).incrementTriggerCount();
    }

    public static void promptDeleteFile(Context context, String path) {
        recordScene("delete_file");
        showRateScene(context, "delete_file");
    }

    public static void promptExitMusic(Context context) {
        recordScene("exit_music");
        // The context argument is not used: the dialog goes to the first activity in
        // BaseActivity's stack, and only when more than one activity is on it.
        List<Activity> l = BaseActivity.getActivityStack();
        if (l != null && l.size() > 1) {
            final Activity activity = (Activity) l.get(0);
            // Shown 500 ms later through the main handler.
            StringUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRateScene(activity, "exit_music");
                }
            }, 500);
        }
    }

    public static void promptEncrypt(Context context) {
        recordScene("encrypt");
        showRateScene(context, "encrypt");
    }

    public static void promptCompress(Context context) {
        recordScene("compress");
        showRateScene(context, "compress");
    }

    /**
     * Only counts the sender scene; promptSender shows it separately, so callers choose when each
     * happens.
     */
    public static void recordSender() {
        recordScene("sender");
    }

    public static void promptSender(Context context) {
        showRateScene(context, "sender");
    }

    public static void promptExitLogger(Context context) {
        recordScene("exit_logger");
        showRateScene(context, "exit_logger");
    }

    public static void promptExitCompress(Context context) {
        recordScene("exit_compress");
        showRateScene(context, "exit_compress");
    }

    public static void promptExitNetwork(Context context) {
        recordScene("exit_mynetwork");
        showRateScene(context, "exit_mynetwork");
    }

    public static void promptExitDownload(Context context) {
        recordScene("exit_download");
        showRateScene(context, "exit_download");
    }

    public static void promptExitMusicWindow(Context context) {
        recordScene("exit_music_window");
        showRateScene(context, "exit_music_window");
    }

}
