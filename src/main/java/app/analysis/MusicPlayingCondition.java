/*
 * Blocking condition that returns true while AudioManager reports music as active. Any exception
 * while getting the context or the audio service is printed and counts as not playing, so a
 * failure never blocks a scene.
 */
package app.analysis;

import android.content.Context;
import android.media.AudioManager;

import com.pelvorix.android.util.AppLog;

/**
 * 描述：音频检测
 */
public class MusicPlayingCondition implements SceneCondition {
    @Override
    public boolean check(SceneConfigBase action) {
        // 播放视频音乐或者游戏类的音乐和声音检查
        boolean playing = false;
        try {
            Context context = SceneHelper.getContext(false);
            AudioManager mAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager.isMusicActive()) {
                playing = true;
                AppLog.logWarn("action 拦截---播放视频音乐或者游戏");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playing;
    }
}
