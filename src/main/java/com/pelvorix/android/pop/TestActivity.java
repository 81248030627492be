/*
 * Builds a debug screen whose buttons each trigger one app feature on its own: notifications,
 * dialogs, premium pages, runtime permission requests, Google sign-in and media-content jobs.
 * onCreate wires a click listener per view id, and only on API 26 and above does setupJobButtons
 * reveal the job controls and register a content observer that appends each changed URI to a text
 * view; onDestroy unregisters it. The public methods taking a single View have the signature
 * Android requires for handlers named in a layout's android:onClick. Several of them change
 * feature settings or static flags, finish this screen and then call reload on the
 * FileExplorerActivity instance so the change shows there.
 */
package com.pelvorix.android.pop;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.analysis.daily.AnalysisDailyManager;
import com.pelvorix.android.pop.app.messagebox.MessageBoxActivity;
import com.pelvorix.android.pop.app.openscreenad.PremiumSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumSplashInfoData;
import com.pelvorix.android.pop.app.premium.newui.NewPremiumActivity;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.LocaleHelper;
import com.pelvorix.android.pop.view.AppInfo;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.scanner.job.ESMediaContentJob;
import com.pelvorix.android.scanner.job.ESMediaStoreContentJob;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.UpgradeDialog;
import com.pelvorix.android.ui.dialog.WhatsNewDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;
import com.zenberix.runtime.PermissionGrantCallback;
import com.zenberix.runtime.PermissionRequest;

import app.analysis.AutoBackupManager;
import app.analysis.CastNotificationManager;
import app.analysis.CloudAccountLoader;
import app.analysis.IapNotifier;
import app.analysis.PremiumHelper;
import app.analysis.SdcardNotificationManager;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {
    /**
     * Flipped on every changePremiumState call; being static it outlives this activity and can be
     * read without an instance.
     */
    public static boolean debugPremiumToggle = false;
    /**
     * Set to true by the first changePremiumState call and never set back to false in this class.
     */
    public static boolean premiumForced = false;

    /**
     * The four job buttons and changesText are assigned only in setupJobButtons, so below API 26
     * they stay null and refreshJobButtons must not run.
     */
    private View scheduleMediaJobButton;
    private View cancelMediaJobButton;
    private View schedulePhotosJobButton;
    private View cancelPhotosJobButton;
    private TextView changesText;
    /**
     * Stays null unless setupJobButtons ran; onDestroy relies on that to decide whether there is
     * anything to unregister.
     */
    private ContentObserver contentObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout, since calling setOnClickListener on
        // a null findViewById result throws a NullPointerException.
        setContentView(R.layout.activity_test);
        findViewById(R.id.test_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button and test_regain show the same kind of notification, each with its
                // own title and content string resources.
                IapNotifier.showIapNotification(FexApplication.getInstance(), R.string.iap_notification_title, R.string.iap_notification_content);
            }
        });
        findViewById(R.id.test_regain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IapNotifier.showIapNotification(FexApplication.getInstance(), R.string.iap_notification_title2, R.string.iap_notification_content2);
            }
        });
        findViewById(R.id.test_dlna_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastNotificationManager.getInstance().showFindDeviceNotice();
            }
        });
        findViewById(R.id.test_resident_tool_notify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdcardNotificationManager.getInstance().refresh();
            }
        });
        findViewById(R.id.test_pay_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPremiumDialog();
            }
        });
        findViewById(R.id.test_daily_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalysisDailyManager.getInstance().openDailyReport((Context) TestActivity.this);
            }
        });
        // Only the label is set here; no click listener is attached to this view.
        TextView remainTextView = (TextView) findViewById(R.id.test_remove_ad);
        remainTextView.setText(getResources().getString(R.string.iap_remove_ads));
        findViewById(R.id.test_restart).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PremiumHelper.showUnlockDialog();
                    }
                }
        );
        findViewById(R.id.test_version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds update info by hand with one URL, version "1000" and market "GP"; the
                // integer arguments to the UpgradeDialog constructor are passed as given.
                List<String> urls = new ArrayList<>();
                urls.add("https://www.baidu.com");
                UpgradeDialog.UpdateInfo updateInfo = new UpgradeDialog.UpdateInfo();
                updateInfo.version = "1000";
                updateInfo.market = "GP";
                updateInfo.urls = urls;
                UpgradeDialog updateDialog = new UpgradeDialog(TestActivity.this, 2, updateInfo, 1);
                updateDialog.onShow();
            }
        });

        findViewById(R.id.test_msg_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBoxActivity.startMessageBox(TestActivity.this);
            }
        });

        findViewById(R.id.test_auth_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ServerAuthCodeActivity starts the Google sign-in flow straight from its
                // onCreate, so opening it begins sign-in with no further tap.
                Intent intent = new Intent(TestActivity.this, ServerAuthCodeActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.test_remote_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (FileSystemEntry file : CloudAccountLoader.listFiles(TestActivity.this, "net://")) {

                }
            }
        });

        findViewById(R.id.test_update_msg_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite the method name, this shows the what's-new dialog.
                createDiskAnalysisShortcut();
            }
        });

        findViewById(R.id.test_get_accounts_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests GET_ACCOUNTS together with a tip string resource; both callbacks are
                // empty, so the result has no effect on this screen.
                PermissionRequest.Companion.with(TestActivity.this).permission("android.permission.GET_ACCOUNTS",
                        R.string.tip_get_accounts_permission).request(new PermissionGrantCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });
        findViewById(R.id.test_draw_overlays_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequest.Companion.with(TestActivity.this).permission("android.permission.SYSTEM_ALERT_WINDOW",
                        R.string.tip_main_page_auto_close_swipe_permission).request(new PermissionGrantCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });
        findViewById(R.id.test_write_setting_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the permission overload without a tip resource, unlike the two requests
                // above.
                PermissionRequest.Companion.with(TestActivity.this).permission("android.permission.WRITE_SETTINGS").request(new PermissionGrantCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });

        findViewById(R.id.test_swipe_toast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toaster.showResource(TestActivity.this, R.string.tip_main_page_swipe_no_permission, Toast.LENGTH_LONG);
            }
        });

        // Declared final so the listener can write the current language back onto this same
        // button.
        final Button button = (Button) findViewById(R.id.test_remainder_bt);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String language = LocaleHelper.getCurrentLanguage();
                button.setText(language);
            }
        });

        findViewById(R.id.test_wifi_warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BaseDialog.Builder(TestActivity.this)
                        .setTitle(R.string.message_hint)
                        .setMessage(R.string.sender_setting_mode_dialog_content)
                        .setConfirmButton(R.string.sender_setting_mode_dialog_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .show();
            }
        });

        // The job buttons need API 26; below it their views are never made visible or wired up,
        // and no observer is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupJobButtons();
        }

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        // Starts indeterminate; a click switches to determinate at 20, which is 20 percent of
        // ProgressBar's default maximum of 100.
        progressBar.setIndeterminate(true);
        findViewById(R.id.test_prog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(20);
            }
        });
    }

    private void setupJobButtons() {
        // A Handler built with no arguments uses the calling thread's Looper, here the main thread
        // from onCreate, so onChange runs on the UI thread and may touch changesText.
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // changesText is assigned further down, but onChange cannot fire before the
                // registration at the end of this method, so it is already set by then.
                changesText.append(uri.toString());
                changesText.append("\n");
            }
        };

        scheduleMediaJobButton = findViewById(R.id.schedule_media_job);
        cancelMediaJobButton = findViewById(R.id.cancel_media_job);
        schedulePhotosJobButton = findViewById(R.id.schedule_photos_job);
        cancelPhotosJobButton = findViewById(R.id.cancel_photos_job);
        changesText = (TextView) findViewById(R.id.changes_text);

        // Made visible here because only devices on API 26 and above reach this method.
        scheduleMediaJobButton.setVisibility(View.VISIBLE);
        cancelMediaJobButton.setVisibility(View.VISIBLE);
        schedulePhotosJobButton.setVisibility(View.VISIBLE);
        cancelPhotosJobButton.setVisibility(View.VISIBLE);
        changesText.setVisibility(View.VISIBLE);

        scheduleMediaJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESMediaContentJob.scheduleJob(TestActivity.this);
                // Each schedule or cancel is followed by a refresh so the enabled states match
                // what the scheduler now reports.
                refreshJobButtons();
            }
        });
        cancelMediaJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESMediaContentJob.cancelJob(TestActivity.this);
                refreshJobButtons();
            }
        });
        schedulePhotosJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                // checkSelfPermission exists from API 23; @TargetApi only silences lint, and this
                // code runs only on API 26 and above anyway.
                int permissionCheck = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // When permission is missing, this click only asks for it and schedules
                    // nothing; a later click after the grant schedules the job.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    ESMediaStoreContentJob.schedule(TestActivity.this, true);
                    refreshJobButtons();
                }
            }
        });
        cancelPhotosJobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ESMediaStoreContentJob.cancelJob(TestActivity.this);
                refreshJobButtons();
            }
        });

        // notifyForDescendants is true, so changes to URIs under MEDIA_URI are reported too, not
        // only changes to MEDIA_URI itself.
        getContentResolver().registerContentObserver(ESMediaContentJob.MEDIA_URI, true, contentObserver);
    }

    /**
     * Each pair is driven by its job's scheduled state: a scheduled job disables its schedule
     * button and enables its cancel button, and an unscheduled job does the reverse.
     */
    private void refreshJobButtons() {
        if (ESMediaContentJob.isJobScheduled(this)) {
            scheduleMediaJobButton.setEnabled(false);
            cancelMediaJobButton.setEnabled(true);
        } else {
            scheduleMediaJobButton.setEnabled(true);
            cancelMediaJobButton.setEnabled(false);
        }
        if (ESMediaStoreContentJob.isJobScheduled(this)) {
            schedulePhotosJobButton.setEnabled(false);
            cancelPhotosJobButton.setEnabled(true);
        } else {
            schedulePhotosJobButton.setEnabled(true);
            cancelPhotosJobButton.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Shows the what's-new dialog for the current app version name; nothing here creates a
     * shortcut.
     */
    public void createDiskAnalysisShortcut() {
        String versionName = AppInfo.getVersionName();
        WhatsNewDialog whatsNewDialog = new WhatsNewDialog(this);
        whatsNewDialog.showWhatsNew(this, versionName);
    }

    private void showPremiumDialog() {
        TraceRoute traceRoute = TraceRoute.create("Test");
        PremiumHelper.openPremium(this, 0, traceRoute);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if setupJobButtons registered an observer, then clears the field so a
        // repeated call does nothing.
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        super.onDestroy();
    }

    /**
     * Turns on both horizontal-guide flags before finishing, so the explorer reload that follows
     * already sees them.
     */
    public void showHoriGuide(View view) {
        FeatureSettings.getInstance().setShowHoriGuide(true);
        FeatureSettings.getInstance().setShowHoriGuideTip(true);
        finish();
        FileExplorerActivity.getInstance().reload();
    }

    public void premiumChangeDialog(View view) {
    }

    public void showCantDownloadBlobToast(View view) {
        // Uses the Toaster overload that takes no Context, unlike the swipe toast in onCreate.
        Toaster.showResource(R.string.cant_download_web_blob_video);
    }

    public void showAddToListText(View view) {
        // Shows the success and failure resource strings on two lines, each after a fixed label.
        new AlertDialog.Builder(this)
                .setMessage("成功：" + this.getString(R.string.add_song_to_list_success) +
                        "\n失败：" + this.getString(R.string.add_song_to_list_failed)).show();
    }

    public void showPremiumSplashPage(View view) {
        // Two hand-built SKUs, both with period "m", are packed into PremiumSplashInfoData;
        // putExtra accepts it only as a Serializable or Parcelable.
        PremiumSplashInfoData.PremiumSplashSku sku1 = new PremiumSplashInfoData.PremiumSplashSku();
        sku1.pSkuId = "es_premiun_global1m_1211";
        sku1.pUnitPrice = "$5.99";
        sku1.pPeriod = "m";

        PremiumSplashInfoData.PremiumSplashSku sku2 = new PremiumSplashInfoData.PremiumSplashSku();
        sku2.pSkuId = "es_premiun_global1m_1212";
        sku2.pUnitPrice = "$2.99";
        sku2.pPeriod = "m";

        PremiumSplashInfoData infoData = new PremiumSplashInfoData();
        infoData.sku1 = sku1;
        infoData.sku2 = sku2;

        Intent intent = new Intent(this, PremiumSplashActivity.class);
        intent.putExtra("info", infoData);

        startActivity(intent);
    }

    /**
     * First call: premiumForced becomes true and debugPremiumToggle goes from false to true; a
     * second call leaves premiumForced true and sets the toggle back to false.
     */
    public void changePremiumState(View view) {
        if (!premiumForced) {
            premiumForced = true;
        }

        debugPremiumToggle = !debugPremiumToggle;

        // Finishes first and then reloads the explorer so it picks up the new flag values.
        finish();
        FileExplorerActivity.getInstance().reload();
    }

    public void recallDialog(View view) {
        startActivity(new Intent(this, NewPremiumActivity.class));
    }

    public void autoBackUp(View view) {
        // Passes 4 and true to AutoBackupManager.schedule as given.
        AutoBackupManager.getInstance().schedule(4, true);
    }

    public void showLocalPageAutoBackupGuide(View view) {
        // Same pattern as showHoriGuide: set the guide flag, finish, then reload the explorer so
        // the guide appears there.
        FeatureSettings.getInstance().setShowLocalAutoBackupGuide(true);
        finish();
        FileExplorerActivity.getInstance().reload();
    }
}
