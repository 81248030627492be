/*
 * Gates app features behind named locks and turns unlock requests into a wrapped click handler, a
 * dialog or a notification. init registers a LockItem for each id in lockIds that LockManager
 * lacks, re-applies pending restart settings, and releases locked ids whose stored value is an
 * installed package; other locked ids are cached so release can finish them later. Callers build
 * an UnlockRequest and pass it to dispatch, which routes on requestType. A released lock has its
 * store entries cleared, is logged, and is reported to weakly held ReleaseListeners.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockNotification;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.AppLog;

import app.analysis.LockItem;
import app.analysis.LockManager;
import app.analysis.SceneLauncher;
import app.analysis.SceneManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnlockController {
    /**
     * Lock names; each is the name looked up in LockManager and the key used with the store, and
     * every constant here is also listed in lockIds so init registers it.
     */
    public static final String LOCK_REAL_TIME_MONITOR = "lock_realtimemonitor";

    public static final String LOCK_NO_MEDIA = "lock_nomedia";

    public static final String LOCK_THEME = "lock_theme";

    public static final String LOCK_SMB2 = "lock_SMB2";

    public static final String LOCK_SUMMER_THEME = "lock_summer_theme";
    public static final String LOCK_DAWN_THEME = "lock_dawn_theme";

    public static final String LOCK_TEST = "lock_test";

    /**
     * Called from notifyReleased with the released lock's name; listeners are held through
     * WeakReference, so one no longer strongly referenced elsewhere is dropped on the next
     * notification.
     */
    public static interface ReleaseListener {
        public void onReleased(String name);
    }

    /**
     * Chained builder consumed by dispatch: context and a non-empty lockId are required or
     * dispatch returns null, and a sceneType or actionType of 0 or less means there is no scene to
     * fall back to.
     */
    public static class UnlockRequest<T> {
        protected String from;
        protected Context context;
        protected String lockId;
        protected int requestType = UnlockController.UnlockTypeWrap;
        protected int actionType = 0;
        protected int sceneType = 0;
        protected T payload;
        /**
         * Read only by the wrapped click listener; true runs the original listener after the
         * unlock dialog is shown. Its setter returns void, so it cannot be chained.
         */
        protected boolean invokeOriginal;
        protected TraceRoute route;
        protected boolean showLater = false;
        /**
         * When set and both sceneType and actionType are positive, this object is cast and used
         * directly as the dialog or notification, so it must then be an InfoUnlockDialog or
         * InfoUnlockNotification respectively; otherwise only its fields are copied into a new
         * one.
         */
        protected InfoShowScene scene;

        public UnlockRequest<T> setRoute(TraceRoute route) {
            this.route = route;
            return this;
        }

        public void setInvokeOriginal(boolean flag) {
            this.invokeOriginal = flag;
        }

        public UnlockRequest<T> setContext(Context context) {
            this.context = context;
            return this;
        }

        public UnlockRequest<T> setLockId(String lockId) {
            this.lockId = lockId;
            return this;
        }

        public UnlockRequest<T> setFrom(String from) {
            this.from = from;
            return this;
        }

        public UnlockRequest<T> setSceneType(int sceneType) {
            this.sceneType = sceneType;
            return this;
        }

        public UnlockRequest<T> setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public UnlockRequest<T> setRequestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        public UnlockRequest<T> setShowLater(boolean showLater) {
            this.showLater = showLater;
            return this;
        }

        public UnlockRequest<T> setPayload(T payload) {
            this.payload = payload;
            return this;
        }

        public UnlockRequest<T> setScene(InfoShowScene scene) {
            this.scene = scene;
            return this;
        }
    }

    /**
     * Ids that init loads results for and registers, in this order; several appear only as
     * literals here and have no constant.
     */
    private static final String[] lockIds = {UnlockController.LOCK_TEST, UnlockController.LOCK_REAL_TIME_MONITOR, UnlockController.LOCK_NO_MEDIA,
            UnlockController.LOCK_THEME, "lock_book_ebook", "lock_video_appcatalog", "lock_image_appcatalog",
            "lock_image_dcim", "lock_image_pictures", "lock_image_screenshots",
            UnlockController.LOCK_SMB2, UnlockController.LOCK_SUMMER_THEME, UnlockController.LOCK_DAWN_THEME};

    /**
     * volatile so the double-checked locking in getInstance cannot hand another thread a reference
     * to a partly constructed controller.
     */
    private static volatile UnlockController instance = null;

    /**
     * Source string passed to logUnlock; presentDialog overwrites it with each shown dialog's
     * from, so an unlock reported after a dialog is attributed to where that dialog came from.
     */
    private String reportSource = "unlockEventReportFromInit";

    /**
     * A copy-on-write list lets notifyReleased and removeListener remove entries while iterating
     * over it without a ConcurrentModificationException.
     */
    private List<WeakReference<ReleaseListener>> listeners = new CopyOnWriteArrayList<>();

    private UnlockController() {
    }

    public static UnlockController getInstance() {
        if (instance == null) {
            synchronized (UnlockController.class) {
                if (instance == null) {
                    instance = new UnlockController();
                }
            }
        }
        return instance;
    }

    /**
     * Only Wrap and Alert have their own paths in dispatch; Silent, Notification and any other
     * value go to dispatchNotice.
     */
    public static final int UnlockTypeWrap = 0x01;
    public static final int UnlockTypeSilent = 0x02;
    public static final int UnlockTypeNotification = 0x03;
    public static final int UnlockTypeAlert = 0x04;

    private UnlockCardStore store = new UnlockCardStore();

    /**
     * Order per id matters: the item must exist before applyState and applyLock read it, which is
     * why getLock is called again after a possible add.
     */
    public void init() {
        AppLog.logWarn("=======================unlock init=========================");
        store.loadResults(lockIds);
        for (String name : lockIds) {
            if (UnlockUtils.getLock(name) == null) {
                LockManager.getInstance().add(new LockItem(name));
            }
            LockItem item = UnlockUtils.getLock(name);
            applyState(item);
            applyLock(item, name);
        }
    }

    /**
     * Re-applies only the two restart-pending flags that showUnlockDialog can set.
     */
    public void checkLockStates() {
        applyState(UnlockUtils.getLock(LOCK_REAL_TIME_MONITOR));
        applyState(UnlockUtils.getLock(LOCK_NO_MEDIA));
    }

    /**
     * Acts only on locked items. The stored value for the lock name is treated as a package name:
     * if it is installed the lock is released and its feature setting enabled, otherwise it is
     * cached for release.
     */
    private void applyLock(LockItem item, String name) {
        if (item == null || item.isLocked() == false)
            return;
        // release or add cache
        String pkg = store.getStoredValue(name);
        // isPathAllowed returns false for an empty value, so a lock with nothing stored takes the
        // else branch.
        if (UnlockUtils.isPathAllowed(pkg)) {
            if (item != null) {
                notifyReleased(item);
                if (item.getName().equals(LOCK_REAL_TIME_MONITOR)) {
                    AppSettings.getInstance().setRealTimeMonitorEnabled(true);
                } else if (item.getName().equals(LOCK_NO_MEDIA)) {
                    AppSettings.getInstance().setNoMediaEnabled(true);
                }
            }
        } else {
            // Cached with the stored value first and the lock name second; release later looks the
            // entry up by that first value.
            store.putCached(pkg, name);
        }
    }

    /**
     * Turns a feature on when a restart was left pending by showUnlockDialog; locks other than
     * these two are ignored.
     */
    private void applyState(LockItem item) {
        if (item == null) {
            return;
        }
        if (item.getName().equals(LOCK_REAL_TIME_MONITOR)) {
            if (AppSettings.getInstance().isRealTimeMonitorRestartPending()) {
                AppSettings.getInstance().setRealTimeMonitorEnabled(true);
            }
        } else if (item.getName().equals(LOCK_NO_MEDIA)) {
            if (AppSettings.getInstance().isNoMediaRestartPending()) {
                AppSettings.getInstance().setNoMediaEnabled(true);
            }
        }
    }

    /**
     * Example: an Alert request whose lock is enabled and still locked shows a dialog and returns
     * payload unchanged; a Wrap request may instead return a new listener.
     */
    public <T> T dispatch(UnlockRequest<T> request) {
        if (request.context == null || TextUtils.isEmpty(request.lockId)) {
            return null;
        }
        if (request.requestType == UnlockTypeWrap) {
            return wrapListener(request);
        } else if (request.requestType == UnlockTypeAlert) {
            dispatchDialog(request);
        } else {
            dispatchNotice(request);
        }
        return request.payload;
    }

    /**
     * A lock that is already open (enabled and not locked) gets its payload back untouched;
     * otherwise only an OnClickListener payload is wrapped, and any other payload type is returned
     * as is.
     */
    private <T> T wrapListener(final UnlockRequest<T> req) {
        if (req.payload == null) {
            return null;
        }
        LockItem item = UnlockUtils.getLock(req.lockId);
        if (UnlockUtils.isItemLocal(item, false)) {
            return req.payload;
        }
        if (req.payload instanceof View.OnClickListener) {
            return (T) new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnlockStatistics.logUnlockPosition(req.lockId, "click", req.from);
                    // Passing 0 for both types makes buildDialog always build a fresh dialog here,
                    // even when req.scene was set.
                    presentDialog(req, 0, 0);
                    // Without invokeOriginal the original click is replaced by the dialog.
                    if (req.invokeOriginal) {
                        ((View.OnClickListener) req.payload).onClick(v);
                    }
                }
            };
        }
        return req.payload;
    }

    /**
     * A missing, disabled or already-open lock skips the notice and runs the fallback scene
     * instead.
     */
    private void dispatchNotice(UnlockRequest req) {
        LockItem item = UnlockUtils.getLock(req.lockId);
        if (item == null || !item.getEnabled()) {
            fallbackScene(req);
            return;
        }
        if (UnlockUtils.isItemLocal(item, false)) {
            fallbackScene(req);
            return;
        }
        // Notification gives a heads-up notice and Silent a plain one; sticky only selects the
        // branch and is not copied to the notification.
        boolean headup = false;
        boolean sticky = false;
        if (req.requestType == UnlockTypeNotification) {
            headup = true;
        }
        if (req.requestType == UnlockTypeSilent) {
            sticky = true;
        }
        if (headup || sticky) {
            // Notifications need both positive types; otherwise nothing is shown and, unlike the
            // checks above, no fallback scene runs.
            if (req.actionType <= 0 || req.sceneType <= 0) {
                return;
            } else {
                InfoUnlockNotification unlockNotification = buildNotification(req);
                if (unlockNotification == null) {
                    fallbackScene(req);
                    return;
                }
                // These fields are written even on a notification taken from req.scene, overriding
                // its own values.
                unlockNotification.lockId = req.lockId;
                unlockNotification.sceneType = req.sceneType;
                unlockNotification.sceneActionType = req.actionType;
                unlockNotification.from = req.from;
                unlockNotification.isHeadUp = headup;
                unlockNotification.notificationStyle = 1;
                SceneLauncher.showNotification(FexApplication.getInstance(), unlockNotification);
            }
        } else {
            // Reached for request types other than Silent and Notification.
            presentDialog(req, req.sceneType, req.actionType);
        }
    }

    /**
     * Same checks as dispatchNotice, but an open lock or a shown dialog are the only outcomes.
     */
    private void dispatchDialog(UnlockRequest req) {
        LockItem item = UnlockUtils.getLock(req.lockId);
        if (item == null || !item.getEnabled()) {
            fallbackScene(req);
            return;
        }
        if (UnlockUtils.isItemLocal(item, false)) {
            fallbackScene(req);
            return;
        }
        presentDialog(req, req.sceneType, req.actionType);
    }

    /**
     * The argument is used as the key that applyLock caches under, and the value found is used as
     * the lock name to release and prompt for.
     */
    public void release(String lockId) {
        if (store.containsCached(lockId)) {
            String packageName = store.getCached(lockId);
            LockItem item = UnlockUtils.getLock(packageName);
            notifyReleased(item);
            UnlockUtils.showUnlockDialog(item);
        }
    }

    /**
     * Releases one lock: marks it not lockable, clears its store entries, logs the unlock, then
     * tells every live listener. Each listener's exception is caught so one failing listener does
     * not stop the rest.
     */
    private void notifyReleased(LockItem item) {
        if (item == null) return;
        item.setLockable(false);
        String key = item.getName();
        if (!TextUtils.isEmpty(key)) {
            store.markUnlocked(key);
            // The stored value is read before removeStored so the cache entry keyed by it can
            // still be removed.
            String pkg = store.getStoredValue(key);
            if (!TextUtils.isEmpty(pkg)) {
                store.removeCached(pkg);
            }
            store.removeStored(key);
            store.reset(key);
            UnlockStatistics.logUnlock(key,
                    reportSource, "download");
        }
        if (listeners != null) {
            for (WeakReference<ReleaseListener> item1 : listeners) {
                try {
                    ReleaseListener releaseListener = item1.get();
                    if (releaseListener != null) {
                        releaseListener.onReleased(key);
                    } else {
                        listeners.remove(item1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Duplicates are not filtered: a listener added twice is notified twice, and removeListener
     * removes one copy per call because it stops at the first match.
     */
    public synchronized void addListener(ReleaseListener listener) {
        WeakReference<ReleaseListener> weakReference = new WeakReference<ReleaseListener>(listener);
        listeners.add(weakReference);
    }

    public synchronized void removeListener(ReleaseListener listener) {
        try {
            for (WeakReference<ReleaseListener> item : listeners) {
                ReleaseListener releaseListener = item.get();
                if (releaseListener != null && releaseListener.equals(listener)) {
                    listeners.remove(item);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized UnlockCardStore getStore() {
        return store;
    }

    /**
     * Records the dialog's from as reportSource before showing it with the request's context.
     */
    private void presentDialog(UnlockRequest req, int sceneType, int actionType) {
        InfoUnlockDialog dialog = buildDialog(req, sceneType, actionType);
        if (dialog == null) {
            runScene(sceneType, actionType);
            return;
        }
        reportSource = dialog.from;
        SceneLauncher.showDialog(req.context, dialog);
    }

    /**
     * A fresh dialog is built unless both types are positive and a scene is supplied; e.g.
     * sceneType 2, actionType 3 with a scene reuses that scene, while sceneType 0 builds a new
     * dialog and fills defaults for the lock.
     */
    private InfoUnlockDialog buildDialog(UnlockRequest req, int sceneType, int actionType) {
        if (sceneType <= 0 || actionType <= 0 || req.scene == null) {
            InfoUnlockDialog dialog = new InfoUnlockDialog();
            if (req.scene != null) {
                dialog.copy(req.scene);
            }
            dialog.from = req.from;
            // from must be set before fillDialog, because the SMB2 message text depends on it.
            UnlockInfoBuilder.fillDialog(dialog, req.lockId);
            dialog.dialogStyle = 4;
            dialog.lock_Id = req.lockId;
            dialog.mRoute = req.route;
            dialog.isShowLater = req.showLater;
            dialog.sceneType = sceneType;
            dialog.sceneActionType = actionType;
            return dialog;
        }
        //support scene config
        InfoUnlockDialog dialog = (InfoUnlockDialog) req.scene;
        dialog.from = req.from;
        dialog.lock_Id = req.lockId;
        dialog.mRoute = req.route;
        dialog.isShowLater = req.showLater;
        dialog.sceneType = sceneType;
        dialog.sceneActionType = actionType;
        return dialog;
    }

    /**
     * Same choice as buildDialog, but only fillNotification defaults are applied to a fresh
     * notification.
     */
    private InfoUnlockNotification buildNotification(UnlockRequest req) {
        if (req.sceneType <= 0 || req.actionType <= 0 || req.scene == null) {
            InfoUnlockNotification infoUnlockNotification = new InfoUnlockNotification();
            if (req.scene != null) {
                infoUnlockNotification.copy(req.scene);
            }
            UnlockInfoBuilder.fillNotification(infoUnlockNotification, req.lockId);
            return infoUnlockNotification;
        }
        //support scene config
        return (InfoUnlockNotification) req.scene;
    }

    /**
     * Hands the scene to SceneManager's listeners directly, without any unlock UI.
     */
    private void runScene(int sceneType, int sceneAction) {
        SceneManager.getInstance().notifyListeners(sceneType, sceneAction, false);
    }

    /**
     * Does nothing unless both types are positive, so a request without scene information simply
     * ends.
     */
    private void fallbackScene(UnlockRequest req) {
        if (req.actionType <= 0 || req.sceneType <= 0) {
            return;
        }
        runScene(req.sceneType, req.actionType);
    }
}
