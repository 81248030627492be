/*
 * Task map filled by the analysis-task registration, given "n_".
 */
package app.analysis;

public class NotificationScenesClear extends SceneTaskMap {
    @Override
    protected void registerTasks() {
        SceneTaskRegistry.registerAnalysisTasks(this.taskMap, "n_");
    }
}
