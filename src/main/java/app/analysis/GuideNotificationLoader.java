/*
 * Loads the notification guide config from AdIds.adSlot10 and parses its scenes into
 * NotificationScenesClear, the analysis-task map given "n_". It overrides getDefaultData with
 * built-in JSON.
 */
package app.analysis;

public class GuideNotificationLoader extends SceneConfigLoader {
    public GuideNotificationLoader() {
        super(AdIds.adSlot10, NotificationScenesClear.class);
    }

    @Override
    protected String getDefaultData() {
        // The built-in JSON has a root name, an enable switch, and under datas the common settings
        // plus two scenes, n_log_app_ps_new_file and n_new_file_daily. Common showTimesPerDay is
        // -1; once SceneConfigLoader copies it into version and each scene's daily limit,
        // SceneBase's per-day cap stays off. Both scenes set style "01" for new and old users. The
        // first caps showTimes at 20 per user group, while -1 on the second means no count limit
        // where a scene reads it as showTimes. The second scene also carries an 18:00 to 19:00
        // window, which as minutes of the day is 1080 to 1140.
        return "{\n" +
                "    \"name\": \"guide_use_notification\",\n" +
                "    \"enable\": true,\n" +
                "    \"datas\": {\n" +
                "        \"common\": {\n" +
                "            \"mode\": 1,\n" +
                "            \"newUserStandard\": 14,\n" +    /*new user standard*/
                "            \"newUserGuard\": 0,\n" +
                "            \"showTimesPerDay\": -1,\n" +
                "            \"timeInterval\": 48\n" +
                "        },\n" +
                "        \"scenes\": {\n" +
                "            \"n_log_app_ps_new_file\": {\n" +
                "                \"mode\": 1,\n" +
                "                \"priority\": 5,\n" +
                "                \"timeInterval\": 0,\n" +
                "                \"apps\": [],\n" +
                "                \"newUser\": {\n" +
                "                    \"mode\": 1,\n" +
                "                    \"style\": \"01\",\n" +
                "                    \"showTimes\": 20,\n" +
                "                    \"settingEnable\": 0\n" +
                "                },\n" +
                "                \"oldUser\": {\n" +
                "                    \"mode\": 1,\n" +
                "                    \"style\": \"01\",\n" +
                "                    \"showTimes\": 20,\n" +
                "                    \"settingEnable\": 0\n" +
                "                }\n" +
                "            },\n" +
                "            \"n_new_file_daily\": {\n" +
                "                \"mode\": 1,\n" +
                "                \"priority\": 6,\n" +
                "                \"scene_time_interval\":0,\n" +
                "                \"timeInterval\": 24,\n" +
                "                \"scene_times_scope\": [\n" +
                "                    {\n" +
                "                        \"sTime\": \"18:00\",\n" +
                "                        \"eTime\": \"19:00\"\n" +
                "                    }\n" +
                "                ]," +
                "                \"newUserGuard\": 0,\n" +
                "                \"newUser\": {\n" +
                "                    \"mode\": 1,\n" +
                "                    \"style\": \"01\",\n" +
                "                    \"showTimes\": -1,\n" +
                "                    \"settingEnable\": 0\n" +
                "                },\n" +
                "                \"oldUser\": {\n" +
                "                    \"mode\": 1,\n" +
                "                    \"style\": \"01\",\n" +
                "                    \"showTimes\": -1,\n" +
                "                    \"settingEnable\": 0\n" +
                "                }\n" +
                "            }" +
                "        }\n" +
                "    }\n" +
                "}";
    }
}
