/*
 * Works out, for any scene task, which scene to build and which group it belongs to. Cases are
 * chosen by the last two digits of the scene id, so 2 and 102 behave alike. A scene is built only
 * when apply is true, but the group is always computed from the full id. accepts takes every
 * positive type, so this handler takes whatever no narrower handler does.
 */
package app.analysis;

import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle01;

/**
 * Handles every scene id no specific handler claims. Tasks whose user configs carry scene text
 * (an {@link InfoShowRule}) get a scene that posts that text as a heads-up notification; others are
 * only registered. The new-file guide tasks (2, 102) get the guide, run on new files; the charge
 * tasks (4, 104) run when the charger is connected and the low-battery ones (5, 105) when the
 * battery runs low; the rest go to the general group.
 */
public class DefaultSceneActionHandler implements SceneActionHandler {
    public static final int GROUP_GENERAL = SceneManager.GROUP_GENERAL;

    @Override
    public HandlerResult build(boolean apply, SceneTask task) {
        if (task == null) {
            return null;
        }
        HandlerResult result = new HandlerResult();
        // Only the last two digits count here, so 102 gives 2 and 105 gives 5. The full id is
        // still what goes to the scene constructors and to groupOf.
        int id = task.sceneId % 100;
        // The guide test comes first, so a FloatButtonRule task with id 2 gets the guide even when
        // its config is also an InfoShowRule. With apply false, scene stays unset and only the
        // group is returned.
        if (apply && id == 2 && task instanceof FloatButtonRule) {
            result.scene = new NewFileGuideAction(task.sceneId, task.priority);
        } else if (apply && hasInfoShowConfig(task)) {
            result.scene = new InfoShowNotificationScene(task.sceneId, task.priority);
        }
        result.handlerType = groupOf(task.sceneId);
        return result;
    }

    private static int groupOf(int sceneId) {
        // Ids above 200 skip the digit test. For example, 204 goes to the general group although
        // 204 % 100 is 4, while 104 goes to the power-connected group.
        if (sceneId > 200) {
            return GROUP_GENERAL;
        }
        switch (sceneId % 100) {
            case 2:
                return SceneManager.GROUP_NEW_FILE;
            case 4:
                return SceneManager.GROUP_POWER_CONNECTED;
            case 5:
                return SceneManager.GROUP_LOW_BATTERY;
            default:
                return GROUP_GENERAL;
        }
    }

    @Override
    public boolean accepts(int sceneType) {
        return sceneType > 0;
    }

    private static boolean hasInfoShowConfig(SceneTask task) {
        // A non-null fallback config takes precedence over both user configs, and the new user
        // config over the old. So a fallback that is not an InfoShowRule gives false even when a
        // user config is one.
        SceneUserConfig config = task.fallbackConfig;
        if (config == null) {
            config = task.newUserConfig != null ? task.newUserConfig : task.oldUserConfig;
        }
        return config instanceof InfoShowRule;
    }

    /**
     * Posts the configured title, message and button as a style 01 heads-up notification.
     */
    static class InfoShowNotificationScene extends UserStateScene {

        InfoShowNotificationScene(int actionType, int priority) {
            super(actionType, priority);
        }

        @Override
        public boolean isReady() {
            // Readiness needs the base checks plus an InfoShowRule state that actually carries a
            // scene to show.
            return super.isReady() && sceneState instanceof InfoShowRule
                    && ((InfoShowRule) sceneState).infoShowScene != null;
        }

        @Override
        protected void onDisplay() {
            SceneNotificationStyle01.InfoShowSceneNotificationStyle01 notification =
                    new SceneNotificationStyle01.InfoShowSceneNotificationStyle01();
            // The copy comes first, so the assignments below take precedence over whatever the
            // base notification carried in those fields.
            notification.copy(createNotification());
            notification.start = -1;
            notification.end = -1;
            notification.notificationStyle = 1;
            notification.isHeadUp = true;
            SceneLauncher.showNotification(getContext(), notification);
        }
    }
}
