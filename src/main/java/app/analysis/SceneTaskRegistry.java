/*
 * Fills a task map with scene tasks stored under keys made of a prefix and a fixed name, choosing
 * each task's sceneId by prefix. With "d_" the ids are 101 to 108 and 151 to 154. With "n_" they
 * are the same numbers without the 100 offset, plus 55. Any other prefix leaves most tasks with
 * the sceneId they started with and gives only a few tasks their own ids.
 */
package app.analysis;

import java.util.Map;

import com.pelvorix.android.pop.app.analysis.AnalysisSceneManager;
import com.pelvorix.android.pop.app.log.AppsLogConfig;
import com.pelvorix.android.pop.app.log.PrimaryLogConfig;
import com.pelvorix.android.pop.app.log.SecondaryLogConfig;

public class SceneTaskRegistry {
    public static void registerNewUserTasks(Map<String, SceneTask> taskMap, String prefix) {
        SceneTask sceneTask = new LockRule();
        if ("d_".equals(prefix)) {
            sceneTask.sceneId = 101;
        } else if ("n_".equals(prefix)) {
            sceneTask.sceneId = 1;
        }
        taskMap.put(prefix + "unlock_new_file", sceneTask);

        sceneTask = new NewUserSceneTask();
        if ("d_".equals(prefix)) {
            sceneTask.sceneId = 104;
        } else if ("n_".equals(prefix)) {
            sceneTask.sceneId = 4;
        }
        taskMap.put(prefix + "charge_power_change", sceneTask);

        sceneTask = new NewUserSceneTask();
        if ("d_".equals(prefix)) {
            sceneTask.sceneId = 105;
        } else if ("n_".equals(prefix)) {
            sceneTask.sceneId = 5;
        }
        taskMap.put(prefix + "charge_low_battery", sceneTask);

        // The only task built differently by prefix: the constructor receives false for d_ and n_,
        // and true together with id 201 for any other prefix.
        if ("d_".equals(prefix)) {
            sceneTask = new FloatButtonRule(false);
            sceneTask.sceneId = 102;
        } else if ("n_".equals(prefix)) {
            sceneTask = new FloatButtonRule(false);
            sceneTask.sceneId = 2;
        } else {
            sceneTask = new FloatButtonRule(true);
            sceneTask.sceneId = 201;
        }
        taskMap.put(prefix + "filenotify_new_file", sceneTask);

        sceneTask = new NewUserSceneTask();
        if ("d_".equals(prefix)) {
            sceneTask.sceneId = 108;
        } else if ("n_".equals(prefix)) {
            sceneTask.sceneId = 8;
        }
        taskMap.put(prefix + "unlock_theme_new_user", sceneTask);

        // For the "d_" and "n_" prefixes the theme task is registered for swipe as well.
        if (!"d_".equals(prefix) && !"n_".equals(prefix)) {
            sceneTask = new NewUserSceneTask(true);
            sceneTask.sceneId = 202;
        }
        // For d_ and n_ this stores the same object under two keys, so parsing either key changes
        // both entries; for example n_swipe and n_unlock_theme_new_user share sceneId 8.
        taskMap.put(prefix + "swipe", sceneTask);
    }

    public static void registerAnalysisTasks(Map<String, SceneTask> taskMap, String prefix) {
        SceneTask sceneTask = new AnalysisSceneManager();
        if ("d_".equals(prefix)) {
            sceneTask.sceneId = 151;
        } else {
            sceneTask.sceneId = 51;
        }
        taskMap.put(prefix + "disk_analysis_new_file", sceneTask);

        sceneTask = new PrimaryLogConfig();
        if ("d_".equals(prefix)) {
            sceneTask.sceneId = 152;
        } else if ("n_".equals(prefix)) {
            sceneTask.sceneId = 52;
        }
        taskMap.put(prefix + "logger_landing_page_new_file_app", sceneTask);

        sceneTask = new SecondaryLogConfig();
        if ("d_".equals(prefix)) {
            sceneTask.sceneId = 153;
        } else if ("n_".equals(prefix)) {
            sceneTask.sceneId = 53;
        }
        taskMap.put(prefix + "logger_landing_page_new_file_unknown", sceneTask);

        sceneTask = new AppsLogConfig();
        if ("d_".equals(prefix)) {
            sceneTask.sceneId = 154;
        } else if ("n_".equals(prefix)) {
            sceneTask.sceneId = 54;
        }
        taskMap.put(prefix + "log_app_ps_new_file", sceneTask);

        // The task is created for every prefix but stored only for n_, as n_new_file_daily with id
        // 55.
        sceneTask = new NewUserSceneTask();
        if ("n_".equals(prefix)) {
            sceneTask.sceneId = 55;
            taskMap.put(prefix + "new_file_daily", sceneTask);
        }
    }
}
