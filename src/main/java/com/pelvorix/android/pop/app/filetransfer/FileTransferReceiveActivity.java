/*
 * Runs the receiving side of a file transfer, in one of two modes chosen by
 * settings.isUseCurrentWifi(): announce this device's user name over the Wi-Fi it is already
 * joined to, or start a hotspot whose SSID carries the user name. If the receive-path dialog is
 * due, setup waits until that dialog is dismissed. In hotspot mode, the earlier hotspot and Wi-Fi
 * state is saved first and put back in onDestroy. A settings screen opened from the hint link can
 * switch the mode, and onActivityResult then runs setup again.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.WifiHelper;
import com.pelvorix.android.widget.DirChooserDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.file.android.filemanaget.R;
import com.zenberix.runtime.PermissionGrantCallback;
import com.zenberix.runtime.PermissionChecker;
import com.zenberix.runtime.PermissionRequest;

import app.analysis.BaseActivity;
import app.analysis.FileShareServer;
import app.analysis.WifiApController;

public class FileTransferReceiveActivity extends BaseActivity implements WifiApController.ApStateListener {
    /**
     * Shared settings: they supply the user name, mode, receive path and the stored SSID prefix,
     * and they persist the dialog choices.
     */
    AppSettings settings;
    RippleView rippleView;
    private WifiApController hotspotManager;
    private PeerDiscovery fileTransferService;
    private TextView currentNetAddressView;
    private TextView userNameView;
    private TextView wifiHintView;
    private String userName;
    private Drawable homeIndicator;
    private WifiManager wifiManager;
    /**
     * These four fields are filled only in hotspot mode, before the hotspot starts;
     * releaseResources uses them to restore the device.
     */
    private WifiConfiguration savedApConfig;
    private WifiInfo savedWifiInfo;
    private boolean systemHotspotEnabled;
    private boolean wifiWasEnabled;
    private View receiveContainer;
    /**
     * Despite its name, this holds the isUseCurrentWifi() mode last applied; onActivityResult
     * compares it with the setting to detect a mode change.
     */
    private boolean hotspotActive = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.file_transfer_receive_page);
        this.setTitle(getString(R.string.sender_receive_page_title));
        this.wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        settings = AppSettings.getInstance();

        ThemeManager tm = this.getCurrentTheme();
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_top);
        this.setSupportActionBar(toolbar);
        toolbar.setBackgroundDrawable(tm.getColorDrawable(R.color.transparent));
        this.homeIndicator = tm.getTintedDrawable(this.getThemeColorId(), R.color.white);

        this.rippleView = (RippleView) findViewById(R.id.bg_reipple);
        this.currentNetAddressView = (TextView) findViewById(R.id.tv_current_net_address);
        this.userNameView = (TextView) findViewById(R.id.tv_user_name);
        this.wifiHintView = (TextView) findViewById(R.id.tv_wifi_hint);
        TextView wifiWarning = (TextView) findViewById(R.id.tv_wifi_warning);

        // The warning is shown only on N_MR1 and later, the same version split that
        // buildWifiHintText uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            wifiWarning.setVisibility(View.VISIBLE);
            wifiWarning.setText(R.string.sender_wifi_warning);
        } else {
            wifiWarning.setVisibility(View.INVISIBLE);
        }


        boolean showSetting = settings.shouldShowReceivePathDialog();

        receiveContainer = findViewById(R.id.receive_container);

        // While the path dialog is up, the receive UI stays hidden and no network work starts; the
        // dialog's dismiss listener makes it visible and calls initReceiveState.
        if (showSetting) {
            receiveContainer.setVisibility(View.INVISIBLE);

            showDefaultPathDialog();
        } else {
            receiveContainer.setVisibility(View.VISIBLE);
            initReceiveState();
        }
    }

    /**
     * Builds the hint: the base hint string followed by a styled suffix. The suffix is a plain
     * colour span on N_MR1 and later, and a clickable link to the transfer settings on older
     * versions.
     */
    private SpannableStringBuilder buildWifiHintText() {
        String hint;
        CharacterStyle characterStyle;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            characterStyle = new ForegroundColorSpan(this.getResources().getColor(R.color.c_ccffffff));
            hint = this.getString(R.string.sender_wifi_hint_black);

        } else {
            // Tapping the hint opens the transfer settings
            characterStyle = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(FileTransferReceiveActivity.this, FileTransferSettingActivity.class);
                    intent.putExtra("isreceive", true);
                    // Request code 2 is the one onActivityResult checks before it re-reads the
                    // mode.
                    FileTransferReceiveActivity.this.startActivityForResult(intent, 2);
                }

                @Override
                public void updateDrawState(TextPaint tp) {
                    super.updateDrawState(tp);
                    tp.setColor(FileTransferReceiveActivity.this.getResources().getColor(R.color.c_ccffffff));
                }
            };
            hint = this.getString(R.string.sender_wifi_hint_click);

        }
        SpannableStringBuilder spanString = new SpannableStringBuilder(this.getString(R.string.sender_wifi_hint));
        // start is the length before the suffix is appended, so the span covers only the suffix
        // text and not the base hint.
        int start = spanString.length();
        spanString.append(hint);
        spanString.setSpan(characterStyle, start, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Can run more than once, from onCreate, from the dialog's dismiss listener or after a mode
     * change, and it always re-reads the user name and mode from settings.
     */
    private void initReceiveState() {
        this.userName = this.settings.getTransferUserName();
        this.userNameView.setText(this.userName);
        // the sender's files come to the server, which hands them to this screen
        FileShareServer.getInstance(this.userName);
        hotspotManager = new WifiApController(this, this);
        hotspotManager.register();

        // True selects the current-Wi-Fi mode; false selects hotspot mode.
        hotspotActive = settings.isUseCurrentWifi();

        if (hotspotActive) {
            // In this mode any hotspot from the controller is stopped, because discovery runs over
            // the existing network.
            this.hotspotManager.stopHotspot();
            this.fileTransferService = new PeerDiscovery();
            this.fileTransferService.announce(this.userName);
            this.currentNetAddressView.setText(this.getString(R.string.sender_current_net) + getCurrentSsid());
            wifiHintView.setText(buildWifiHintText());
            wifiHintView.setHighlightColor(Color.TRANSPARENT);
            // LinkMovementMethod makes the ClickableSpan respond to taps; the transparent
            // highlight hides the flash when it is pressed.
            wifiHintView.setMovementMethod(LinkMovementMethod.getInstance());
            wifiHintView.setVisibility(View.VISIBLE);
        } else {
            // Remember the current hotspot / wifi state so it can be restored on exit
            systemHotspotEnabled = WifiHelper.isWifiApEnabled();
            savedApConfig = WifiHelper.getWifiApConfig();
            // If the system hotspot was on, it is turned off. Otherwise the Wi-Fi state is
            // recorded, and the connection info too if Wi-Fi was on, so releaseResources can
            // reconnect later.
            if (systemHotspotEnabled) {
                WifiHelper.disableWifiAp();
            } else {
                wifiWasEnabled = wifiManager.isWifiEnabled();
                if (wifiWasEnabled) {
                    savedWifiInfo = wifiManager.getConnectionInfo();
                }
            }
            wifiHintView.setVisibility(View.INVISIBLE);
            startHotspot();
        }
    }

    /**
     * Returns an empty string if there is no WifiManager or no connection info.
     */
    private String getCurrentSsid() {
        if (wifiManager == null) {
            return "";
        }

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            return info.getSSID();
        }
        return "";
    }

    @Override
    protected ActionBar getToolbarActionBar() {
        return this.getSupportActionBar();
    }

    protected void onStart() {
        super.onStart();
        this.getSupportActionBar().setHomeAsUpIndicator(this.homeIndicator);
        this.rippleView.startRipple();
    }

    protected void onStop() {
        super.onStop();
        this.rippleView.stopRipple();
    }

    /**
     * Starting the hotspot needs no check on O and later. On older versions it needs the
     * WRITE_SETTINGS grant, and without it the grant is requested first.
     */
    private void startHotspot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || PermissionChecker.canWriteSettings(this)) {
            WifiConfiguration cfg = new WifiConfiguration();
            cfg.SSID = this.generateHotspotCredentials();
            this.hotspotManager.startHotspot(cfg);
        } else {
            PermissionRequest.Companion.with(this)
                    .permission(Manifest.permission.WRITE_SETTINGS)
                    .request(new PermissionGrantCallback() {
                        @Override
                        public void onGranted() {
                            // Once the grant arrives, this method runs again, and the permission
                            // check now passes.
                            FileTransferReceiveActivity.this.startHotspot();
                        }

                        @Override
                        public void onDenied() {
                            // Without the grant, hotspot mode cannot work, so the screen closes.
                            FileTransferReceiveActivity.this.finish();
                        }
                    });
        }
    }

    /**
     * fileTransferService exists only if current-Wi-Fi mode was set up, so the null check covers
     * hotspot mode.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.fileTransferService != null) {
            this.fileTransferService.stop();
        }
        this.releaseResources();
    }

    /**
     * Tears down in order: stop listening for hotspot state, turn the hotspot off, turn Wi-Fi back
     * on and reconnect if it was on, then restore the saved hotspot configuration.
     */
    private void releaseResources() {
        if (hotspotManager != null) {
            hotspotManager.unregister();
        }

        // Called in both modes, and called before Wi-Fi is re-enabled.
        WifiHelper.disableWifiAp();

        if (wifiWasEnabled && this.wifiManager != null) {
            wifiManager.setWifiEnabled(true);
            if (savedWifiInfo != null) {
                // Reconnects to the network the device was on before the hotspot started, using
                // its saved network id.
                wifiManager.enableNetwork(savedWifiInfo.getNetworkId(), true);
            }
        }

        if (savedApConfig != null) {
            // If the system hotspot had been running, it is restarted with its old config.
            // Otherwise the old config is only written back, not started.
            if (systemHotspotEnabled && this.hotspotManager != null) {
                hotspotManager.startHotspot(savedApConfig);
            } else {
                WifiHelper.setWifiApConfig(savedApConfig);
            }
        }
    }

    @Override
    public void onApStateChanged(int apState) {
        switch (apState) {
            case 12:
                // The "creating" text is shown only in hotspot mode.
                if (!hotspotActive) {
                    currentNetAddressView.setText(getString(R.string.sender_creating_ap));
                }
                break;
            case 13:
                // The SSID is read back from the controller rather than regenerated, so the label
                // shows what was actually started.
                WifiConfiguration cfg = hotspotManager.getHotspotConfig();
                if (cfg != null) {
                    this.currentNetAddressView.setText(getString(R.string.sender_current_net) + cfg.SSID);
                }
                break;
        }
    }

    // SSID is a stored random prefix and the Base64 user name joined by "_"
    private String generateHotspotCredentials() {
        String characters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Despite its name, password holds the SSID prefix.
        String password = null;
        String userName = null;
        try {
            password = settings.getHotspotSsidPrefix();
            if (TextUtils.isEmpty(password)) {
                // Math.random() is below 1, so the index falls in 0 to 61 and is always valid for
                // the 62 characters.
                int first = (int) (Math.random() * characters.length());
                char firstChar = characters.charAt(first);

                int second = (int) (Math.random() * characters.length());
                char secondChar = characters.charAt(second);
                password = "-" + firstChar + secondChar;
                // "-" plus two characters is 3 bytes, which Base64 encodes to exactly 4 characters
                // with no padding. For example, "-a7" becomes "LWE3".
                password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
                // The prefix is generated once and stored, so later sessions reuse it.
                settings.setHotspotSsidPrefix(password);
            }
            userName = Base64.encodeToString(this.userName.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Continuing the example, a user name of "abc" encodes to "YWJj", giving the SSID
        // "LWE3_YWJj".
        return password + "_" + userName;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Only a successful return from the settings screen, opened with
        // request code 2, is handled.
        if (requestCode == 2 && resultCode == -1) {
            boolean external = settings.isUseCurrentWifi();
            // Setup runs again only when the mode has actually changed; otherwise the current
            // hotspot or announcement is kept.
            if (hotspotActive != external) {
                initReceiveState();
            }

        }
    }

    private void showDefaultPathDialog() {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setContentView(R.layout.file_transfer_dir_dialog);

        final TextView pathView = (TextView) dialog.findViewById(R.id.tv_dir_path);
        final AppCompatCheckBox recycleCheckBox = (AppCompatCheckBox) dialog.findViewById(R.id.recycle_prompt_checkbox);

        // The path is wrapped in a link only for its look; the click is handled by the
        // OnClickListener, not by the href.
        pathView.setText(Html.fromHtml("<a href=\"ss\">" + settings.getReceivePath() + "</a>"));
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPathChooser(pathView);
            }
        });

        dialog.setTitle(getString(R.string.sender_default_path_dialog_title));
        dialog.setConfirmButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Html.fromHtml drops the anchor tag, so the view's text is just the path string.
                String path = pathView.getText().toString();
                settings.setReceivePath(path);
                settings.setRecyclePromptEnabled(recycleCheckBox.isChecked());
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(getString(R.string.confirm_no), null);
        dialog.show();

        // The listener is set after show(), and it fires however the dialog is dismissed, so
        // receiving starts whether or not a path was saved.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                receiveContainer.setVisibility(View.VISIBLE);
                initReceiveState();
            }
        });
    }

    /**
     * Lets the user pick a directory and writes it into pathView. Nothing is saved here; the path
     * dialog's confirm button does that.
     */
    private void showPathChooser(final TextView pathView) {

        final boolean showHidden = settings.isShowHiddenFiles();

        // Only directories, hidden ones only when enabled
        FileSystemEntryFilter filterObj = new FileSystemEntryFilter() {
            @Override
            public boolean accept(FileSystemEntry fileObject) {
                // Hidden entries (names starting with ".") are rejected unless the show-hidden
                // setting is on; everything else passes only if it is a directory.
                if (!showHidden && fileObject.getName().startsWith(".")) {
                    return false;
                }
                return fileObject.getFileType().isDirectory();
            }
        };
        // The same value goes to both the constructor and setDisplayMode, and it depends only on
        // AppConfig.isTablet.
        final int DISPLAY_TYPE = AppConfig.isTablet ? -2 : -1;
        final DirChooserDialog chooser = new DirChooserDialog(this,
                AppContext.getDefaultRootPath(), filterObj, DISPLAY_TYPE);

        chooser.setSelectFiles(false);
        chooser.setShowNewFolder(true);
        chooser.setCancelButton(getString(R.string.confirm_cancel), null);
        chooser.setDisplayMode(DISPLAY_TYPE);
        chooser.setTitle(getString(R.string.dialog_extract_choice_choose));
        chooser.setConfirmButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chooser's current directory becomes the chosen path, so the user confirms
                // while inside the folder they want.
                String path = chooser.getCurrentDir().getAbsolutePath();
                pathView.setText(Html.fromHtml("<a href=\"ss\">" + path + "</a>"));
                dialog.dismiss();
            }
        });
        chooser.show();
    }


}
