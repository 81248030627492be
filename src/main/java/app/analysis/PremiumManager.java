/*
 * Tracks whether premium is active and passes billing events on to two listener lists. A lazily
 * created singleton reads Google Play availability and the starting premium state once. Billing
 * callbacks arrive through the PurchaseListener methods, and premium changes are re-checked on a
 * handler so that purchase listeners hear only real transitions. When premium is lost, or the
 * "autobackup" sku is turned off, all backup settings and auto-backup modules are switched off.
 * The BillingManager helper is created on demand by initHelper, and only when Play is available.
 */
package app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.TestActivity;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.ui.theme.ThemeInfo;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.StringUtils;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PremiumManager implements PurchaseListener{
	/**
	 * volatile so that double-checked locking in getInstance never exposes a half-built manager.
	 */
	private static volatile PremiumManager instance;

	private BillingManager helper;
	/**
	 * Set once in the constructor; gates every billing call below.
	 */
	private boolean available;
	/**
	 * Set by launchPurchase and consumed by the next onPremiumChanged(true), which then shows the
	 * second notification text.
	 */
	private boolean purchasePending;
	/**
	 * Last premium state that listeners were told about; notifyPremiumChanged compares against it.
	 */
	private boolean premiumActive;
	/**
	 * Synchronized lists still need an explicit lock while iterating, which every loop below
	 * takes.
	 */
	private final List<PremiumResultListener> purchaseListeners = Collections.synchronizedList(new LinkedList<PremiumResultListener>());
	private final List<SkuStateListener> preferenceListeners = Collections.synchronizedList(new ArrayList<SkuStateListener>());

	private PremiumManager() {
		available = AppInfoUtils.isGooglePlayAvailable();
		registerReceiver();
		// Baseline for the transition check in notifyPremiumChanged.
		premiumActive = isPremium();
	}

	public static PremiumManager getInstance() {
		if (instance == null) {
			synchronized(PremiumManager.class) {
				if (instance == null) {
					instance = new PremiumManager();
				}
			}
		}

		return instance;
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("purchase_state_on");
		filter.addAction("purchase_state_off");

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (TextUtils.isEmpty(action)) {
					return;
				}

				// The "on" action stores a fixed premium sku and the "off" action clears it; both
				// then go through onPremiumChanged.
				switch (action) {
					case "purchase_state_on":
						AppSettings.getInstance().setPremiumSku("es_premiun_global1m_1211");
						onPremiumChanged(true);
						break;
					case "purchase_state_off":
						AppSettings.getInstance().setPremiumSku(null);
						onPremiumChanged(false);
						break;
				}
			}
		};
	}

	@Override
	public void onPremiumChanged(boolean premium) {
		// A notification is shown every time premium is reported true, even when premium was
		// already active, because the transition check runs later in notifyPremiumChanged.
		if (premium) {
			if (purchasePending) {
				purchasePending = false;
				IapNotifier.showIapNotification(FexApplication.getInstance(), R.string.iap_notification_title2,
						R.string.iap_notification_content2);
			} else {
				IapNotifier.showIapNotification(FexApplication.getInstance(), R.string.iap_notification_title,
						R.string.iap_notification_content);
			}
		}


		refreshPremium(premium);
	}

	@Override
	public void onSkuPurchased(String sku, String error) {
		// Listeners run while the list lock is held, so a listener must not add or remove
		// listeners from inside this callback, or the iteration fails.
		synchronized (purchaseListeners) {
			for (PremiumResultListener listener : purchaseListeners) {
				listener.onSkuResult(sku, error);
			}
		}
	}

	@Override
	public void onSkuEnabledChanged(String sku, boolean enable) {
		synchronized (preferenceListeners) {
			for (SkuStateListener listener : preferenceListeners) {
				listener.onSkuStateChanged(sku, enable);
			}

			// Turning off the autobackup sku also disables the backup features, after the
			// listeners have been told.
			if (TextUtils.equals("autobackup", sku) && !enable) {
				disablePremiumFeatures();
			}
		}
	}

	public void refreshPremium(boolean premium) {
		notifyPremiumChanged();
	}

	private void notifyPremiumChanged() {
		// Posted to the StringUtils handler so that the state is read and listeners are called
		// there, not on the caller's thread.
		StringUtils.getHandler().post(new Runnable() {
			@Override
			public void run() {
				boolean premium = isPremium();
				boolean isTrial = hasTrial();
				// XOR is true only on a change. Example: premiumActive false and isPremium true
				// gives listeners (true, hasTrial) and reports true; if both are true, nothing
				// happens.
				if (premiumActive ^ premium) {
					premiumActive = premium;
					synchronized (purchaseListeners) {
						for (PremiumResultListener listener : purchaseListeners) {
							listener.onPremiumResult(premium, isTrial);
						}
					}

					PremiumTracker.report(premium);
					// Losing premium also turns off every backup feature.
					if (!premium) {
						disablePremiumFeatures();
					}
				}
			}
		});
	}

	public void addPurchaseListener(PremiumResultListener listener) {
		synchronized (purchaseListeners) {
			// Adding a listener that is already present is ignored, so each listener is notified
			// at most once per event.
			if (!purchaseListeners.contains(listener)) {
				purchaseListeners.add(listener);
			}
		}
	}

	public void removePurchaseListener(PremiumResultListener listener) {
		synchronized (purchaseListeners) {
			purchaseListeners.remove(listener);
		}
	}

	public void addPreferenceListener(SkuStateListener listener) {
		synchronized (preferenceListeners) {
			if (!preferenceListeners.contains(listener)) {
				preferenceListeners.add(listener);
			}
		}
	}

	public void removePreferenceListener(SkuStateListener listener) {
		synchronized (preferenceListeners) {
			preferenceListeners.remove(listener);
		}
	}

	public void initHelper() {
		// Repeated calls reuse the existing helper; without Play, helper stays null.
		if (helper == null && available) {
			helper = new BillingManager(this);
		}
	}

	public void releaseHelper() {
		if (helper != null && available) {
			helper.disconnect();
			helper = null;
		}
	}

	public void launchPurchase(TraceParams traceParams) {
		// The attempt is reported before the availability check, so attempts are logged even
		// without Play.
		PremiumHelper.reportSkuPurchase(traceParams.getLabel(), traceParams.getRoute());
		if (available) {
			purchasePending = true;
			initHelper();
			helper.processRequest(traceParams);
		} else {
			Toaster.showResource(R.string.chromecast_google_play_error);
		}
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isPremium() {
		boolean forced = TestActivity.premiumForced;

		// Premium means either a recorded purchase or the paid version.
		return AppSettings.getInstance().isPremiumPurchased() || AppSettings.getInstance().isPaidVersion();
	}

	public boolean isPaidVersion() {
		return AppSettings.getInstance().isPaidVersion();
	}

	public boolean hasTrial() {
		return AppSettings.getInstance().hasTrial();
	}

	public boolean shouldShowUpgrade() {
		AppSettings settings = AppSettings.getInstance();
		// An upgrade is offered only when the user has neither a purchase nor the paid version and
		// the settings mark them eligible.
		return !(settings.isPremiumPurchased() || settings.isPaidVersion()) && settings.isUpgradeEligible();
	}


	/**
	 * Runs the same check as checkPremium, with no callback.
	 */
	public void stopChecks(){
		checkPremium(null);
	}


	public void checkPremium(final Runnable callback){
		checkPremiumAsync(false, callback);
	}

	public void checkPremiumAsync(boolean useSkuQuery, final Runnable callback){
		// Without Play, the callback runs at once on the caller's thread, so callers still get it.
		if(!available){
			if (callback != null) {
				callback.run();
			}
			return;
		}

		initHelper();

		helper.runWhenReady(useSkuQuery, callback);
	}

	//检查当前皮肤，如果是pro皮肤，则设置为系统的默认主题
	public void resetInvalidThemes() {
		// Premium users keep whatever theme and nomedia setting they have.
		if (getInstance().isPremium()) {
			return;
		}

		String defaultPackage = FexApplication.getInstance().getPackageName();
		ThemeInfo currentTheme = ThemeManager.getInstance().getCurrentTheme();
		// A non-default theme whose lock item is still locked is replaced by the app's own
		// package, both applied now and saved.
		if (currentTheme != null && !TextUtils.equals(currentTheme.packageName, defaultPackage)) {
			LockItem lockItem = LockManager.getInstance().findByName(currentTheme.lockId);
			if (lockItem != null && lockItem.isLocked()) {
				ThemeManager.getInstance().applyThemePackage(defaultPackage);
				ThemeManager.getInstance().saveThemePackage(defaultPackage);
			}
		}

		// Hiding nomedia files is turned off while its lock item is locked.
		LockItem item = LockManager.getInstance().findByName("lock_nomedia");
		if (item != null && item.isLocked() && AppSettings.getInstance().isHideNomediaEnabled()) {
			AppSettings.getInstance().setHideNomediaEnabled(false);
		}
	}

	/**
	 * Clears four backup flags, then disables auto-backup modules 4, 3, 1 and 2.
	 */
	private void disablePremiumFeatures() {
		FeatureSettings settings2 = FeatureSettings.getInstance();
		settings2.setBackupRecordsEnabled(false);
		settings2.setBackupSettingsEnabled(false);
		settings2.setBackupMemoryEnabled(false);
		settings2.setBackupPictureEnabled(false);

		AutoBackupManager backupManager = AutoBackupManager.getInstance();
		backupManager.disableModule(4);
		backupManager.disableModule(3);
		backupManager.disableModule(1);
		backupManager.disableModule(2);
	}

	public boolean isPremiumFeature(String moduleId){
		String moduleName=AppSettings.getInstance().getModuleSku(moduleId);
		// Example: moduleId "x" is premium only if its stored sku begins with "es_premium_x"; a
		// null or empty sku gives false.
		return !TextUtils.isEmpty(moduleName) && moduleName.startsWith("es_premium_"+moduleId);
	}



	public static boolean isInappProduct(String  product){
		// True only for a non-empty product that begins with "es_premium_inapp".
		return !TextUtils.isEmpty(product) && product.startsWith("es_premium_inapp");
	}
}
