/*
 * Parses the guide configuration: the base response fields, the guide settings, and an optional
 * block of file-notification settings.
 */
package app.analysis;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class NewFileGuideConfig extends AdResponse {
    public NewFileGuideSettings settings;
    public FileNotificationSettings fileSettingOpen;

    public NewFileGuideConfig() {
        settings = new NewFileGuideSettings();
    }

    @Override
    @SneakyThrows
    public void readFrom(JSONObject json) {
        // settings must be non-null here, but resetDefaults sets it to null. fileSettingOpen is
        // replaced only when its key is present; otherwise the earlier value stays.
        super.readFrom(json);
        settings.parseFromJson(json);
        if(json.has("notify_file_setting_open")){
            fileSettingOpen = new FileNotificationSettings();
            JSONObject open = json.getJSONObject("notify_file_setting_open");
            fileSettingOpen.applySettings(open);
        }
    }

    @Override
    public void resetDefaults() {
        super.resetDefaults();
        settings = null;
    }

}
