/*
 * Scene group driven by files that LogManager reports as added. onStart registers the listener,
 * and each added file may refresh the stored last-scan time, then copies the file's details into
 * every action, records its size with LandingSceneNotifier and calls start(); removals are
 * ignored.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.util.AppLog;

import java.util.Date;

public class MediaScanScene extends SceneGroup {
    public MediaScanScene(int sceneType) {
        super(sceneType);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerLogListener();
    }

    private void registerLogListener() {
        LogManager.getInstance().addItemListener(new FileItemListener() {
            @Override
            public void onItemRemoved(FileEntity item) {
            }

            @Override
            public void onItemAdded(FileEntity info) {
                long lastTime = FeatureSettings.getInstance().getLastScanTime();
                long now = new Date().getTime();
                // 距上次超过1小时加0到30分钟的随机时间时更新
                if (now - lastTime >= 60 * 60 * 1000L + (long) (Math.random() * 30.0 * 60 * 1000)) {
                    FeatureSettings.getInstance().updateLastScanTime();
                }
                // Runs after the scan-time check, so a null or pathless item can still refresh the
                // time but never reaches the actions.
                if (info == null || TextUtils.isEmpty(info.getPath())) {
                    return;
                }
                String path = info.getPath();
                String groupName = info.getGroupName();
                int category = info.getCategory();
                long getSize = info.getSize();
                AppLog.logWarn("=========" + path + ",   " + groupName);
                // Writes under the inherited lock so one file's extras go into all actions as a
                // single step; groupName is set only when it is non-null.
                synchronized (lock) {
                    // 给所有动作添加文件信息
                    for (SceneBase action : actions) {
                        action.putExtra("path", path);
                        if (groupName != null) {
                            action.putExtra("groupName", groupName);
                        }
                        action.putExtra("category", category);
                        action.putExtra("isLogPath", info.isLogPath());
                        action.putExtra("size", getSize);
                    }
                }
                LandingSceneNotifier.getInstance().recordFileSize(info);
                start();
            }
        });
    }
}
