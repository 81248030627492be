/*
 * Task map filled by the new-user task registration, given "fs_".
 */
package app.analysis;

public class FsScenesConfig extends SceneTaskMap {
    @Override
    protected void registerTasks() {
        SceneTaskRegistry.registerNewUserTasks(taskMap, "fs_");
    }
}
