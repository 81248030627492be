/*
 * Loads the open-dialog guide config from AdIds.adSlot8 and parses its scenes into
 * DailyScenesConfig, the new-user task map given "d_". It overrides getDefaultData with built-in
 * JSON.
 */
package app.analysis;

public class GuideOpenDialogLoader extends SceneConfigLoader {
    public GuideOpenDialogLoader() {
        super(AdIds.adSlot8, DailyScenesConfig.class);
    }

    @Override
    protected String getDefaultData() {
        // Common showTimesPerDay is 1 here. Once it becomes each scene's daily limit, a second
        // show under the same cms name on one day is rejected. The only scene,
        // d_unlock_theme_new_user, sets mode 0 and showTimes 5 for both new and old users.
        return "{\n" +
                "    \"name\": \"guide_open_dialog\",\n" +
                "    \"enable\": true,\n" +
                "    \"datas\": {\n" +
                "        \"common\": {\n" +
                "            \"mode\": 1,\n" +
                "            \"newUserStandard\": 14,\n" +    /*new user standard*/
                "            \"newUserGuard\": 0,\n" +
                "            \"showTimesPerDay\": 1,\n" +
                "            \"timeInterval\": 48\n" +
                "        },\n" +
                "        \"scenes\": {\n" +
                "            \"d_unlock_theme_new_user\": {\n" +
                "                \"priority\": 3,\n" +
                "                \"newUser\": {\n" +
                "                    \"mode\": 0,\n" +
                "                    \"style\": \"01\",\n" +
                "                    \"showTimes\": 5\n" +
                "                },\n" +
                "                \"oldUser\": {\n" +
                "                    \"mode\": 0,\n" +
                "                    \"style\": \"01\",\n" +
                "                    \"showTimes\": 5\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "}";
    }
}
