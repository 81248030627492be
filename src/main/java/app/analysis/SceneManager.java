/*
 * Lazily created singleton that owns the scene groups, a map from action type to group type, the
 * listener list, the shared schedule and the manual scene. Configs call addAction or setActionType
 * to place actions. Triggers call clearScene to run a whole group, and showScene runs one action
 * found through the action-to-group map. Type 4 is folded into type 3 whenever a group is created
 * or looked up, so both handler types share one group. groups and actionGroups are each guarded by
 * their own lock, while listeners uses a copy-on-write list.
 */
package app.analysis;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.util.Pair;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide registry of scenes. Actions are kept in one {@link SceneGroup} group per group
 * type (the handler type of the config that built them); scene views report back through
 * notifyListeners. A scene blocked at display time is selected and shown by the manual scene of
 * the screen-unlock group the next time the user unlocks the screen.
 */
public class SceneManager {
    /**
     * Group run every ten minutes: the unlock, message box and text scenes.
     */
    public static final int GROUP_GENERAL = 1;
    /**
     * Group run when the file log reports a new file; its scenes read the file's extras.
     */
    public static final int GROUP_NEW_FILE = 2;
    /**
     * Group run when the user unlocks the screen: the scene a lock blocked (see
     * {@link #selectScene}), else the full-screen guides. Like the manual scene, its actions have
     * no daily cap.
     */
    public static final int GROUP_SCREEN_UNLOCK = 3;
    /**
     * Handler type of the full-screen guides; they run in the screen-unlock group.
     */
    public static final int GROUP_UNLIMITED = 4;
    /**
     * Group run when the charger is connected.
     */
    public static final int GROUP_POWER_CONNECTED = 5;
    /**
     * Group run when the battery runs low.
     */
    public static final int GROUP_LOW_BATTERY = 6;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built manager.
     */
    private static volatile SceneManager instance;

    private final Map<Integer, SceneGroup> groups = new HashMap<>();
    /**
     * Group type of every action type a config has registered, enabled or not.
     */
    private final Map<Integer, Integer> actionGroups = new HashMap<>();
    /**
     * Copy-on-write lets notifyListeners iterate while a listener removes itself, because the loop
     * walks a snapshot.
     */
    private final List<SceneListener> listeners = new CopyOnWriteArrayList<>();
    private final Schedule schedule = new Schedule();
    /**
     * The manual scene is created with the manager and added to the screen-unlock group in the
     * constructor, so that group always exists.
     */
    private final ManualScene manualScene = new ManualScene();

    private SceneManager() {
        // Defaults are applied inside the constructor, so the schedule's fields are set before any
        // caller can reach them.
        schedule.applyDefaultSettings();
        addAction(GROUP_SCREEN_UNLOCK, manualScene);
    }

    public static SceneManager getInstance() {
        if (instance == null) {
            synchronized (SceneManager.class) {
                if (instance == null) {
                    instance = new SceneManager();
                }
            }
        }
        return instance;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * Adds the action to the group of the given type, creating the group on first use. An action
     * of the same type that an earlier config added is replaced.
     */
    public void addAction(int groupType, SceneBase action) {
        if (action == null) {
            return;
        }
        SceneGroup group = getGroup(groupType);
        // The earlier action is removed first because the group's addAction skips a duplicate
        // instead of replacing it.
        group.removeAction(action.getSceneActionType());
        group.addAction(action);
        synchronized (actionGroups) {
            // The group registered last for an action type wins.
            actionGroups.put(action.getSceneActionType(), groupType);
        }
    }

    /**
     * Records which group an action type belongs to, without adding an action.
     */
    public void setActionType(int groupType, int actionType) {
        // Type 0 is never recorded, matching the group's rule that rejects it.
        if (actionType == 0) {
            return;
        }
        synchronized (actionGroups) {
            actionGroups.put(actionType, groupType);
        }
    }

    /**
     * Shows one action of a group now, bypassing the group's loop and daily limit. The group is
     * the one registered for the action, or sceneType when none is.
     */
    public void showScene(int sceneType, int actionType, StateListener callback) {
        Integer groupType;
        synchronized (actionGroups) {
            groupType = actionGroups.get(actionType);
        }
        // Example: action 7 registered under group 4 is looked up in group 3, while an
        // unregistered action 7 with sceneType 2 is looked up in group 2.
        SceneGroup group = findGroup(groupType != null ? groupType : sceneType);
        // A missing group or action reports false at once and leaves the group's callback
        // untouched.
        if (group == null || group.getRule(actionType) == null) {
            if (callback != null) {
                callback.onStateChanged(false);
            }
            return;
        }
        // The callback is set on the group just before startByType; if the group is already
        // running, startByType reports false to it.
        group.setCallback(callback);
        group.startByType(actionType);
    }

    /**
     * Selects a blocked scene, to be shown by the manual scene at the next screen unlock.
     */
    public void selectScene(int sceneType, int actionType) {
        AppLog.logWarn("========select scene " + sceneType + " " + actionType);
        // Only one selection is held, so a later select replaces the earlier one.
        manualScene.setPendingType(sceneType);
        manualScene.setPendingAction(actionType);
    }

    public void resetSelection() {
        // Zero for both type and action clears the selection.
        manualScene.setPendingType(0);
        manualScene.setPendingAction(0);
    }

    /**
     * Runs the group of the given type, which shows a selected scene first; called with
     * {@link #GROUP_SCREEN_UNLOCK} when the user unlocks the screen.
     */
    public void clearScene(int groupType) {
        SceneGroup group = findGroup(groupType);
        // A group type that was never created does nothing, and there is no callback to report to.
        if (group != null) {
            group.start();
        }
    }

    /**
     * A scene may show only while the screen is on and not behind the lock screen.
     */
    public boolean canShowScene() {
        Context context = FexApplication.getInstance();
        if (context == null) {
            return false;
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A null PowerManager is treated as interactive; only a screen reported as off blocks the
        // scene.
        if (power != null && !power.isInteractive()) {
            return false;
        }
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service also allows the scene.
        return keyguard == null || !keyguard.isKeyguardLocked();
    }

    public void addListener(SceneListener listener) {
        // A listener already present is not added again, so it is told once per report.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SceneListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener whether the scene of this type and action was shown. Listeners may
     * remove themselves while being told.
     */
    public void notifyListeners(int sceneType, int actionType, boolean shown) {
        for (SceneListener listener : listeners) {
            if (shown) {
                listener.onSceneShow(sceneType, actionType);
            } else {
                listener.onSceneClick(sceneType, actionType);
            }
        }
    }

    private SceneGroup getGroup(int groupType) {
        groupType = groupType == GROUP_UNLIMITED ? GROUP_SCREEN_UNLOCK : groupType;
        synchronized (groups) {
            SceneGroup group = groups.get(groupType);
            if (group == null) {
                group = createGroup(groupType);
                groups.put(groupType, group);
                // onStart is called once, when the group is first created, inside the groups lock.
                group.onStart();
            }
            return group;
        }
    }

    /**
     * The group of a type comes with the trigger that starts it.
     */
    private static SceneGroup createGroup(int groupType) {
        // Any type without its own trigger class, such as 7, gets a plain SceneGroup that runs
        // only when clearScene or showScene asks for it.
        switch (groupType) {
            case GROUP_GENERAL:
                return new TimeTickScene(groupType);
            case GROUP_NEW_FILE:
                return new MediaScanScene(groupType);
            case GROUP_SCREEN_UNLOCK:
                return new UnlimitedScene(groupType);
            case GROUP_POWER_CONNECTED:
                return new PowerConnectedScene(groupType);
            case GROUP_LOW_BATTERY:
                return new LowBatteryScene(groupType);
            default:
                return new SceneGroup(groupType);
        }
    }

    private SceneGroup findGroup(int groupType) {
        // Unlike getGroup, this never creates a group, so callers get null for a type no config
        // has used.
        groupType = groupType == GROUP_UNLIMITED ? GROUP_SCREEN_UNLOCK : groupType;
        synchronized (groups) {
            return groups.get(groupType);
        }
    }

    /**
     * Settings shared by all scenes: settings gives the fallback interval and time ranges,
     * times the daily total, and fileNotificationSettings the new-file notification types.
     */
    public static class Schedule {
        public SceneTimes settings;
        public SceneTimes times;
        public FileNotificationSettings fileNotificationSettings;

        /**
         * Defaults: the whole day is allowed, with no global interval and no daily total.
         */
        public void applyDefaultSettings() {
            SceneTimes defaults = new SceneTimes();
            // 23 * 60 + 59 is 1439, the minute of 23:59, so the integer range covers minutes 0 to
            // 1439, like the string pair.
            defaults.timeRangesInt.add(new Pair<>(0, 23 * 60 + 59));
            defaults.timeRangesStr.add(new Pair<>("00:00", "23:59"));
            settings = defaults;
            // times is a separate object from settings, so the daily total and the time ranges can
            // be changed independently.
            times = new SceneTimes();
            fileNotificationSettings = new FileNotificationSettings();
        }
    }
}
