/*
 * Decides whether the rate dialog may appear for one scene, keeping that scene's trigger count and
 * its shown and clicked flags in FeatureSettings. Callers increment the count as the scene occurs,
 * ask shouldShowDialog, then mark the dialog shown or clicked. The limit and the enabled flag live
 * only in memory and are set by RateDialogHelper.create.
 */
package app.analysis;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.util.AddressUtils;

/**
 * 评论弹框的出现时机控制者
 */
public class RateDialogTrigger {

    public int triggerCount = 1;

    public String sceneName;
    public boolean enabled;

    public RateDialogTrigger(String sceneName) {
        this.sceneName = sceneName;
        this.enabled = true;
    }

    public void setTriggerCount(int triggerCount) {
        this.triggerCount = triggerCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 触发计数的key，用于存储触发弹框的次数
     */
    public String getTriggerKey() {
        return "rate_dialog_scene_trigger_count_" + sceneName;
    }

    /**
     * 弹框是否已经显示过的key
     */
    public String getShownKey() {
        // delete_file keeps its own shown flag while all other scenes share one, so a dialog shown
        // in one non-delete scene counts as shown for every other non-delete scene.
        if ("delete_file".equals(sceneName)) {
            return "rate_dialog_shown_" + sceneName;
        }
        return "rate_dialog_shown" + "_others";
    }

    /**
     * 弹框是否已经点击确定过的key
     */
    public String getClickedKey() {
        if ("delete_file".equals(sceneName)) {
            return "rate_dialog_clicked_" + sceneName;
        }
        return "rate_dialog_clicked" + "_others";
    }

    private int getStoredTriggerCount() {
        return FeatureSettings.getInstance().getInt(getTriggerKey(), 0);
    }

    private void resetTriggerCount() {
        FeatureSettings.getInstance().putInt(getTriggerKey(), 0);
    }

    public void incrementTriggerCount() {
        int count = getStoredTriggerCount();
        FeatureSettings.getInstance().putInt(getTriggerKey(), ++count);
    }

    public void markShown() {
        FeatureSettings.getInstance().putBoolean(getShownKey(), true);
    }

    public void markClicked() {
        FeatureSettings.getInstance().putBoolean(getClickedKey(), true);
    }

    public boolean isShown() {
        return FeatureSettings.getInstance().getBoolean(getShownKey(), false);
    }

    public boolean isClicked() {
        return FeatureSettings.getInstance().getBoolean(getClickedKey(), false);
    }

    public boolean shouldShowDialog() {
        // The checks short-circuit in order, so the flags and the network state are read only once
        // the count is reached.
        return reachedTriggerCount() &&
                notShownOrClicked() &&
                isSceneAllowed();
    }

    private boolean reachedTriggerCount() {
        if (!enabled) {
            return false;
        }
        int count = getStoredTriggerCount();
        // A stored count of 0 never triggers, even when triggerCount is 0 or less. With
        // triggerCount 2, the first increment gives 1 (false) and the second gives 2 (true).
        if (count == 0) {
            return false;
        }
        return count >= triggerCount;
    }

    private boolean notShownOrClicked() {
        if (isShown()) {
            return false;
        }
        return !isClicked();
    }

    private boolean isSceneAllowed() {
        return AddressUtils.isNetworkAvailable();
    }

    /**
     * Clears both flags and the count; for a non-delete scene this also clears the flags shared by
     * all other non-delete scenes.
     */
    public void resetState() {
        FeatureSettings.getInstance().putBoolean(getShownKey(), false);
        FeatureSettings.getInstance().putBoolean(getClickedKey(), false);
        resetTriggerCount();
    }
}
