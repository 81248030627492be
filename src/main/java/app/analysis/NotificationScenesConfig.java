/*
 * Task map filled by the new-user task registration, given "n_".
 */
package app.analysis;

public class NotificationScenesConfig extends SceneTaskMap {
    @Override
    protected void registerTasks() {
        SceneTaskRegistry.registerNewUserTasks(taskMap, "n_");
    }
}
