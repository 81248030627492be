/*
 * An unlock scene that is ready only when its path extras describe a case that can be shown, and
 * then resolves two display labels: a category name and a group name. isReady runs the parent's
 * shared checks first and then resolveLabels. resolveLabels filters by path and config flags, then
 * maps the category code and the group name to localized strings.
 */
package app.analysis;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

public class PathUnlockScene  extends UnlockScene {
    /**
     * Set only by a successful resolveLabels; both stay null until then.
     */
    private String groupLabel;
    private String categoryLabel;

    public PathUnlockScene(int sceneType, int actionType) {
        super(sceneType, actionType);
    }

    @Override
    public boolean isReady() {
        // The cheaper shared checks run first, so the label work and its package lookup happen
        // only for scenes that are otherwise ready.
        if (super.isReady()) {
            return resolveLabels();
        }
        return false;
    }

    @Override
    protected void onDisplay() {
        super.onDisplay();
    }

    /**
     * Returns false at the first failed check and leaves both labels unchanged, so a false result
     * never half-updates them.
     */
    private boolean resolveLabels() {
        String path = extras.getString("path", "");

        String groupName = extras.getString("groupName", "");
        // A missing category reads as -1, which the next check rejects. Category 100 is also never
        // shown.
        int filterType = (int) extras.getInt("category", -1);
        boolean isLogPath = extras.getBoolean("isLogPath", false);

        if (TextUtils.isEmpty(path) ||
                TextUtils.isEmpty(groupName) ||
                filterType == -1) {
            return false;
        }
        if (filterType == 100 ) {
            return false;
        }

        // Assumes the scene state is a LockItemConfig; any other type throws ClassCastException
        // here.
        LockItemConfig lockConfig = (LockItemConfig) sceneState;
        // With the preload flag, a path passes if its lower-cased relative path starts with
        // /android/data/ or if it is a log path. Without the flag, only log paths pass.
        if (lockConfig.isPreloaded()) {
            String relativePath = FormatUtils.getRelativePath(path);
            if (TextUtils.isEmpty(relativePath)) {
                return false;
            }
            relativePath = relativePath.toLowerCase();
            if (!relativePath.startsWith("/android/data/") && !isLogPath) {
                return false;
            }
        } else if (!isLogPath) {
            return false;
        }

        // Category codes map by index into a string array, except code 5, which uses its own
        // string. Code 4 also needs the unlock flag.
        String[] categories = FexApplication.getInstance().getResources().getStringArray(R.array.pcs_category);
        String categoryName;
        switch (filterType) {
            case 4:
                if (lockConfig.isUnlockEnabled()) {
                    categoryName = categories[2];
                } else {
                    return false;
                }
                break;
            case 5:
                categoryName = FexApplication.getInstance().getResources().getString(R.string.action_compress);
                break;
            case 2:
                categoryName = categories[3];
                break;
            case 3:
                categoryName = categories[4];
                break;
            case 1:
                categoryName = categories[1];
                break;
            case 6:
                categoryName = categories[5];
                break;
            default:
                return false;
        }

        String targetGroup;
        // Known folder names get fixed labels. Any other group name is treated as a package name
        // and shown by its app label, and a package that cannot be looked up ends the check with
        // false.
        if ("DCIM".equals(groupName)) {
            targetGroup = FexApplication.getInstance().getResources().getString(R.string.log_txt_dcim);
        } else if ("Screenshots".equals(groupName)) {
            targetGroup = FexApplication.getInstance().getResources().getString(R.string.log_txt_screenhot);
        } else if ("Download".equals(groupName)) {
            targetGroup = FexApplication.getInstance().getResources().getString(R.string.log_txt_download);
        } else if ("Backups".equals(groupName)) {
            targetGroup = FexApplication.getInstance().getResources().getString(R.string.log_txt_backup);
        } else if ("SDCards".equals(groupName)) {
            targetGroup = FexApplication.getInstance().getResources().getString(R.string.log_txt_root);
        } else {
            try {
                PackageInfo info = FexApplication.getInstance().getPackageManager().getPackageInfo(groupName, 0);
                targetGroup =  info.applicationInfo.loadLabel(FexApplication.getInstance().getPackageManager()).toString();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        categoryLabel = categoryName;
        groupLabel = targetGroup;
        return true;
    }
}
