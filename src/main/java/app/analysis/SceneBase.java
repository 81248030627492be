/*
 * Base scene that decides whether it may be shown, displays it, and records the showing. setConfig
 * picks the user rule (the fallback, else the new- or old-user rule) and adds checkers from its
 * sub-rules. show runs canShow's ordered gates. showScene then either passes a blocked scene to
 * SceneManager.selectScene or registers a listener and calls onDisplay on the main thread. A
 * matching show event calls recordShown, which fires the callback once and updates SceneSettings
 * counters; a matching click ends the attempt as not shown. Subclasses hook in through isReady,
 * passesFinalCheck, onDisplay, needRecord and saveRecord.
 */
package app.analysis;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.unlock.UnlockStatistics;
import com.pelvorix.android.pop.utils.DateUtil;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TypedMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 描述：所有场景的基类
 */
public class SceneBase  {
    // 场景类型
    protected int sceneType;
    // 场景ID
    protected int sceneActionType;
    // 场景优先级
    protected int priority;

    //限制条件
    protected List<SceneCondition> conditions;
    /**
     * Positive checks that must all pass near the end of canShow. The conditions list above is
     * used later in showScene, where any true result blocks the scene instead of rejecting it.
     */
    protected List<Condition> checkers;

    //副本携带数据容器
    protected TypedMap extras;
    // 场景相关的规则
    protected SceneTask config;
    // 规则详细的用户配置(新老用户)
    protected SceneUserConfig sceneState;
    // 配置的key
    protected String cmsName;
    // 每天展示的次数
    protected int dailyLimit = -1;
    //是否息屏
    protected boolean screenOff;
    // 处理结果回调
    protected StateListener callback;

    //监听场景的展示
    protected SceneListener listener = new SceneListener() {

        // Only an event matching both this scene's type and action type is handled. The listener
        // removes itself before recording, so a later event cannot reach it again.
        @Override
        public void onSceneShow(int type, int actionType) {
            if (sceneType == type && sceneActionType == actionType) {
                unregisterListener();
                recordShown();
            }
        }

        // A matching click reports false through finishCallback and records nothing.
        @Override
        public void onSceneClick(int type, int actionType) {
            if (sceneType == type && sceneActionType == actionType) {
                //展示失败, 处理完毕并回调
                AppLog.logWarn("========Action show的时候失败");
                unregisterListener();
                finishCallback(false);
            }
        }
    };

    /**
     * 子类中在构造函数中调用该函数，记录场景和ID
     *
     * @param sceneType       场景类型
     * @param sceneActionType 场景的ID
     * @param priority        优先级
     * @param config          场景规则
     */
    public SceneBase(int sceneType, int sceneActionType, int priority, SceneTask config) {
        // Every scene starts with two blocking conditions (screen lock, music) and one required
        // check (top activity). config may be null here and is set later through setConfig, and
        // canShow rejects a scene until that has happened.
        this.sceneType = sceneType;
        this.sceneActionType = sceneActionType;
        this.priority = priority;
        this.config = config;
        extras = new TypedMap();
        conditions = new ArrayList<>();
        //黑名单检查
        addCondition(new ScreenLockedCondition()); //屏幕锁屏了
        addCondition(new MusicPlayingCondition());//正在播放音乐
        checkers = new ArrayList<>();
        addChecker(new TopActivityCondition());
    }

    /**
     * Scene type defaults to 0; setSceneType can change it later.
     */
    public SceneBase(int actionType, int priority) {
        this(0, actionType, priority, null);
    }

    public SceneBase(int sceneType, int actionType, int priority) {
        this(sceneType, actionType, priority, null);
    }

    /**
     * 判断场景满足条件, 可以显示出来
     */
    public final boolean canShow() {
        //检查规则中的开关
        if (config == null || !config.isEnabled()) {
            // Each rejecting gate in this method logs and passes its own code to
            // UnlockStatistics.logRxError. This gate must come first because later gates and
            // checkTimeWindow dereference config.
            AppLog.logWarn("========Action cms mode 为 关");
            UnlockStatistics.logRxError(this, 10);
            return false;
        }
        //用户解锁的开关
        if (sceneState == null || !sceneState.isEnabled()) {
            // sceneState stays null until setConfig runs, so a scene that was never configured is
            // rejected here.
            AppLog.logWarn("========Action user cms mode 为 关");
            UnlockStatistics.logRxError(this, 11);
            return false;
        }
        //判断时间设置的限制
        if (!checkTimeWindow()) {
            return false;
        }

        //每天cms命中总次数的限制
        if (!isFullScreenGuide()) {
            // A limit of -1 means no daily cap. Otherwise an empty cmsName rejects, and the count
            // stored under cmsName must be below the limit: with a limit of 1 and one show today,
            // the scene is rejected. Full-screen guides never reach this cap.
            if (dailyLimit != -1) {
                if (TextUtils.isEmpty(cmsName)) {
                    AppLog.logWarn("========Action cmsName为null");
                    return false;
                }
                int times = SceneSettings.getTimesToday(cmsName);
                if (times >= dailyLimit) {
                    AppLog.logWarn("========Action 一天cms总次数不满足");
                    UnlockStatistics.logRxError(this, 14);
                    return false;
                }
            }
        }


        //新用户保护期
        if (isNewUser() && isInProtectPeriod()) {
            // Rejects only while the user counts as new and the guard window is still running;
            // either setting at -1 turns its half off.
            AppLog.logWarn("========Action 处于新用户保护期");
            UnlockStatistics.logRxError(this, 15);
            return false;
        }

        //每次场景的间隔不满足
        if (isFullScreenGuide()) {
            // Full-screen guides skip the per-scene interval and are rejected instead when
            // SceneSettings.shouldShowFullScreen returns true.
            if (SceneSettings.shouldShowFullScreen()) {
                AppLog.logWarn("========Action 全屏引导只显示一次");
                return false;
            }

        } else {
            // The last show time comes from the key saveRecord writes, e.g. "scene_0_51" for type
            // 0 and action 51.
            long lastTime = SceneSettings.getUnlockLastDate("scene_" + sceneType + "_" + sceneActionType);
            long now = new Date().getTime();
            long pastTime = now - lastTime;
            // timeInterval2 is in hours: with 24, a scene last shown at 09:00 is rejected until
            // 09:00 the next day.
            if (pastTime < config.settings.timeInterval2 * 60L * 60 * 1000) {
                AppLog.logWarn("========Action 时间间隔不满足");
                UnlockStatistics.logRxError(this, 16);
                return false;
            }
        }

        //子类的单独判断
        if (!isReady()) {
            return false;
        }

        //全屏引导已做
        if (isFullScreenGuide()) {
            // Full-screen guides return here, skipping the checkers and passesFinalCheck.
            return true;
        }

        //日志和条件判断
        boolean result = true;
        // The first failing checker stops the loop, and only one code is logged.
        for (Condition condition : checkers) {
            if (!condition.isSatisfied()) {
                result = false;
                break;
            }
        }
        if (!result) {
            UnlockStatistics.logRxError(this, 17);
            return false;
        }

        return passesFinalCheck();
    }

    /**
     * 准备显示场景数据
     */
    public void show(boolean screenOff) {
        // screenOff is stored before canShow so that getContext later picks the matching context.
        this.screenOff = screenOff;
        if (canShow()) {
            showScene();
        } else {
            // 不满足展现一定要有返回
            finishCallback(false);
        }
    }

    /**
     * 记录场景执行的次数等记录
     */
    public final void recordShown() {
        // 处理完毕,回调
        finishCallback(true);

        // The callback has already fired. Full-screen guides, and subclasses whose needRecord
        // returns false, skip the global counters, but saveRecord still runs for them.
        if (!isFullScreenGuide()) {
            if (needRecord()) {
                //数量和类型
                SceneSettings.markSceneShown();
                SceneSettings.setSceneLastType(sceneActionType);
                SceneSettings.incrementTotalTimesToday();
                // The per-config daily count that canShow's cap reads is kept only when cmsName is
                // set.
                if (!TextUtils.isEmpty(cmsName)) {
                    SceneSettings.incrementTimesToday(cmsName);
                }
            }
        }
        // 保存一些时间等记录
        saveRecord();
    }


    // 展示场景
    protected final void showScene() {

        //如果被拦截了 且不是全屏引导 跳过(下次继续展示)
        if (hasBlockingCondition() && !isFullScreenGuide()) {
            // A blocked scene still reports true to its callback and is handed to
            // SceneManager.selectScene, so it counts as handled rather than failed. Full-screen
            // guides are never blocked.
            AppLog.logWarn("========Action 拦截了，下次开屏，会显示");
            finishCallback(true);
            SceneManager.getInstance().selectScene(sceneType, sceneActionType);
        } else {
            // The listener is registered before onDisplay so that a show or click event fired
            // during display is not missed.
            registerListener();//先注册监听器
            //子类实现展示代码
            if (StringUtils.isMainThread()) {
                onDisplay();
            } else {
                StringUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onDisplay();
                    }
                });
            }
        }
    }


    protected boolean needRecord() {
        return true;
    }

    // 记录操作信息
    protected void saveRecord() {
        // Full-screen guides set a once-only flag instead of the per-scene time key that canShow's
        // interval gate reads.
        if (isFullScreenGuide()) {
            SceneSettings.markFullScreenOnce();
        } else {
            // 最近展现的时间的记录
            SceneSettings.setUnlockLastDate("scene_" + sceneType + "_" + sceneActionType);
        }
    }


    // 当前场景注册监听
    protected void registerListener() {
        SceneManager.getInstance().addListener(listener);
    }

    // 当前场景反注册监听
    protected void unregisterListener() {
        SceneManager.getInstance().removeListener(listener);
    }


    // 场景执行完毕要回调
    protected void finishCallback(boolean shown) {
        // The callback is cleared after it fires, so finishCallback reports at most once per
        // setCallback and later calls do nothing.
        if (callback != null) {
            callback.onStateChanged(shown);
            callback = null;
        }
    }


    /**
     * The spacing check uses the scene's timeInterval, or the global schedule's when it is -1, in
     * minutes since SceneSettings.getSceneLastDate, which takes no scene key. With 30 and a last
     * show 20 minutes ago the scene fails, and exactly 30 minutes also fails because of <=. -1 in
     * both turns the check off.
     */
    protected boolean checkTimeWindow() {
        long lastShowTime = SceneSettings.getSceneLastDate();
        long now = System.currentTimeMillis();

        SceneTimes global = SceneManager.getInstance().getSchedule().settings;
        long messageInterval = config.settings.timeInterval;
        if (messageInterval == -1) {
            messageInterval = global.timeInterval;
        }
        if (messageInterval != -1 && now - lastShowTime <= messageInterval * 60 * 1000) {
            AppLog.logWarn("==============" + sceneActionType + "时间间隔不满足" + lastShowTime);
            UnlockStatistics.logRxError(this, 12);
            return false;
        }

        //检测时间段
        List<Pair<Integer, Integer>> times = config.settings.timeRangesInt;
        // An empty scene list falls back to the global ranges; the scene's own list is never
        // combined with them.
        if (times == null || times.size() == 0) {
            times = global.timeRangesInt;
        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minus = calendar.get(Calendar.MINUTE);
        // Minute of the day, e.g. 18:30 gives 18*60+30 = 1110, which lies inside a range (1080,
        // 1140) since both ends are inclusive.
        int min = hour * 60 + minus;

        boolean pass = false;
        if (times != null) {
            for (Pair<Integer, Integer> time : times) {
                if (min >= time.first && min <= time.second) {
                    AppLog.logWarn("============" + sceneActionType + " is in time");
                    pass = true;
                    break;
                }
            }
        }
        // With no ranges from either source nothing can match, so the scene is rejected.
        if (!pass) {
            AppLog.logWarn("============" + sceneActionType + " is out time");
            UnlockStatistics.logRxError(this, 13);
            return false;
        }
        return true;
    }


    /**
     * The context depends on the screenOff flag saved by show.
     */
    protected Context getContext() {
        return SceneHelper.getContext(screenOff);
    }


    /**
     * 通知栏样式
     */
    protected InfoShowSceneNotification createNotification() {
        InfoShowSceneNotification notification = new InfoShowSceneNotification();
        notification.sceneType = sceneType;
        notification.sceneActionType = sceneActionType;
        notification.style = sceneState.style;

        // sceneState must be an InfoShowRule here or the cast throws ClassCastException;
        // createDialog and createFullScreen copy the same fields the same way.
        InfoShowRule rule = ((InfoShowRule) sceneState);
        notification.btn = rule.infoShowScene.btn;
        notification.msg = rule.infoShowScene.msg;
        notification.title = rule.infoShowScene.title;
        notification.icon = rule.infoShowScene.icon;

        return notification;
    }

    /**
     * dialog样式
     */
    protected InfoShowSceneDialog createDialog() {
        InfoShowSceneDialog dialog = new InfoShowSceneDialog();
        dialog.sceneType = sceneType;
        dialog.sceneActionType = sceneActionType;
        dialog.style = sceneState.style;

        InfoShowRule rule = ((InfoShowRule) sceneState);
        dialog.btn = rule.infoShowScene.btn;
        dialog.msg = rule.infoShowScene.msg;
        dialog.title = rule.infoShowScene.title;
        dialog.icon = rule.infoShowScene.icon;

        return dialog;
    }

    /**
     * 全屏样式
     */
    protected InfoShowSceneFullScreen createFullScreen() {
        InfoShowSceneFullScreen full = new InfoShowSceneFullScreen();
        full.sceneType = sceneType;
        full.sceneActionType = sceneActionType;
        full.style = sceneState.style;

        InfoShowRule rule = ((InfoShowRule) sceneState);
        full.btn = rule.infoShowScene.btn;
        full.msg = rule.infoShowScene.msg;
        full.title = rule.infoShowScene.title;
        full.icon = rule.infoShowScene.icon;

        return full;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on sceneType and sceneActionType: scenes (0, 51) at priorities 3 and
        // 5 are equal.
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SceneBase)) {
            return false;
        }
        SceneBase other = (SceneBase) obj;
        if (sceneType == other.sceneType && sceneActionType == other.sceneActionType) {
            return true;
        } else {
            return false;
        }
    }

    // ---------------- API ----------------

    public StateListener getCallback() {
        return callback;
    }

    public void setCallback(StateListener callback) {
        this.callback = callback;
    }

    /**
     * The fallback rule wins. Otherwise isNewUser, which reads config.settings, picks the rule.
     * Checkers accumulate: each call appends the rule's sub-rule checkers to those already
     * present.
     */
    public void setConfig(SceneTask config) {
        this.config = config;
        sceneState = config.fallbackConfig;
        if (sceneState == null) {
            sceneState = isNewUser() ? config.newUserConfig : config.oldUserConfig;
        }
        if (sceneState != null) {
            for (Rule subConfig : sceneState.subConfigs) {
                Condition condition = subConfig.createCondition();
                // Sub-rules that create no condition are skipped.
                if (condition != null) {
                    addChecker(condition);
                }
            }
        }
    }

    public void putExtra(String name, Object value) {
        extras.put(name, value);
    }

    public int getSceneActionType() {
        return sceneActionType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getPriority() {
        return priority;
    }

    public void setCmsName(String cmsName) {
        this.cmsName = cmsName;
    }

    public void setDailyLimit(int dailyLimit) {
        // -1 turns off the daily cap in canShow.
        this.dailyLimit = dailyLimit;
    }

    public void addChecker(Condition condition) {
        checkers.add(condition);
    }

    public void addCondition(SceneCondition condition) {
        conditions.add(condition);
    }

    // 任一拦截条件满足即拦截
    private boolean hasBlockingCondition() {
        // Stops at the first condition that returns true; each condition receives this scene's
        // config.
        for (SceneCondition condition : conditions) {
            if (condition.check(config)) {
                return true;
            }
        }
        return false;
    }


    // ----------------规则ACTION公共参数----------------

    protected boolean isNewUser() {
        // newUserStandard is in days, e.g. 14 gives 1,209,600,000 ms. With -1, nobody counts as
        // new.
        return config.settings.newUserStandard != -1 && DateUtil.isWithinNewUserPeriod(config.settings.newUserStandard * 24L * 60 * 60 * 1000);
    }


    protected boolean isInProtectPeriod() {
        // newUserGuard is in hours, e.g. 2 gives 7,200,000 ms. With -1, the guard is off.
        return config.settings.newUserGuard != -1 && DateUtil.isWithinGuardPeriod(config.settings.newUserGuard * 60L * 60 * 1000);
    }

    protected boolean isFirstRange() {
        // Action types 1 to 100 inclusive.
        return sceneActionType > 0 && sceneActionType <= 100;
    }

    protected boolean isFullScreenGuide() {
        // True for action types above 200, e.g. 201 but not 200. These full-screen guides bypass
        // the daily cap, interval, checkers and blocking conditions, and record through
        // markFullScreenOnce.
        return sceneActionType > 0 && sceneActionType > 200;
    }


    /**
     * Subclass gate run after the timing and user gates, e.g. UserStateScene's show-count limit.
     */
    protected boolean isReady() {
        return true;
    }

    /**
     * Last gate, reached only by scenes that are not full-screen guides, after every checker
     * passes.
     */
    protected boolean passesFinalCheck() {
        return true;
    }

    /**
     * Runs on the main thread with the listener already registered. The base does nothing, so the
     * callback fires only when a matching event arrives.
     */
    protected void onDisplay() {
    }
}
