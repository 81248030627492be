/*
 * Loads the remote new-file-notice config and pushes its values into NewFileNotifyManager. Each
 * parse first records failure in the cms-success flag, and sets it true only once a settings block
 * is found. getDefaultData records failure too and supplies no fallback data. In limited mode,
 * with the feature not enabled in AppSettings, the float and the notification are switched off
 * instead of taking remote values. The parsed config is cached for loadCached until prepare clears
 * it.
 */
package app.analysis;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.ThreadPools;

public class NewFileNotifyConfig extends RemoteConfigLoader {
    private static NewFileNotifyConfig instance;
    private NewFileGuideConfig config;
    private final AtomicInteger cmsSeq = new AtomicInteger();

    private NewFileNotifyConfig() {
        super(AdIds.adSlot3, true);
    }

    public static NewFileNotifyConfig getInstance() {
        if (instance == null) {
            synchronized (NewFileNotifyConfig.class) {
                if (instance == null) {
                    instance = new NewFileNotifyConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected synchronized AdResponse parseConfig(String json, int resId, boolean aBoolean) {
        saveCmsSuccess(false);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ConfigWrapper<NewFileGuideConfig> configWrapper = new ConfigWrapper<>(new NewFileGuideConfig());
        try {
            // A parse error is reported and the wrapper reset; parsing then goes on with whatever
            // data the reset leaves, and null data ends with a null result.
            configWrapper.parseJson(json);
        } catch (Exception e) {
            onError(e);
            configWrapper.resetData();
        }

        config = configWrapper.data;
        if (config == null) {
            return null;
        }
        AppLog.logError("NewFileNotify", configWrapper.toString());
        if (FexApplication.getInstance().limitedMode && !AppSettings.getInstance().isNewFileNotifyEnabled()) {
            NewFileNotifyManager.getInstance().setFloatOpenedWithRefresh(false, false);
            NewFileNotifyManager.getInstance().setNotificationOpened(false);
        } else {
            // enabled comes from the wrapper rather than the settings block, so it is applied even
            // when settings is null.
            NewFileNotifyManager.getInstance().setEnabled(configWrapper.enabled);
            NewFileGuideSettings settings = config.settings;
            if (settings != null) {
                saveCmsSuccess(true);
                NewFileNotifyManager.getInstance().setAlertEnabled(settings.modifyUngroupEnable);
                NewFileNotifyManager.getInstance().setBubbleEnabled(settings.modifyGroupEnable);
                NewFileNotifyManager.getInstance().setFloatTheme(settings.styleName);
                NewFileNotifyManager.getInstance().setFloatStyle(settings.spacePercentFirst);
                NewFileNotifyManager.getInstance().setNotificationStyle(settings.spacePercentSecond);
                // Once the user has chosen a setting (which also ends the guide), the float interval
                // stays 0 as enableFloat set it; otherwise the remote guard time applies.
                if (FeatureSettings.getInstance().isNewFileNotifySetByUser()) {
                    NewFileNotifyManager.getInstance().setIntervalHours(0);
                } else {
                    NewFileNotifyManager.getInstance().setIntervalHours(settings.userGuardTime);
                }
            }
        }
        return config;
    }

    @Override
    protected AdResponse loadCached() {
        return config;
    }

    @Override
    public void prepare() {
        super.prepare();
        // After clearing, loadCached returns null until the next parse stores a config.
        config = null;
    }

    @Override
    protected String getDefaultData() {
        saveCmsSuccess(false);
        return null;
    }

    /**
     * Example: a parse writes false (seq 1) and later true (seq 2). If task 1 runs after the
     * second call, it sees 2 and skips, so the stored flag ends true. The lock makes each task's
     * check and write a single step against the other tasks.
     */
    private void saveCmsSuccess(final boolean success) {
        // The flag is written off the calling thread. A write is skipped once a later call has been made.
        final int seq = cmsSeq.incrementAndGet();
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (cmsSeq) {
                    if (seq == cmsSeq.get()) {
                        FeatureSettings.getInstance().putBoolean("key_new_file_notify_cms_get_success", success);
                    }
                }
            }
        });
    }
}
