/*
 * Parses the message-box remote config into MessageBoxInfo, decides whether a new message should
 * be announced, and schedules a scene notification. A message counts as new when its latestId
 * differs from the id saved in MessageBoxPrefs. In that case isPending turns true and listeners
 * get onMessage from a posted task. notifyDismissed(true) saves the current ids so the same
 * message and scene are not raised again. prepare wipes this state, listeners included, so
 * listeners must be added after it.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.text.TextUtils;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.ConfigWrapper;
import app.analysis.RemoteConfigLoader;
import app.analysis.SceneManager;
import app.analysis.SceneTask;
import com.pelvorix.android.pop.app.messagebox.info.BannerInfo;
import com.pelvorix.android.pop.app.messagebox.info.MessageBoxInfo;
import com.pelvorix.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxScene extends RemoteConfigLoader {


    private List<Listener> listeners = new ArrayList<>();

    /**
     * Declared volatile so a write in parseConfig or notifyDismissed is seen by isPending callers
     * on other threads.
     */
    private volatile boolean hadNewMessage;

    private MessageBoxInfo messageInfo;
    private String messageTitle = "";

    /**
     * 用以保存最新展示的推荐场景id
     */
    private String sceneId;

    public MessageBoxScene() {
        super(AdIds.messageBox, false);
    }

    @Override
    protected AdResponse parseConfig(String content, int version, boolean isWrapped) {
        ConfigWrapper<MessageBoxInfo> configWrapper = new ConfigWrapper<>(new MessageBoxInfo());
        try {
            configWrapper.parseJson(content);
        } catch (Exception e) {
            // A parse failure is reported and the wrapper is reset; the checks below then decide
            // the result from the reset values.
            onError(e);
            configWrapper.resetData();
        }

        if (!configWrapper.enabled) {
            return null;
        }

        if (configWrapper.data == null || configWrapper.data.cards == null) {
            return null;
        }

        messageInfo = configWrapper.data;
        String latestId = messageInfo.latestId;
        final String latestTitle = messageInfo.latestTitle;
        if (!TextUtils.isEmpty(latestId) && !TextUtils.isEmpty(latestTitle)) {
            // Example: with "m1" saved and "m2" in the config, a new message is flagged. Once
            // notifyDismissed(true) saves "m2", a later parse of the same config announces
            // nothing.
            if (!latestId.equals(MessageBoxPrefs.getLatestMessageId())) {
                hadNewMessage = true;
                // Listeners are called from a task posted to the handler, not from inside parsing.
                StringUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyMessage(latestTitle);
                    }
                });
            }
        }

        final SceneTask scenes = messageInfo.scenes;
        if (scenes != null) {
            // isFresh, given the config's newUserStandard, picks either the new-user or the
            // old-user banner. Its sceneId is the value notifyDismissed saves later.
            BannerInfo config = (BannerInfo) (isFresh(scenes.settings.newUserStandard) ? scenes.newUserConfig : scenes.oldUserConfig);
            sceneId = config.sceneId;
            SceneNotificationTask action = new SceneNotificationTask(scenes.priority);
            action.setConfig(scenes);
            action.setCmsName(configWrapper.name);
            action.setDailyLimit(-1);
            SceneManager.getInstance().addAction(1, action);
        }

        return messageInfo;
    }

    @Override
    protected AdResponse loadCached() {
        return messageInfo;
    }

    @Override
    protected String getDefaultData() {
        return messageTitle;
    }

    @Override
    public void prepare() {
        super.prepare();
        messageInfo = null;
        hadNewMessage = false;
        listeners.clear();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void notifyMessage(String title) {
        for (Listener l :
                listeners) {
            if (l != null) {
                l.onMessage(title);
            }
        }
    }

    public void notifyDismissed(boolean sentNotification) {
        // Only a sent notification counts as seen. With false the ids stay unsaved and the message
        // remains pending, but listeners are still told of the dismissal.
        if (sentNotification) {
            hadNewMessage = false;
            if (messageInfo != null) {
                MessageBoxPrefs.setLatestMessageId(messageInfo.latestId);
            }
            if (!TextUtils.isEmpty(sceneId)) {
                MessageBoxPrefs.setLastSceneId(sceneId);
            }
        }

        for (Listener l :
                listeners) {
            if (l != null) {
                l.onDismiss(sentNotification);
            }
        }
    }

    public boolean isPending() {
        return hadNewMessage;
    }

    public String getSceneUrl() {
        return messageInfo != null ? messageInfo.latestTitle : "";
    }

    public interface Listener {
        void onMessage(String title);

        void onDismiss(boolean sentNotification);
    }
}
