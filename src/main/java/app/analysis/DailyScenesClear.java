/*
 * Task map filled by the analysis-task registration, given "d_".
 */
package app.analysis;

public class DailyScenesClear extends SceneTaskMap {
    @Override
    protected void registerTasks() {
        SceneTaskRegistry.registerAnalysisTasks(this.taskMap, "d_");
    }
}
