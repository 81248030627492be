/*
 * Converts the "notificationbar" object of the remote config into five per-type switches, then
 * into the stored set of file-type tags that drives the new-file notification bar.
 * updateNotificationSettings settles whether the bar is on. A forever-disabled setting wins. A
 * stored but empty tag set turns the bar off. Otherwise, a fresh set is built and saved, the bar
 * is enabled, and SdcardNotificationManager is notified.
 */
package app.analysis;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.util.AppLog;

public class FileNotificationSettings {
    private boolean videoOpenEnabled = false;
    private boolean musicOpenEnabled = false;
    private boolean documentOpenEnabled = false;
    private boolean zipOpenEnabled = false;
    private boolean oneMbOpenEnabled = false;
    private boolean reserved1 = false;
    private boolean reserved2 = false;
    private boolean reserved3 = false;
    private boolean reserved4 = false;
    private boolean reserved5 = false;

    private String notificationBarKey = "notificationbar";
    private String videoOpenKey = "videoOpen";
    private String musicOpenKey = "musicOpen";
    private String documentOpenKey = "documentOpen";
    private String zipOpenKey = "zipOpen";
    private String oneMbOpenKey = "1MFileOpen";

    public void applySettings(JSONObject data) {
        // Null data, or data without the "notificationbar" key, leaves the switches and the stored
        // set untouched.
        if (data == null) {
            return;
        }
        // The whole config object is logged at error level under this tag.
        AppLog.logError("1MFileOpen", data.toString());
        try {
            if (data.has(notificationBarKey)){
                // A value that is not an object throws here, before any switch changes, and the
                // exception is only printed.
                JSONObject subData = data.getJSONObject(notificationBarKey);
                // Each missing or non-boolean key defaults to false, so a partial object turns
                // every unspecified type off.
                videoOpenEnabled = subData.optBoolean(videoOpenKey, false);
                musicOpenEnabled = subData.optBoolean(musicOpenKey, false);
                documentOpenEnabled = subData.optBoolean(documentOpenKey, false);
                zipOpenEnabled = subData.optBoolean(zipOpenKey, false);
                oneMbOpenEnabled = subData.optBoolean(oneMbOpenKey,false);
                updateNotificationSettings();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateNotificationSettings() {
        FeatureSettings featureSettings = FeatureSettings.getInstance();
        boolean forever = FeatureSettings.getInstance().isNewFileNotificationDisabledForever();
        Set<String> set = featureSettings.getStringSet("new_file_notificationbar_setting");
        if(!forever){
            // A null set, meaning nothing is stored yet, falls through to the rebuild just like a
            // non-empty one.
            if(set != null && set.size() == 0){
                FeatureSettings.getInstance().setNewFileNotificationBarEnabled(false);
            }else{
                // The stored set is replaced, not merged. It is rebuilt from img, apk and 1MB plus
                // the switches. For example, with only video and zip enabled, the result is {img,
                // apk, vid, zip}, because 1MB is removed again below.
                set = new HashSet<String>();
                set.add("img");
                set.add("apk");
                set.add("1MB");
                if (videoOpenEnabled) {
                    if (!set.contains("vid")) {
                        set.add("vid");
                    }
                } else {
                    set.remove("vid");
                }
                if (musicOpenEnabled) {
                    if (!set.contains("mus")) {
                        set.add("mus");
                    }
                } else {
                    set.remove("mus");
                }
                if (documentOpenEnabled) {
                    if (!set.contains("doc")) {
                        set.add("doc");
                    }
                } else {
                    set.remove("doc");
                }
                if (zipOpenEnabled) {
                    if (!set.contains("zip")) {
                        set.add("zip");
                    }
                } else {
                    set.remove("zip");
                }
                if (oneMbOpenEnabled){
                    if (!set.contains("1MB"))
                        set.add("1MB");
                }else {
                    set.remove("1MB");
                }
                // The set is saved before the bar is enabled and the manager is notified.
                featureSettings.putStringSet("new_file_notificationbar_setting", set);
                FeatureSettings.getInstance().setNewFileNotificationBarEnabled(true);
                SdcardNotificationManager.getInstance().onCmsEnable();
            }
        }else {
            FeatureSettings.getInstance().setNewFileNotificationBarEnabled(false);
        }
    }


}
