/*
 * Lets the user either turn on a Wi-Fi hotspot or join a listed network, and can pass a list of
 * files on to LocalFileSharingActivity once a link exists. onCreate starts a PathCodec, which
 * supplies the network list and handles joining, and a WifiApController, which turns the hotspot
 * on and off. Both report back through this activity's callbacks, which update the header views'
 * text, icons and enabled state. The hosting and joining flags are shared by the two callback
 * paths, so that one side does not re-enable the controls while the other is active. When
 * selectedFiles is non-null, reaching a hotspot-on or connected state calls finish(), and finish()
 * uses hosting and the Wi-Fi title text to decide whether to start sharing.
 */
package com.pelvorix.android.pop.app.network;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppPreferences;
import com.pelvorix.android.pop.app.ESNetSettingActivity;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.ActivityHelper;
import com.rennenia.common.utils.DisplayUtils;
import com.pelvorix.android.ui.dialog.WifiConfigDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import app.analysis.ActionMenuItem;
import app.analysis.BaseActivity;
import app.analysis.PathCodec;
import app.analysis.SceneActivityHost;
import app.analysis.WifiApController;
import app.analysis.WifiStateMonitor;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of both managers; onCreate passes this activity into their
 * constructors, so its callbacks receive list changes, hotspot states, join modes and Wi-Fi
 * connection states.
 */
public class EsNetworkActivity extends BaseActivity
        implements WifiApController.ApStateListener, WifiStateMonitor.WifiModeListener, PathCodec.WifiApCallback,
        PathCodec.WifiApStateCallback {
    /**
     * Null when no files were passed; when non-null, the screen ends itself on a hotspot-on or
     * connected state and may forward these paths to the sharing screen.
     */
    ArrayList<String> selectedFiles;
    /**
     * Built on each tap of the hotspot row, compared with the controller's reported config when
     * the hotspot comes on, and cleared when it turns off.
     */
    WifiConfiguration apConfig = null;
    private ImageView apIconView;
    private TextView apMessageView;
    private TextView apTitleView;
    private PathCodec esNetManager;
    private WifiConfigDialog dialog;
    private WifiApController apManager;
    private Button disableApButton;
    private Button viewNetSettingButton;
    private Button disableWifiButton;
    private TextView wifiMessageView;
    private TextView wifiTitleView;
    private BaseAdapter adapter;
    private ImageView wifiIconView;
    /**
     * Set while a join is in progress; checked when the hotspot turns off, so the rows are not
     * re-enabled mid-join.
     */
    private boolean joining = false;
    /**
     * Set once the hotspot is on and cleared when it is off; finish() reads it, and the join-ended
     * branch checks it before re-enabling the rows.
     */
    private boolean hosting = false;
    private boolean play;
    private ListView listView;
    private LinearLayout apLayout;
    private LinearLayout wifiLayout;
    private LayoutInflater inflater;

    /**
     * Starts the screen with request code 1, so the result arrives in the host activity's
     * onActivityResult; play and the file list travel as extras.
     */
    public static void launch(SceneActivityHost activity, ArrayList<String> files, boolean play) {
        Intent intent = new Intent();
        intent.setClass(activity.getHostContext(), EsNetworkActivity.class);
        intent.putExtra("play", play);
        intent.putStringArrayListExtra("files_selected", files);

        activity.getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Each manager call has its own try block, so a failure in stop() does not skip unregister(),
     * and a manager left null by a failed onCreate is ignored.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        try {
            esNetManager.stop();
        } catch (Exception ignored) {
        }
        try {
            apManager.unregister();
        } catch (Exception ignored) {
        }
    }

    /**
     * The extras are read before the managers are built, because the failure branch needs
     * selectedFiles to decide between forwarding and showing an error.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        play = getIntent().getBooleanExtra("play", false);
        selectedFiles = getIntent().getStringArrayListExtra("files_selected");
        inflater = WrappedLayoutInflater.wrap(this);
        try {
            // This activity is passed in four roles: host plus the callbacks PathCodec reports to;
            // start() must succeed before the hotspot controller is registered.
            esNetManager = new PathCodec(this, this, this, this);
            esNetManager.start();
            apManager = new WifiApController(this, this);
            apManager.register();
        } catch (Exception e) {
            if (selectedFiles != null) {
                LocalFileSharingActivity.startSharingActivity(this, selectedFiles, play);
            } else {
                Toaster.showResource(this, R.string.wifi_setup_error, Toast.LENGTH_LONG);
            }
            // super.finish() is used instead of this class's finish(), because initViews has not
            // run and wifiTitleView is still null; forwarding was already done just above.
            super.finish();
            return;
        }
        // Views are built only after both managers started, so the callbacks can assume the header
        // views exist.
        setTitle(R.string.es_net_title);
        initViews();
        getWindow().setBackgroundDrawableResource(R.drawable.setting_content_bg);
    }

    /**
     * After closing, sharing continues if the hotspot is on, or if the title shows a joined ES
     * network. That title must be set before finish() is called from the state callback.
     */
    @Override public void finish() {
        // The activity is finished first, then sharing is launched from it; the check uses state
        // set by the hotspot and Wi-Fi callbacks before they called finish().
        super.finish();
        if (selectedFiles != null && (hosting || wifiTitleView.getText().toString()
                .startsWith(getString(R.string.es_net_join_success_prefix) + PathCodec.SSID_PREFIX))) {
            LocalFileSharingActivity.startSharingActivity(this, selectedFiles, play);
        }
    }

    private void initViews() {
        // The settings panel is inflated separately and added as a list header below, which puts
        // it at list position 0 and shifts every network row down by one.
        View contentView = inflater.inflate(R.layout.es_network, null);
        View netSettingView = inflater.inflate(R.layout.ap_setting, null);
        setContentView(contentView);

        apIconView = (ImageView) netSettingView.findViewById(R.id.ap_icon);
        wifiIconView = (ImageView) netSettingView.findViewById(R.id.wifi_icon);
        apMessageView = (TextView) netSettingView.findViewById(R.id.ap_setting_message);
        apTitleView = (TextView) netSettingView.findViewById(R.id.ap_setting_title);

        wifiMessageView = (TextView) netSettingView.findViewById(R.id.wifi_setting_message);
        wifiTitleView = (TextView) netSettingView.findViewById(R.id.wifi_setting_title);

        disableApButton = (Button) netSettingView.findViewById(R.id.disable_ap);
        disableApButton.setBackgroundDrawable(
                ThemeManager.getInstance().getStateDrawable(R.drawable.remote_button, R.drawable.remote_button_click));
        disableApButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only asks the controller to stop; the UI changes when the off states arrive in
                // onApStateChanged.
                apManager.stopHotspot();
            }
        });

        disableWifiButton = (Button) netSettingView.findViewById(R.id.disable_wifi);
        disableWifiButton.setBackgroundDrawable(
                ThemeManager.getInstance().getStateDrawable(R.drawable.remote_button, R.drawable.remote_button_click));
        disableWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Ends the join through PathCodec; the rows are updated later by onModeChanged.
                esNetManager.stopJoining();
            }
        });

        viewNetSettingButton = (Button) netSettingView.findViewById(R.id.view_net_setting);
        viewNetSettingButton.setBackgroundDrawable(
                ThemeManager.getInstance().getStateDrawable(R.drawable.remote_button, R.drawable.remote_button_click));
        viewNetSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                // Opens the system wireless settings in a new task; shown when the hotspot config
                // cannot be read.
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(wifiSettingsIntent);
            }
        });

        apLayout = (LinearLayout) netSettingView.findViewById(R.id.enable_ap);
        apLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The callbacks disable this row during any hotspot or join transition, so taps
                // are ignored until the hotspot is off and no join is running.
                if (apLayout.isEnabled()) {
                    // A saved SSID and password are reused only when the saved flag is set and
                    // both values are non-null; otherwise a fresh name and key are generated.
                    boolean hasCreateBefore = AppPreferences.getInstance().isApConfigSaved();
                    String lastSsid = AppPreferences.getInstance().getApSsid();
                    String lastPassword = AppPreferences.getInstance().getApPassword();
                    SecureRandom random = new SecureRandom();
                    // nextInt(10000) returns 0 to 9999; values up to 999 get 1000 added, so 0
                    // becomes 1000 and 999 becomes 1999, and the suffix always has four digits.
                    int ssidId = random.nextInt(10000);
                    if (ssidId <= 999) {
                        ssidId += 1000;
                    }
                    apConfig = new WifiConfiguration();

                    if (!hasCreateBefore || lastSsid == null || lastPassword == null) {
                        apConfig.SSID = PathCodec.SSID_PREFIX + ssidId;
                    } else {
                        apConfig.SSID = lastSsid;
                    }

                    // WPA_PSK with the OPEN auth algorithm makes the hotspot require the
                    // preSharedKey set below.
                    apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    if (!hasCreateBefore || lastSsid == null || lastPassword == null) {
                        // Twelve random decimal digits, such as 048215937760, become the new
                        // hotspot password.
                        apConfig.preSharedKey = randomDigits(random, 12);
                    } else {
                        apConfig.preSharedKey = lastPassword;
                    }
                    // The result arrives through onApStateChanged; apConfig is kept so it can be
                    // shown if the controller reports a different config.
                    apManager.startHotspot(apConfig);
                }
            }
        });

        wifiLayout = (LinearLayout) netSettingView.findViewById(R.id.enable_wifi);
        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (wifiLayout.isEnabled()) {
                    esNetManager.startJoining();
                }
            }
        });
        // Hotspot creation is hidden below API level 9
        if (Build.VERSION.SDK_INT < 9) {
            apLayout.setVisibility(View.GONE);
        }
        // Divider height is half a dp converted to pixels for this screen's density.
        listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.c_11000000)));
        listView.setDividerHeight(DisplayUtils.dpToPx(this, 0.5f));

        listView.addHeaderView(netSettingView);
        adapter = new BaseAdapter() {
            @Override public int getCount() {
                // The row count comes from PathCodec each time; onNetworkListChanged calls
                // notifyDataSetChanged so the list re-reads it.
                return esNetManager.getNetworkCount();
            }

            @Override public Object getItem(int position) {
                return position;
            }

            @Override public long getItemId(int position) {
                return position;
            }

            @Override public View getView(int position, View contentView, ViewGroup parent) {
                ListItemHolder holder = new ListItemHolder();
                contentView = inflateItemView(contentView, holder);
                // Element 0 is the row title and element 1 an optional status line; a status equal
                // to the connected text selects the blue join icon.
                String[] itemContent = esNetManager.getNetworkText(position);
                holder.message.setText(itemContent[0]);
                if (itemContent[1] != null) {
                    holder.submessage.setText(itemContent[1]);
                    if (getString(R.string.progress_connected).equals(itemContent[1])) {
                        holder.icon.setBackgroundResource(R.drawable.esnet_join_blue);
                    } else {
                        holder.icon.setBackgroundResource(R.drawable.esnet_join);
                    }
                }
                PathCodec.SsidEncoder info = esNetManager.getNetwork(position);
                // Signal levels 1, 2 and 3 map to esnet_02, esnet_03 and esnet_04; any other level
                // uses esnet_01.
                if (info.getSignalLevel() == 1) {
                    holder.icon.setBackgroundResource(R.drawable.esnet_02);
                } else if (info.getSignalLevel() == 2) {
                    holder.icon.setBackgroundResource(R.drawable.esnet_03);
                } else if (info.getSignalLevel() == 3) {
                    holder.icon.setBackgroundResource(R.drawable.esnet_04);
                } else {
                    holder.icon.setBackgroundResource(R.drawable.esnet_01);
                }
                return contentView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because the header occupies position 0; tapping the first network
                // gives position 1 and network 0.
                PathCodec.SsidEncoder info = esNetManager.getNetwork(position - 1);
                if (info != null) {
                    // The dialog gets the manager and chosen network, so joining proceeds through
                    // PathCodec and is reported back via onModeChanged and onWifiStateChanged.
                    dialog = new WifiConfigDialog(EsNetworkActivity.this, esNetManager, info);
                    dialog.show();
                }
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        ActivityHelper.onStart(this);
    }

    @Override protected void addMenuItems(List<ActionMenuItem> actionItems) {
        // The settings entry is added only from API level 9, matching the level where the hotspot
        // row is shown.
        if (Build.VERSION.SDK_INT >= 9) {
            actionItems.add(new ActionMenuItem(R.drawable.toolbar_setting, R.string.input_setting)
                    .withClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override public boolean onMenuItemClick(MenuItem menuItem) {
                            Intent intent = new Intent(EsNetworkActivity.this, ESNetSettingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Returns false after starting the settings screen, so the click is
                            // not reported as consumed.
                            return false;
                        }
                    }));
        }
    }

    private class ListItemHolder {
        TextView message;
        TextView submessage;
        ImageView image;
        ImageView icon;
    }

    /**
     * Builds length characters, each '0' plus nextInt(10); for example a draw of 7 appends '7'.
     */
    private static String randomDigits(SecureRandom random, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    private View inflateItemView(View contentView, ListItemHolder holder) {
        // Inflates a new row on each call and fills the holder with its views, setting both text
        // lines to the theme's main text color.
        contentView = inflater.inflate(R.layout.wifi_device_list_view_item, null);
        holder.message = (TextView) contentView.findViewById(R.id.message);
        holder.message.setTextColor(ThemeManager.getInstance().getMainTextColor());
        holder.submessage = (TextView) contentView.findViewById(R.id.submessage);
        holder.submessage.setTextColor(ThemeManager.getInstance().getMainTextColor());
        holder.image = (ImageView) contentView.findViewById(R.id.image);
        holder.icon = (ImageView) contentView.findViewById(R.id.icon);
        return contentView;
    }

    /**
     * Called by PathCodec when its network list changes; it only refreshes the adapter, which
     * re-reads the count and rows.
     */
    @Override public void onNetworkListChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * State 12 shows turning-on progress, 13 the running hotspot, 10 turning-off progress and 11
     * the idle create prompt; other values leave the UI unchanged.
     */
    @Override public void onApStateChanged(int wifi_state) {
        if (wifi_state == 12) {
            apLayout.setEnabled(false);
            wifiLayout.setEnabled(false);
            apTitleView.setText(getString(R.string.wifi_establishing_es_network));
            apMessageView.setText(R.string.progress_turning_on);
            disableApButton.setVisibility(View.GONE);
            viewNetSettingButton.setVisibility(View.GONE);
            apIconView.setImageResource(R.drawable.esnet_04);
        } else if (wifi_state == 13) {
            hosting = true;
            apLayout.setEnabled(false);
            wifiLayout.setEnabled(false);
            // The controller's current config is preferred; if its SSID differs from the one built
            // on tap, the tapped config is shown instead, and when no tap happened the
            // controller's config is shown as is.
            WifiConfiguration apGuess = apManager.getHotspotConfig();
            if (apGuess != null && apConfig != null && !apConfig.SSID.equals(apGuess.SSID)) {
                apGuess = apConfig;
            }
            if (apGuess != null) {
                // A name starting with SSID_PREFIX was created by this screen and is shown with
                // its ID and password; any other name is shown as another hotspot.
                if (apGuess.SSID.startsWith(PathCodec.SSID_PREFIX)) {
                    apTitleView.setText(getString(R.string.wifi_es_network_established_withid) + apGuess.SSID);
                    apMessageView.setText(getString(R.string.wifi_es_network_passwd) + apGuess.preSharedKey);
                } else {
                    if (AppPreferences.getInstance().isApConfigSaved()) {
                        apTitleView.setText(getString(R.string.wifi_using_other_ap) + " " + apGuess.SSID);
                        apMessageView.setText(getString(R.string.wifi_other_ap_passwd) + apGuess.preSharedKey);
                    } else {
                        apTitleView.setText(getString(R.string.wifi_using_other_ap) + " " + apGuess.SSID);
                        apMessageView.setText(getString(R.string.wifi_other_ap_passwd) + apGuess.preSharedKey);
                    }
                }
            } else {

                // No readable config: a toast appears only when a config was saved before, and the
                // settings button lets the user check the hotspot themselves.
                if (AppPreferences.getInstance().isApConfigSaved()) {
                    Toaster.showResource(this, R.string.wifi_no_permission_set_ap, Toast.LENGTH_LONG);
                }
                apTitleView.setText(R.string.wifi_no_permission_check_ap);
                apMessageView.setText("");
                viewNetSettingButton.setVisibility(View.VISIBLE);
            }
            disableApButton.setVisibility(View.VISIBLE);
            // When launched to share files, reaching the hotspot-on state ends the screen.
            // finish() then sees hosting set above and starts the share.
            if (selectedFiles != null) {
                finish();
            }
            apIconView.setImageResource(R.drawable.esnet_04);
        } else if (wifi_state == 10) {
            // Clearing apConfig on turning off means a later state 13 is matched only against a
            // config from a new tap.
            apConfig = null;
            apLayout.setEnabled(false);
            wifiLayout.setEnabled(false);
            apMessageView.setText(R.string.progress_turning_off);
            apTitleView.setText(R.string.wifi_canceling_es_network);
            disableApButton.setVisibility(View.GONE);
            viewNetSettingButton.setVisibility(View.GONE);
            apIconView.setImageResource(R.drawable.esnet_04);
        } else if (wifi_state == 11) {
            apConfig = null;
            hosting = false;
            // The rows come back only when no join is running; otherwise the join-ended mode
            // re-enables them later.
            if (!joining) {
                apLayout.setEnabled(true);
                wifiLayout.setEnabled(true);
            }
            disableApButton.setVisibility(View.GONE);
            viewNetSettingButton.setVisibility(View.GONE);
            apTitleView.setText(R.string.es_net_create);
            apMessageView.setText(R.string.es_net_create_message);
            apIconView.setImageResource(R.drawable.esnet_create);
        }
    }

    /**
     * Modes 1 and 2 show join start, 3 an active join with a stop button, 4 an exit in progress
     * and 5 the idle join prompt.
     */
    @Override public void onModeChanged(int mode) {
        if (mode == 1 || mode == 2) {
            wifiLayout.setEnabled(false);
            apLayout.setEnabled(false);
            wifiTitleView.setText(R.string.wifi_start_to_join_es_network);
            wifiMessageView.setText(R.string.wifi_starting_to_join_es_network);
            disableWifiButton.setVisibility(View.GONE);
            wifiIconView.setImageResource(R.drawable.esnet_join_blue);
        } else if (mode == 4) {
            wifiLayout.setEnabled(false);
            apLayout.setEnabled(false);
            wifiTitleView.setText(R.string.wifi_exit_es_network);
            wifiMessageView.setText(R.string.wifi_exiting_es_network);
            disableWifiButton.setVisibility(View.GONE);
            wifiIconView.setImageResource(R.drawable.esnet_join_blue);
        } else if (mode == 3) {
            joining = true;
            wifiLayout.setEnabled(false);
            apLayout.setEnabled(false);
            wifiTitleView.setText(R.string.wifi_join_es_network);
            wifiMessageView.setText(R.string.wifi_select_join_es_network);
            disableWifiButton.setVisibility(View.VISIBLE);
            wifiIconView.setImageResource(R.drawable.esnet_join_blue);
        } else if (mode == 5) {
            joining = false;
            // Mirrors the hotspot-off branch: rows are re-enabled only when no hotspot is running.
            if (!hosting) {
                wifiLayout.setEnabled(true);
                apLayout.setEnabled(true);
            }
            wifiTitleView.setText(R.string.wifi_join_es_network);
            wifiMessageView.setText(R.string.wifi_join_other_es_network);
            disableWifiButton.setVisibility(View.GONE);
            wifiIconView.setImageResource(R.drawable.esnet_join);
        }
    }

    @Override public void onWifiStateChanged(WifiInfo info, NetworkInfo.DetailedState state) {
        // The decoded name is used only in the joined-network title, which finish() later checks
        // for the success prefix plus SSID_PREFIX.
        String ssid = PathCodec.decodeSsid(info.getSSID());
        if (state == NetworkInfo.DetailedState.CONNECTED) {
            if (info != null && info.getSSID() != null) {
                // Strips one pair of surrounding quotes, so "abc" becomes abc, before the prefix
                // test; unquoted names are kept as they are.
                String rawSsid = info.getSSID().replaceAll("^\"(.*)\"$", "$1");
                if (rawSsid.startsWith(PathCodec.SSID_PREFIX)) {
                    wifiTitleView.setText(getString(R.string.es_net_join_success_prefix) + ssid);
                    wifiMessageView.setText(R.string.wifi_interact_in_network);
                } else {
                    wifiTitleView.setText(getString(R.string.wifi_joined_non_es_network) + " " + info.getSSID());
                    wifiMessageView.setText(R.string.wifi_interact_in_network);
                }
            }
            // In share mode any connected state ends the screen, but finish() starts sharing only
            // if the title above shows a joined network with SSID_PREFIX.
            if (selectedFiles != null) {
                finish();
            }
        } else if (state == NetworkInfo.DetailedState.CONNECTING) {
            // Every state other than connected and disconnected changes only the message line;
            // connecting, scanning, idle, failed and disconnecting share one waiting text.
            wifiMessageView.setText(R.string.wifi_waiting_joining_es_network);
        } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
            wifiTitleView.setText(R.string.wifi_join_es_network);
            wifiMessageView.setText(R.string.wifi_waiting_joining_es_network);
        } else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            wifiMessageView.setText(getString(R.string.progress_getting_ip));
        } else if (state == NetworkInfo.DetailedState.SCANNING) {
            wifiMessageView.setText(R.string.wifi_waiting_joining_es_network);
        } else if (state == NetworkInfo.DetailedState.AUTHENTICATING) {
            wifiMessageView.setText(getString(R.string.progress_verifying));
        } else if (state == NetworkInfo.DetailedState.FAILED) {
            wifiMessageView.setText(R.string.wifi_waiting_joining_es_network);
        } else if (state == NetworkInfo.DetailedState.IDLE) {
            wifiMessageView.setText(R.string.wifi_waiting_joining_es_network);
        } else if (state == NetworkInfo.DetailedState.DISCONNECTING) {
            wifiMessageView.setText(R.string.wifi_waiting_joining_es_network);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button acts like Back, so it runs this class's finish() logic the
        // same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
