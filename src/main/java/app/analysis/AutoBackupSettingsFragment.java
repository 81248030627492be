/*
 * Renders and edits the auto backup settings of one media type. bindViews wires the clicks,
 * refreshState fills the account, folder count and premium banner, and onStart draws the stored
 * backup state before subscribing to AutoBackupManager for this type until onStop. Backup events
 * are posted to the main thread, where updateStateForStatus, updateProgress and
 * refreshStateOnChange redraw the state line and progress bar. The switch runs toggleBackup, which
 * enables backup only with premium access, an account and a folder, and otherwise leads to a
 * purchase using the product updateBanner stored in subsItem or inappItem.
 */
package app.analysis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.premium.PremiumSkuConfig;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.app.premium.PremiumSplashConfig;
import com.pelvorix.android.pop.app.premium.PremiumSplashProvider;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.app.premium.newui.PremiumPayButton;
import com.pelvorix.android.pop.netfs.NetFsException;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupFolderChooseActivity;
import com.pelvorix.android.ui.view.RollProgressBar;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.android.util.TimeUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shared settings screen for one backup media type, chosen by getMediaType(): 1 image, 2 video, 3
 * music, 4 folder. Subclasses supply the enabled flag, last backup time and sign-in request value.
 */
public abstract class AutoBackupSettingsFragment extends AutoBackupBaseFragment implements BackupListener, SkuStateListener, PremiumResultListener {
    protected ImageView headImage;
    /**
     * The one status line: showStateLabel, updateStateForStatus, updateProgress and showErrorState
     * all write to it, and only the error cases give it the error colour and an icon.
     */
    protected TextView stateText;
    protected TextView watchText;
    /**
     * updateStateForStatus shows it only for state 12 and hides it for every other code.
     */
    protected RollProgressBar progressBar;
    protected CheckBox switchBox;
    private TextView pathText;
    /**
     * updateBanner lengthens its text with two spaces and the premium icon; resetBannerAndDialog
     * puts back the fixed auto_backup_file_text string.
     */
    private TextView switchTitleText;
    private FrameLayout bannerLayout;
    private PremiumPayButton payButton;
    private TextView accountNameText;
    private TextView accountFlagText;
    private TextView netDiskSizeText;
    /**
     * Only the last dialog made by toggleBackup is kept, so only that one can be dismissed by
     * resetBannerAndDialog.
     */
    private AutoBackupPayDialog premiumDialog;
    /**
     * Set only by updateBanner for a user with neither premium nor the paid version, and never
     * cleared here; a non-null value makes the pay button and dialog offer the subscription.
     */
    private PremiumSkuData.SkuItem subsItem = null;
    /**
     * Set only in updateBanner's paid-version branch; offered when subsItem is null.
     */
    private PremiumSplashConfig.PremiumSku inappItem = null;
    /**
     * Last count given to setPathCount; logState reads it when the quota callback runs.
     */
    private int pathCount = 0;

    @Override
    public void onStart() {
        super.onStart();
        updateState();
        // Registered after updateState so the first callback cannot be overwritten by the initial
        // state render; removed again in onStop, so no progress arrives while stopped.
        AutoBackupManager.getInstance().setListener(getMediaType(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows 0/0 until the asynchronous quota fetch answers, so a stale size from another
        // account is never left on screen.
        netDiskSizeText.setText(getString(R.string.auto_backup_net_disk_size, 0f, 0f));
        // Without an account refreshNetDiskSize makes the label invisible, so the 0/0 text is seen
        // only while a fetch is pending.
        refreshNetDiskSize();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keyed by media type, matching the setListener in onStart; tasks already posted to the
        // main thread can still run afterwards, which is why each update method checks isVisible
        // first.
        AutoBackupManager.getInstance().removeListener(getMediaType());
    }

    @Override
    protected void bindViews(View view) {
        headImage = (ImageView) view.findViewById(R.id.head_img);
        stateText = (TextView) view.findViewById(R.id.state_tv);
        watchText = (TextView) view.findViewById(R.id.watchTv);
        switchBox = (CheckBox) view.findViewById(R.id.switchWidget);
        pathText = (TextView) view.findViewById(R.id.path_tv);
        progressBar = (RollProgressBar) view.findViewById(R.id.progress_bar);
        View switchLayout = view.findViewById(R.id.autobackup_switch_layout);
        View pathLayout = view.findViewById(R.id.setting_path_layout);
        View accountLayout = view.findViewById(R.id.setting_account_layout);
        switchTitleText = (TextView) view.findViewById(R.id.switch_title_tv);
        bannerLayout = (FrameLayout) view.findViewById(R.id.bottom_banner);
        payButton = (PremiumPayButton) view.findViewById(R.id.bottom_btn);
        accountNameText = (TextView) view.findViewById(R.id.account_name_tv);
        accountFlagText = (TextView) view.findViewById(R.id.account_flag_tv);
        netDiskSizeText = (TextView) view.findViewById(R.id.net_disk_size);

        // Every view field used below is set only in this method, so the other methods rely on
        // bindViews having run.
        watchText.setOnClickListener(this::onWatchClick);
        accountLayout.setOnClickListener(this::onAccountClick);
        pathLayout.setOnClickListener(this::onPathClick);
        switchLayout.setOnClickListener(this::onSwitchClick);
        payButton.setOnClickListener(this::onPayClick);
    }

    private void onWatchClick(View watch) {
        openBackupFolder();
    }

    private void onAccountClick(View account) {
        chooseAccount();
        // trackEvent gets this type's page name, so an unknown media type logs an empty page.
        trackEvent(getPageName(), fromPage, "acclk");
    }

    private void onPathClick(View path) {
        // startAccountSignIn() is evaluated on each tap and passed along; the chooser's answer
        // updates pathText through onActivityResult.
        AutoBackupFolderChooseActivity.start(this, startAccountSignIn(), 1);
        trackEvent(getPageName(), fromPage, "pathclk");
    }

    private void onSwitchClick(View swtch) {
        toggleBackup();
    }

    private void onPayClick(View pay) {
        // With neither product loaded there is nothing to buy, so the tap is ignored.
        if (subsItem == null && inappItem == null)
            return;

        // Example: media type 2 with fromPage "Home" gives the route Home, AbakVideo, AbakBanner;
        // the pay dialog's route differs only in ending with AbakDialog.
        TraceRoute route = buildTraceRoute("AbakBanner");
        TraceParams.Builder builder = TraceParams.newBuilder().setActivity(getActivity()).setType(16).setRoute(route);
        // A subscription takes priority over the in-app product when both are set, matching the
        // order used for the pay dialog.
        if (subsItem != null) {
            builder.setLabel(subsItem.skuId);
            builder.setExtra("subs");
            // The stored subscription sku, when there is one, is also passed with level 1.
            if (!TextUtils.isEmpty(AppSettings.getInstance().getSubscriptionSku()))
                builder.setKeyAndLevel(AppSettings.getInstance().getSubscriptionSku(), 1);
        } else if (inappItem != null) {
            builder.setLabel(inappItem.skuId);
            builder.setExtra("inapp");
        }
        PremiumManager.getInstance().launchPurchase(builder.build());
        // pclk is logged on every tap that reaches launchPurchase, whatever the purchase outcome.
        logAction("pclk");
    }


    @Override
    protected void refreshState() {
        FileSystemEntry account = AppSettings.getInstance().getAccountEntry(getActivity());
        // An absent account is passed as an empty name, which onAccountSelected treats as "not
        // signed in".
        onAccountSelected(account != null ? account.getName() : "");
        List<FolderRecord> records = AutoBackupDatabase.getInstance(getActivity()).loadFolders(getMediaType());
        // A null list counts as no folders, so the path label is cleared.
        int count = records != null ? records.size() : 0;
        setPathCount(count);

        // The step dialog is shown once: the pending flag is cleared before showing it.
        if (FeatureSettings.getInstance().shouldShowStepDialog()) {
            FeatureSettings.getInstance().clearStepDialogPending();
            AutoBackupStepDialog dialog = new AutoBackupStepDialog(getActivity());
            dialog.show();
        }

        // updateBanner is what fills subsItem or inappItem, so the pay button and toggleBackup can
        // offer a product only after refreshState has run.
        updateBanner();
        // Listeners are added on every refreshState and removed only in onDestroy.
        PremiumManager.getInstance().addPurchaseListener(this);
        PremiumManager.getInstance().addPreferenceListener(this);
        // A show event is logged on every refreshState.
        trackEvent(getPageName(), fromPage, "show");
    }

    private void updateState() {
        int state = AutoBackupManager.getInstance().getState(getMediaType());
        // The current state is fed through the same path as live progress events; 9 is passed as
        // the file count.
        onProgressChanged(getMediaType(), 9, state);
        // State 12 is the running state, so the stored progress is shown instead of the last
        // backup time.
        if (state == 12) {
            ProgressListener.ProgressInfo progressInfo = AutoBackupManager.getInstance().getResult(getMediaType());
            if (progressInfo != null)
                onResult(progressInfo);
        } else {
            showStateLabel(getLastBackupTime());
        }
    }

    private void showStateLabel(long lastBackupTime) {
        // Colour and left icon are reset first because the error cases of showErrorState leave the
        // line coloured with an icon.
        stateText.setTextColor(getActivity().getResources().getColor(R.color.c_cc000000));
        stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // A time of zero or less means no backup has finished yet, so a per-type hint is shown
        // instead.
        if (lastBackupTime > 0) {
            stateText.setText(getString(R.string.auto_backup_last_backup_time, TimeUtils.formatTime(lastBackupTime)));
        } else {
            int tipId;
            switch (getMediaType()) {
                // default falls into case 1, so an unknown media type shows the image hint.
                default:
                case 1:
                    tipId = R.string.auto_backup_state_tv_image_tip;
                    break;
                case 2:
                    tipId = R.string.auto_backup_state_tv_video_tip;
                    break;
                case 3:
                    tipId = R.string.auto_backup_state_tv_music_tip;
                    break;
                case 4:
                    tipId = R.string.auto_backup_state_tv_folder_tip;
                    break;
            }
            stateText.setText(getResources().getString(tipId));
        }
    }

    private void updateBanner() {
        // Two spaces are appended before the premium icon. Each call appends again, so repeated
        // calls keep lengthening the title.
        String switchTitle = switchTitleText.getText().toString() + "  ";
        // With a trial or the autobackup feature there is no banner and no premium icon, and
        // subsItem and inappItem stay as they were.
        if (hasPremium()) {
            bannerLayout.setVisibility(View.GONE);
            switchTitleText.setText(switchTitle);
            return;
        }

        // The extra space is the single character the ImageSpan replaces, at index
        // switchTitle.length().
        SpannableString spannableString = new SpannableString(switchTitle + " ");
        spannableString.setSpan(new ImageSpan(FexApplication.getContext(), R.drawable.ic_premium_plus_vip),
                switchTitle.length(), switchTitle.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The icon title is set before the paid-version and premium checks, so every user without
        // hasPremium sees it, with or without the banner.
        switchTitleText.setText(spannableString);
        // Paid version without the autobackup feature: the banner stays hidden and only the in-app
        // product is kept for the pay dialog.
        if (PremiumManager.getInstance().isPaidVersion()) {
            bannerLayout.setVisibility(View.GONE);
            // A missing config leaves inappItem as it was, possibly null; with subsItem also null,
            // toggleBackup then opens the premium screen instead of the dialog.
            PremiumSplashConfig config = (PremiumSplashConfig) PremiumSplashProvider.getInstance().getConfig();
            if (config != null) {
                inappItem = config.getSku("autobackup");
            }
            return;
        }

        // hasPremium was false above, so isPremium here means premium without this feature; such
        // users get no banner and subsItem is not set.
        if (PremiumManager.getInstance().isPremium()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            PremiumSkuData skuData = (PremiumSkuData) PremiumSkuConfig.getInstance().getSkuData();
            if (skuData != null) {
                // A null skuData leaves subsItem as it was.
                subsItem = skuData.defaultPlusSku;
            }
            // The banner is shown only when a default subscription product exists; otherwise the
            // pay button would have nothing to buy.
            if (subsItem == null) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                // The button shows the subscription's own text, and this same subsItem is what
                // onPayClick buys.
                bannerLayout.setVisibility(View.VISIBLE);
                payButton.setText(subsItem.getButtonText());
                // The banner show is logged both as an abakPbkey action and as a page trace naming
                // the subscription sku.
                logAction("show");
                PremiumHelper.reportPageTrace(buildTraceRoute("AbakBanner"), null, subsItem.skuId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the purchase and preference listeners registered in refreshState; reportState
        // then sends the closing stats once the quota answers.
        PremiumManager.getInstance().removePurchaseListener(this);
        PremiumManager.getInstance().removePreferenceListener(this);
        reportState();
    }

    @Override
    protected void onAccountSelected(String accountName) {
        // TextUtils.isEmpty treats null and "" alike as signed out.
        if (TextUtils.isEmpty(accountName)) {
            accountNameText.setVisibility(View.GONE);
            accountFlagText.setText(R.string.auto_backup_setting_gdrive_tips);
            // INVISIBLE keeps the quota label's space in the layout, while the account name uses
            // GONE and gives its space up.
            netDiskSizeText.setVisibility(View.INVISIBLE);
        } else {
            accountNameText.setVisibility(View.VISIBLE);
            accountNameText.setText(accountName);
            accountFlagText.setText(R.string.auto_backup_switch_account);
            netDiskSizeText.setVisibility(View.VISIBLE);
            // Signed in: the label is made visible now and filled when the asynchronous quota
            // fetch answers.
            refreshNetDiskSize();
        }
    }

    @SuppressLint("StringFormatMatches")
    private void refreshNetDiskSize() {
        FileSystemEntry account = AppSettings.getInstance().getAccountEntry(getActivity());
        // The account is read again from AppSettings rather than taken from the name
        // onAccountSelected got.
        if (account == null) {
            netDiskSizeText.setVisibility(View.INVISIBLE);
        } else {
            // The quota callback may arrive off the main thread, so it is reposted before touching
            // views.
            CloudAuth.fetchQuota(getActivity(), account.getParentPath(),
                    quota -> postNetDiskSize(quota), true);
        }
    }

    private void postNetDiskSize(CloudAuth.QuotaInfo quota) {
        ThreadPools.postToMain(() -> updateNetDiskSize(quota));
    }

    private void updateNetDiskSize(CloudAuth.QuotaInfo quota) {
        // The fragment may have been detached while the quota request was in flight.
        if (!isAdded())
            return;

        // A zero or negative total is treated as unknown quota and hides the label.
        if (quota == null || quota.getTotal() <= 0) {
            netDiskSizeText.setVisibility(View.INVISIBLE);
        } else {
            netDiskSizeText.setVisibility(View.VISIBLE);
            // 1024 * 1024 * 1024 is int arithmetic, 1073741824, which fits without overflow before
            // the float conversion. Example: used 5368709120 bytes shows 5.0 GB.
            final float GB = 1024 * 1024 * 1024;
            // The long byte counts are widened to float before dividing, so a quota under one GB
            // still shows a fraction, such as 0.5 for 536870912 bytes.
            float used = quota.getUsed();
            float total = quota.getTotal();
            netDiskSizeText.setText(getString(R.string.auto_backup_net_disk_size, used / GB, total / GB));
        }
    }

    protected boolean hasPremium() {
        // A trial or the autobackup feature unlocks backup; updateBanner and toggleBackup both
        // branch on this one test.
        return PremiumManager.getInstance().hasTrial() ||
                PremiumManager.getInstance().isPremiumFeature("autobackup");
    }

    private void toggleBackup() {
        // Turning off needs no premium, account or folder checks.
        if (isBackupEnabled()) {
            // Disabling flips the stored flag and cancels this type's task whatever
            // toggleBackupEnabled returns.
            toggleBackupEnabled();
            AutoBackupManager.getInstance().cancelTask(getMediaType());
        } else if (hasPremium()) {
            // The account is checked before the folders, so a user missing both sees only the
            // account hint.
            if (AppSettings.getInstance().getAccountEntry(getActivity()) == null) {
                Toaster.showResource(getActivity(), R.string.auto_buckup_select_account_tips, Toast.LENGTH_LONG);
                return;
            }
            List<FolderRecord> ranges = AutoBackupDatabase.getInstance(getActivity()).loadFolders(getMediaType());
            // Backup cannot start without at least one folder chosen for this media type.
            boolean needFolder = ranges == null || ranges.size() == 0;
            if (needFolder) {
                Toaster.showResource(getActivity(), R.string.auto_backup_choose_folder, Toast.LENGTH_LONG);
                return;
            }
            // toggleBackupEnabled returns the new state; scheduling follows it so the task and the
            // switch stay in step.
            if (toggleBackupEnabled()) {
                AutoBackupManager.getInstance().schedule(getMediaType(), true);
            } else {
                AutoBackupManager.getInstance().cancelTask(getMediaType());
            }
        } else if ((PremiumManager.getInstance().isPremium() &&
                !PremiumManager.getInstance().isPaidVersion()) ||
                (subsItem == null && inappItem == null)) {
            // Users who are premium but lack this feature, or for whom no product loaded, go to
            // the full premium screen instead of the pay dialog.
            NewPremiumActivity.start(getActivity(), 19, "NONE", buildTraceRoute(fromPage));
        } else {
            // startAccountSignIn() goes to the dialog, as it does to the folder chooser.
            premiumDialog = new AutoBackupPayDialog(getActivity(), buildTraceRoute("AbakDialog"), startAccountSignIn());
            // At least one product is non-null here, because the branch above caught the case
            // where both are null; the subscription wins when both are set.
            premiumDialog.setProduct(subsItem != null ? subsItem : inappItem);
            premiumDialog.setCancelable(true);
            premiumDialog.setCanceledOnTouchOutside(false);
            premiumDialog.show();
        }
        // Reached by every branch except the early returns for a missing account or folder, so
        // those taps log no swclk.
        trackEvent(getPageName(), fromPage, "swclk");
    }

    protected abstract boolean toggleBackupEnabled();

    /**
     * Its value is handed unchanged to the folder chooser and the pay dialog.
     */
    protected abstract int startAccountSignIn();

    /**
     * Read afresh on every label redraw rather than cached, and also for the no-account toast in
     * openBackupFolder.
     */
    protected abstract long getLastBackupTime();

    /**
     * Checked first in toggleBackup, and its value at destroy time is logged as switchOpen.
     */
    protected abstract boolean isBackupEnabled();

    public void setPathCount(int count) {
        pathCount = count;
        // Example: a count of 3 shows auto_backup_path_tips formatted with 3; zero or a negative
        // count shows an empty label.
        pathText.setText(count > 0 ? getResources().getString(R.string.auto_backup_path_tips, count) : "");
    }

    @Override
    public void onProgressChanged(int taskId, int fileCount, int progress) {
        // Only the progress argument is used; it carries the state code, and taskId and fileCount
        // are ignored.
        ThreadPools.postToMain(() -> updateStateForStatus(progress));
    }

    private void updateStateForStatus(int state) {
        // Events can arrive after the fragment is hidden; updating views then would be wasted or
        // fail on a null activity.
        if (!isVisible())
            return;

        // Codes 10, 12 and 14 get their own display; -1, 13 and any other code hide the bar and
        // show the last-backup label.
        switch (state) {
            case -1:
                progressBar.setVisibility(View.INVISIBLE);
                showStateLabel(getLastBackupTime());
                break;
            case 10:
                progressBar.setVisibility(View.INVISIBLE);
                stateText.setTextColor(getActivity().getResources().getColor(R.color.c_cc000000));
                // Scanning shows a fixed text without the bar, with the icon cleared in case an
                // error icon was shown.
                stateText.setText(R.string.auto_backup_state_scanning);
                stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 14:
                progressBar.setVisibility(View.INVISIBLE);
                // The error message comes from the stored TaskResult, not from this state code.
                showErrorState();
                break;
            case 13:
                progressBar.setVisibility(View.INVISIBLE);
                showStateLabel(getLastBackupTime());
                break;
            // While running, the label text is left for updateProgress to fill with the count.
            case 12:
                progressBar.setVisibility(View.VISIBLE);
                stateText.setTextColor(getActivity().getResources().getColor(R.color.c_cc000000));
                stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            default:
                progressBar.setVisibility(View.INVISIBLE);
                showStateLabel(getLastBackupTime());
                break;
        }
    }

    @Override
    public void onResult(ProgressListener.ProgressInfo progressInfo) {
        // A null result is dropped here, so updateProgress never receives null.
        if (progressInfo == null)
            return;

        ThreadPools.postToMain(() -> updateProgress(progressInfo));
    }

    private void updateProgress(ProgressListener.ProgressInfo progressInfo) {
        if (!isVisible())
            return;

        // The counts are narrowed to int; total must be positive to avoid division by zero.
        int current = (int) progressInfo.processedCount;
        int total = (int) progressInfo.totalCount;
        if (total > 0) {
            // Example: processedCount 3 of totalCount 12 sets the bar to 0.25 and the text to the
            // running tip followed by 3/12; a total of 0 leaves bar and text unchanged.
            progressBar.setProgress((1.0f * current) / total);
            stateText.setText(buildProgressText(String.valueOf(current), String.valueOf(total)));
        }
    }

    @Override
    public void onStateChanged(boolean enabled) {
        // Renders from the state AutoBackupManager holds when the posted task runs rather than
        // from the event.
        ThreadPools.postToMain(() -> refreshStateOnChange());
    }

    private void refreshStateOnChange() {
        if (!isVisible())
            return;

        // Only finished (13) and failed (14) states change the screen here. The quota is refreshed
        // after a finish because uploads change used space.
        int state = AutoBackupManager.getInstance().getState(getMediaType());
        if (state == 13) {
            showStateLabel(getLastBackupTime());
            refreshNetDiskSize();
        } else if (state == 14) {
            progressBar.setVisibility(View.INVISIBLE);
            showErrorState();
        }
    }

    private void showErrorState() {
        // A null TaskResult for this type also falls back to the last-backup label.
        TaskResult error = AutoBackupManager.getInstance().getTaskStatus(getMediaType());
        if (error != null) {
            // Codes 9, 12, 15 and 17 have their own red message. Any other code falls back to the
            // normal last-backup label.
            switch (error.code) {
                case 9:
                    stateText.setText(R.string.auto_backup_error_wifi_disconnect);
                    stateText.setTextColor(getActivity().getResources().getColor(R.color.c_fb5050));
                    // Each error case sets its text, the c_fb5050 colour and the error icon on the
                    // left; showStateLabel undoes colour and icon again.
                    stateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_autobackup_error), null, null, null);
                    break;
                case 12:
                    stateText.setText(R.string.auto_backup_error_not_enough_space);
                    stateText.setTextColor(getActivity().getResources().getColor(R.color.c_fb5050));
                    stateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_autobackup_error), null, null, null);
                    break;
                case 15:
                    stateText.setText(R.string.auto_backup_error_account_invalid);
                    stateText.setTextColor(getActivity().getResources().getColor(R.color.c_fb5050));
                    stateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_autobackup_error), null, null, null);
                    break;
                case 17:
                    stateText.setText(R.string.auto_backup_error_folder_invalid);
                    stateText.setTextColor(getActivity().getResources().getColor(R.color.c_fb5050));
                    stateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_autobackup_error), null, null, null);
                    break;
                default:
                    showStateLabel(getLastBackupTime());
                    break;
            }
        } else {
            showStateLabel(getLastBackupTime());
        }
    }

    private CharSequence buildProgressText(String cur, String total) {
        // Example: cur "3" and total "12" give the running tip followed by "3/12", and the colour
        // span covers that 3.
        String current = getString(R.string.auto_backup_running_tips) + cur + "/" + total;
        SpannableString spannableString = new SpannableString(current);
        // indexOf finds the first occurrence, so if the tip text itself contains the digits of
        // cur, the colour lands on the wrong span.
        int start = current.indexOf(cur);
        int end = start + cur.length();
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_2274e6)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void openBackupFolder() {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity for settings, toasts or the explorer, so the tap
        // does nothing.
        if (activity == null)
            return;

        FileSystemEntry account = AppSettings.getInstance().getAccountEntry(activity);
        if (account == null) {
            // Without an account, a past backup suggests the sign-in has expired, so a re-login
            // prompt is shown instead of "not found".
            Toaster.showResource(activity, getLastBackupTime() > 0 ? R.string.pcs_relogin_notify :
                    R.string.auto_backup_path_not_found, Toast.LENGTH_SHORT);
            return;
        }

        // The per-type path from buildBackupPath is joined by plain concatenation, so any
        // separator must come from one of the two strings.
        String path = account.getParentPath().concat(AutoBackupManager.getInstance().
                buildBackupPath(activity, getMediaType()));
        try {
            if (!CloudAuth.exists(path)) {
                Toaster.showResource(activity, R.string.auto_backup_path_not_found, Toast.LENGTH_SHORT);
                return;
            }
        } catch (NetFsException e) {
            // the folder is opened anyway when the check fails
        }

        // A running explorer is reused so the navigation happens in place instead of stacking a
        // new instance.
        FileExplorerActivity e = FileExplorerActivity.getInstance();
        if (e == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(activity, FileExplorerActivity.class);
            intent.setData(Uri.parse(path));
            // CLEAR_TOP brings an explorer already in the task to the top, clearing the activities
            // above it, rather than starting another on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            e.exitSelectionMode();
            e.openPath(path);
        }
        // This screen is closed in both branches so the explorer is what the user sees.
        activity.finish();
    }

    private void resetBannerAndDialog() {
        // Null checks let premium callbacks arrive before bindViews or when no dialog was ever
        // shown.
        if (bannerLayout != null)
            bannerLayout.setVisibility(View.GONE);
        // Setting the fixed string drops the spaces and premium icon that updateBanner appended.
        if (switchTitleText != null)
            switchTitleText.setText(R.string.auto_backup_file_text);
        if (premiumDialog != null)
            premiumDialog.dismiss();
    }

    @Override
    public void onPremiumResult(boolean showBanner, boolean isFromNewPSActivity) {
        if (isFromNewPSActivity)
            resetBannerAndDialog();
        // The banner is hidden when showBanner is true.
        if (showBanner && bannerLayout != null)
            bannerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSkuResult(String sku, String from) {
        // Whatever sku arrives, the banner and dialog are reset only when a trial is active.
        if (PremiumManager.getInstance().hasTrial())
            resetBannerAndDialog();
    }

    @Override
    public void onSkuStateChanged(String sku, boolean isPaidVersion) {
        // Reset only for the autobackup sku once it is a paid version; other skus leave the page
        // as it is.
        if (TextUtils.equals(sku, "autobackup") && isPaidVersion)
            resetBannerAndDialog();
    }

    @Override
    protected void cancelStaleBackups() {
        List<Integer> types = new ArrayList<>();
        types.add(1);
        types.add(2);
        types.add(3);
        types.add(4);
        // remove is given a position from indexOf because remove(int) on a List<Integer> removes
        // by index, not by value. Example: for type 3 the list becomes [1, 2, 4]; each of those in
        // state 12 is restarted, then type 3.
        int currentType = getMediaType();
        // indexOf returns -1 for a type outside 1..4, and remove(-1) then throws
        // IndexOutOfBoundsException.
        types.remove(types.indexOf(currentType));

        for (int i = 0; i < types.size(); i++) {
            int type = types.get(i);
            int state = AutoBackupManager.getInstance().getState(type);
            // Only other types that are currently running (12) are restarted. The current type is
            // always restarted afterwards.
            if (state == 12)
                AutoBackupManager.getInstance().restartTask(type);
        }
        AutoBackupManager.getInstance().restartTask(currentType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one passed to the folder chooser in onPathClick.
            case 1:
                if (resultCode != Activity.RESULT_OK)
                    return;
                // A missing count yields 0, which clears the path label.
                int count = data.getIntExtra("extra_folder_count", 0);
                // setPathCount also updates pathCount, so the next abakState report logs the new
                // folder count.
                setPathCount(count);
                AutoBackupManager.getInstance().restartTask(getMediaType());
                return;
        }
        // Any other request code is left to the base fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutRes() {
        // One layout serves all four media types; the per-type texts come from the getMediaType
        // switches.
        return R.layout.fragment_common_auto_backup_setting;
    }

    /**
     * Must stay the same for the fragment's life, because onStart and onStop register and remove
     * the listener under it.
     */
    public abstract int getMediaType();

    /**
     * The route is fromPage, then the media page tag (none for an unknown type), then the given
     * source tag.
     */
    private TraceRoute buildTraceRoute(String from) {
        // Example: fromPage "Home", media type 4 and from "AbakDialog" give Home, AbakFolder,
        // AbakDialog.
        TraceRoute route = TraceRoute.create(fromPage);
        switch (getMediaType()) {
            case 1:
                route.add("AbakImg");
                break;
            case 2:
                route.add("AbakVideo");
                break;
            case 3:
                route.add("AbakAudio");
                break;
            case 4:
                route.add("AbakFolder");
                break;
        }
        route.add(from);
        return route;
    }

    /**
     * An unknown media type gives an empty page name.
     */
    private String getPageName() {
        String pageName = "";
        // Uses the same tags that buildTraceRoute adds for the media page.
        switch (getMediaType()) {
            case 1:
                pageName = "AbakImg";
                break;
            case 2:
                pageName = "AbakVideo";
                break;
            case 3:
                pageName = "AbakAudio";
                break;
            case 4:
                pageName = "AbakFolder";
                break;
        }
        return pageName;
    }

    protected void reportState() {
        // The page name and switch state are read while the fragment is being destroyed and
        // captured for the callback.
        final String pageName = getPageName();
        final JSONObject json = new JSONObject();
        final boolean switchOpen = isBackupEnabled();
        FileSystemEntry account = AppSettings.getInstance().getAccountEntry(getActivity());
        final boolean accSled = account != null;
        // Without an account the path is null and still passed to fetchQuota, and accSled records
        // false.
        String path = account == null ? null : account.getParentPath();
        // Stats are sent only when the quota callback fires. The callback captures values read
        // now, except pathCount, which is read when it runs.
        CloudAuth.fetchQuota(getActivity(), path, quota -> logState(json, pageName, switchOpen, accSled, quota), true);
    }

    private void logState(JSONObject json, String page, boolean swon,
                          boolean accled, CloudAuth.QuotaInfo quota) {
        // A missing quota is logged as capacity 0.
        final float GB = 1024 * 1024 * 1024f;
        // Example: a total of 32212254720 bytes is logged as accCapc 30.0.
        float cap = quota == null ? 0 : quota.getTotal() / GB;
        try {
            json.put("page", page);
            json.put("switchOpen", swon);
            json.put("accSled", accled);
            json.put("accCapc", cap);
            json.put("pathCount", pathCount);
            EventReporter.getInstance().logEventDirect("abakState", json);
        } catch (Exception e) {
            // DONT CARE
        }
    }

    private void logAction(String action) {
        // Logs a banner or pay action as abakPbkey with fromPage and this type's page name; any
        // exception while building or sending is ignored.
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("from", fromPage);
            json.put("page", getPageName());
            EventReporter.getInstance().logEventDirect("abakPbkey", json);
        } catch (Exception e) {
            // DONT CARE
        }
    }
}
