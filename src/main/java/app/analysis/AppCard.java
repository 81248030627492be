package app.analysis;

import com.pelvorix.android.pop.FexApplication;

public class AppCard extends ListItem {
    public int rank = 0;

    public String packageName;
    public String versionName;
    public int score = 0;
    public int versionCode;
    public long updateTime;

    public String size;
    public long installTime;
    public String signature;
    public int iconRes;
    int titleResId;

    @Override
    public String getDescription() {
        // The description is not stored text: it is the string for titleResId, looked up through
        // the application instance on each call.
        return FexApplication.getInstance().getString(titleResId);
    }

    public AppCard(String key, int titleResId, String tag) {
        super("app", key);
        this.titleResId = titleResId;
        setTitle("app://");
        setSortOrder(2);
        this.tag = tag;
    }
}
