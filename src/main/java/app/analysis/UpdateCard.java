/*
 * Describes an app update. parse copies titles, feature and bug-fix text, old and new version
 * names and a version code, and isNewerVersion compares that code with the installed one.
 */
package app.analysis;

import com.pelvorix.android.pop.view.AppInfo;

import org.json.JSONObject;

public class UpdateCard extends CmsCard {

    public String featuresTitle;
    public String featuresDetail;
    public String bugFixedDetail;
    public String bugFixedTitle;
    public String title;
    public String titleOld;
    public String versionName;
    public String versionNameOld;
    public int versionCode;

    public UpdateCard(String source, JSONObject data) {
        super(source, data);
    }

    public boolean isNewerVersion() {
        // Uses >=, so a card whose code equals the installed code counts as newer. With v_code
        // absent the code is 0, and the result is true only if the installed code is 0 or lower.
        return versionCode >= AppInfo.getVersionCode();
    }

    @Override
    protected void parse(JSONObject data) {
        if (data == null)
            return;

        // optString with no default returns "" for an absent key.
        featuresDetail = data.optString("features_detail");
        featuresTitle = data.optString("features_title");
        bugFixedDetail = data.optString("bug_fixed_detail");
        bugFixedTitle = data.optString("bug_fixed_title");
        title = data.optString("title");
        titleOld = data.optString("title_old");

        versionName = data.optString("v_name");
        versionNameOld = data.optString("v_name_old");
        versionCode = data.optInt("v_code", 0);

        setParsed(true);
    }
}
