/*
 * Runs on a pool thread: it asks the file index for entries in a fixed set of categories whose
 * time falls in a one-day window, and sums their sizes by package name or, when there is none, by
 * parent folder name. The five largest groups keep their sort position as rank, and any remaining
 * groups are merged into one "others" group. Each group then gets its percentage of the combined
 * size, or, when there are no groups, internal storage gets used and free percentages. The
 * new-file total, external capacity, groups and percentages are packed into a UsageSummary. That
 * summary is posted to the callback after a start notice has been posted.
 */
package app.analysis;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.android.pop.AppContext;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计前一天新增的文件，按应用或目录分组
 */
public class NewFileAnalyzer {
    private final String tag = "newFileDaily";

    /**
     * Number of largest groups shown under their own label; groups past this count are folded into
     * the single others group.
     */
    private static final int MAX_GROUP_COUNT = 5;

    /**
     * Returns at once, and both notices go through StringUtils.post. A null callback is allowed,
     * and then neither posted task does anything.
     */
    public void analyze(final ResultCallback callback) {
        postStart(callback);

        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                //往前推一天
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                //开始时间
                long startTime = calendar.getTimeInMillis();
                // Calendar is lenient by default, so hour 24 rolls over to hour zero of the next
                // day and the window spans exactly 24 hours from startTime.
                calendar.set(Calendar.HOUR_OF_DAY, 24);
                //结束时间
                long endTime = calendar.getTimeInMillis();

                FileQuery newFileQuery = new FileQuery();
                // The query is limited to these category ids and, below, to the time window;
                // results come back as FileEntity rows.
                newFileQuery.addCategory(1);
                newFileQuery.addCategory(2);
                newFileQuery.addCategory(3);
                newFileQuery.addCategory(4);
                newFileQuery.addCategory(6);
                newFileQuery.addCategory(5);
                newFileQuery.addCategory(7);
                newFileQuery.addCategory(100);
                newFileQuery.setTimeRange(startTime, endTime);

                List<FileEntity> entityList = FileIndexManager.getInstance().query(newFileQuery);
                AppLog.logDebug(tag, "all files size = " + entityList.size());

                Map<String, FileGroup> groupMap = new HashMap<>();
                // Each entity's size is added to the group keyed by its package name or parent
                // folder name.
                for (FileEntity entity : entityList) {
                    addToGroup(entity.getPath(), entity.getPackageName(), entity.getSize(), groupMap);
                }

                List<FileGroup> sortedList = new ArrayList<>();
                sortedList.addAll(groupMap.values());
                // Sorts by descending size through FileGroup.compareTo, so index 0 holds the
                // largest group.
                Collections.sort(sortedList);
                AppLog.logDebug(tag, "all groups size = " + sortedList.size());

                List<FileGroup> retList = new ArrayList<>();
                FileGroup otherGroup;
                // Sum of every group's size, including groups folded into others; it is the
                // denominator for the per-group percentages.
                long sizeCount = 0;
                otherGroup = null;
                for (int i = 0; i < sortedList.size(); i++) {
                    FileGroup g = sortedList.get(i);

                    // 统计大小
                    sizeCount += g.size;

                    // 前几组
                    if (i < MAX_GROUP_COUNT) {
                        // Rank is the zero-based sort index; FileGroup.rankText shows it plus one.
                        g.rank = i;
                        retList.add(g);
                    } else {
                        // 无其它组，且大小为0，增加一个
                        if (otherGroup == null) {
                            // Created lazily, so an others group exists only when there are more
                            // than five groups.
                            otherGroup = new FileGroup();
                            otherGroup.size = 0;
                            otherGroup.label = othersLabel();
                        }
                        otherGroup.size += g.size;
                    }
                }

                // 增加“其它”组
                if (otherGroup != null) {
                    // Others always ranks directly after the top groups. For example, eight groups
                    // give ranks 0 to 4 and others at rank 5.
                    otherGroup.rank = retList.size();
                    retList.add(otherGroup);
                }

                AppLog.logDebug(tag, "result size = " + retList.size());
                AppLog.logDebug(tag, "new file total size = " + sizeCount);

                List<String> paths = PathUtils.getStoragePaths();
                String internalPath = AppContext.getInternalStoragePath();
                File internalRoot = new File(internalPath);

                // The internal storage figures are used only for the no-group percentages below.
                long totalSpace = internalRoot.getTotalSpace();
                long availableSpace = internalRoot.getUsableSpace();
                long totalSpace2 = 0; // 整个扩展空间的总大小
                long availableSpace2 = 0; // 整个扩展空间的可用大小

                // Adds up capacity and free space across every storage path that PathUtils reports
                // as external.
                for (String path : paths) {
                    if (PathUtils.isExternalStorage(path)) {
                        File f = new File(path);
                        totalSpace2 += f.getTotalSpace();
                        availableSpace2 += f.getUsableSpace();
                    }
                }


                boolean hasGroup = !retList.isEmpty();

                float[] percents;
                // 不显示组，占用百分比需要重新算
                if (!hasGroup) {
                    // With no new files, the two entries are internal used and free percent. For
                    // example, 16 GB free of 64 GB gives 75 and 25.
                    percents = new float[2];

                    float percent = availableSpace * 100f / totalSpace;
                    percents[0] = 100f - percent; // 内部空间使用率
                    percents[1] = percent; // 内部空间可用比例
                } else {
                    percents = new float[retList.size()];
                    for (int i = 0; i < retList.size(); i++) {
                        // Each group's share of the new-file total, with others included, so the
                        // shares add to about 100. For example, 30 MB of 120 MB gives 25. If every
                        // file is zero-sized, the division yields NaN.
                        percents[i] = retList.get(i).size * 100f / sizeCount;
                    }
                }

                UsageSummary summary = new UsageSummary();
                summary.hasGroups = hasGroup;
                summary.totalSize = sizeCount;
                // Holds the summed external capacity, which UsageSummary.percentText divides the
                // new-file total by.
                summary.totalSpace = totalSpace2;
                summary.setGroups(retList);
                summary.percents = percents;

                postResult(summary, callback);
            }
        });

    }

    /**
     * The map key is the raw package or folder name, while the stored label is the display name
     * from groupLabel. Two keys with the same display name therefore stay separate groups.
     */
    private FileGroup addToGroup(String filePath, String packageName, long size, Map<String, FileGroup> groupMap) {
        String label = !TextUtils.isEmpty(packageName) ? packageName : PathUtils.getFileName(PathUtils.getParentPath(filePath));
        FileGroup group;
        // A repeated key only adds to the size; the label is resolved once, the first time the key
        // is seen.
        if (groupMap.containsKey(label)) {
            group = groupMap.get(label);
            group.size += size;
        } else {
            group = new FileGroup();
            group.label = groupLabel(label);
            group.size = size;
            groupMap.put(label, group);
        }

        return group;
    }


    /**
     * Known folder names map to string resources. Any other key is tried as an installed package
     * name and replaced by that app's label. If the lookup throws, for example for a plain folder
     * name, the key itself is returned unchanged.
     */
    private String groupLabel(String key) {
        String result = key;
        if ("DCIM".equals(key)) {
            result = getString(R.string.log_txt_dcim);
        } else if ("Screenshots".equals(key)) {
            result = getString(R.string.log_txt_screenhot);
        } else if ("Download".equals(key)) {
            result = getString(R.string.log_txt_download);
        } else if ("Backups".equals(key)) {
            result = getString(R.string.log_txt_backup);
        } else if ("SDCards".equals(key)) {
            result = getString(R.string.log_txt_root);
        } else {
            try {
                PackageManager pm = FexApplication.getInstance().getPackageManager();
                PackageInfo pinfo = pm.getPackageInfo(key, 0);
                ApplicationInfo appInfo = pinfo.applicationInfo;

                result = appInfo.loadLabel(pm).toString();
            } catch (Exception e) {
                AppLog.logDebug(tag, e.toString());
            }
        }
        return result;
    }

    private String othersLabel() {
        return getString(R.string.others);
    }

    private String getString(int resId) {
        return FexApplication.getInstance().getString(resId);
    }

    /**
     * The null check runs inside the posted task, on whatever thread StringUtils.post delivers to.
     */
    private void postStart(final ResultCallback callback) {
        StringUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    private void postResult(final UsageSummary summary, final ResultCallback callback) {
        StringUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(summary);
                }
            }
        });
    }

    public void release() {

    }

    /**
     * onStart is posted when analyze is called, and onResult is posted once with the finished
     * summary.
     */
    public interface ResultCallback {
        void onStart();

        void onResult(UsageSummary summary);
    }
}
