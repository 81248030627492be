/*
 * Task map filled by the new-user task registration, given "d_".
 */
package app.analysis;

public class DailyScenesConfig extends SceneTaskMap {
    @Override
    protected void registerTasks() {
        SceneTaskRegistry.registerNewUserTasks(taskMap, "d_");
    }
}
