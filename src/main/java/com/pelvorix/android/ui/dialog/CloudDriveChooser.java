/*
 * Shows a grid of cloud storage types and starts the matching sign-in or setup flow for the one
 * the user taps. The constructor inflates the grid and builds the dialog. Each tap logs an
 * analytics event for recognised types, dispatches on the adapter's net-type string, and always
 * dismisses the chooser. The "pcs" type branches again on locale and country: it goes either
 * straight to a PcsLoginDialog or through a two-option chooser (showBaiduLoginChoice) that can
 * instead start an OAuth activity for a result. saveCredentials stores a derived credential in the
 * application under a built net-disk path.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldato.DXStatService.stat.TokenManager;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.adapter.CommonDialogChoiceAdapter;
import com.pelvorix.android.ui.adapter.NewNetworkGridAdapter;
import com.pelvorix.android.ui.pcs.PcsLoginDialog;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.ui.view.PcsThirdPartOAuth;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.file.android.filemanaget.R;

import app.analysis.CloudAuth;
import app.analysis.GoogleDriveAuth;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDriveChooser {
    private Context context;
    /**
     * Public and built once in the constructor, so show() and isShowing() work right after
     * construction.
     */
    public BaseDialog dialog;
    private View view;

    public CloudDriveChooser(Context context) {
        this.context = context;
        this.view = (LinearLayout) WrappedLayoutInflater.wrap(this.context).inflate(R.layout.window_new_network_chose, null);
        GridView gridView = (GridView) this.view.findViewById(R.id.gridview_window_newnetwork_chose);
        gridView.setAdapter(new NewNetworkGridAdapter(this.context));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reads the display name, id and type string for the tapped cell from the adapter that
            // fills the grid.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewNetworkGridAdapter adapter = (NewNetworkGridAdapter) parent.getAdapter();
                String netTypeName = adapter.getNetTypeName(position);
                int connectionId = adapter.getNetId(position);
                String netType = adapter.getNetType(position);
                // One JSONObject is shared by the checks below; the type strings differ, so at
                // most one "cloud" label is added and logged, and unrecognised types log nothing.
                JSONObject object = new JSONObject();
                if (netType.equals("onedrive")) {
                    try {
                        object.put("cloud", "one");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("megacloud")) {
                    try {
                        object.put("cloud", "mega");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("gdrive")) {
                    try {
                        object.put("cloud", "G");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("yandex")) {
                    try {
                        object.put("cloud", "Yan");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("dropbox")) {
                    try {
                        object.put("cloud", "Drop");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("s3")) {
                    try {
                        object.put("cloud", "amazon");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("box")) {
                    try {
                        object.put("cloud", "box");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("sugarsync")) {
                    try {
                        object.put("cloud", "sugarsync");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("pcs")) {
                    try {
                        object.put("cloud", "baidunet");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("mediafire")) {
                    try {
                        object.put("cloud", "mediafire");
                        EventReporter.getInstance().logEvent("cloud", object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (netType.equals("pcs")) {
                    // "pcs" goes straight to the login dialog for a Chinese locale or a "TW" or
                    // "HK" country code (case-insensitive); any other locale first gets a choice
                    // of login method.
                    String countryIso = FeatureCheck.getCountryCode();
                    if (FeatureCheck.isChineseLocale() || "TW".equalsIgnoreCase(countryIso) || "HK".equalsIgnoreCase(countryIso)) {
                        CloudDriveChooser.this.showPcsDialog(connectionId, netTypeName);
                    } else {
                        CloudDriveChooser.this.showBaiduLoginChoice(connectionId, netTypeName);
                    }
                } else if (netType.equals("megacloud")) {
                    // Opens an upgrade dialog instead of a setup flow, then logs a separate event
                    // whose failure is only printed.
                    new ProUpgradeDialog(CloudDriveChooser.this.context).show();
                    try {
                        EventReporter.getInstance().logMtj("cloud_mega");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (netType.equals("box") || netType.equals("onedrive") || netType.equals("dropbox") || netType.equals("megacloud") || netType.equals("vdisk")) {
                    // These types are set up in a separate activity, told which type through the
                    // "nettype" extra.
                    Intent in = new Intent(CloudDriveChooser.this.context, CreateOAuthNetDisk.class);
                    in.putExtra("nettype", netType);
                    CloudDriveChooser.this.context.startActivity(in);
                } else if (netType.equals("gdrive") || netType.equals("googledrive")) {
                    // Sign-in is started from the current top activity rather than from this
                    // dialog's context, with request argument 2.
                    GoogleDriveAuth.getInstance().signIn(BaseActivity.getTopActivity(), 2);
                } else if (netType.equals("pcs")) {
                    // Looks up stored auth info for the app token; when it holds a
                    // "force_reg_token", a second forced query replaces the map before the fields
                    // are read.
                    String token = TokenManager.getToken(CloudDriveChooser.this.context);
                    Map map = (Map) CloudAuth.queryAuthInfo(token, "pcs");
                    if (map != null) {
                        if (map.get("force_reg_token") != null) {
                            map = (Map) CloudAuth.queryForcedAuthInfo(token, (String) map.get("force_reg_token"), "pcs");
                        }
                        // Joins four fields with newlines, encodes the result with
                        // StringUtils.encode, and saves it with a "quikreg:" prefix as the share
                        // text.
                        String authInfo = map.get("bduss") + "\n" + map.get("device_token") + "\n" + map.get("uid") + "\n" + map.get("device_token");
                        if (authInfo != null) {
                            CloudDriveChooser.this.saveCredentials("pcs", "quikreg:" + StringUtils.encode(authInfo));
                        }
                    }
                } else {
                    // Every other type, e.g. "s3", "yandex" or "mediafire", falls through to the
                    // generic token dialog set up with its display name and type.
                    new PcsTokenDialog(CloudDriveChooser.this.context).setup(netTypeName, netType).show();
                }
                // Runs after every branch, so the chooser always closes once a type is picked.
                CloudDriveChooser.this.dialog.dismiss();
            }
        });
        this.dialog = new BaseDialog.Builder(this.context).setTitle(R.string.add_my_cloud_drive).setContentView(this.view).create();
    }

    /**
     * Returns false for null share text or when CloudAuth derives no credential; otherwise stores
     * the credential keyed by a net-disk path built from the type, the credential, "fake" and the
     * root "/".
     */
    private boolean saveCredentials(String nettype, String shareText) {
        if (shareText == null) {
            return false;
        }
        String cred = CloudAuth.getCredential(nettype, shareText);
        if (cred == null) {
            return false;
        }
        FexApplication.getInstance().putNetworkCredential(PathUtils.buildNetDiskPath(nettype, cred, "fake", "/"), cred);
        return true;
    }

    /**
     * Shows a second dialog with two login options: position 0 starts the external OAuth flow and
     * any other position opens the login dialog; either way this chooser is then dismissed.
     */
    private void showBaiduLoginChoice(int connectionId, String netType) {
        View view = WrappedLayoutInflater.wrap(this.context).inflate(R.layout.foreign_baidu_netdisk, null);
        BaseDialog.Builder b = new BaseDialog.Builder(this.context);
        b.setTitleText(netType);
        b.setContentView(view);
        // Kept in a final local so the item listener can dismiss this dialog.
        final BaseDialog chooser = b.show();
        ListView listView = (ListView) view.findViewById(R.id.listview);
        String[] choices = new String[]{this.context.getString(R.string.baidu_login_qq), this.context.getString(R.string.baidu_login_baidu)};
        // The adapter receives no icons, the two labels, and 0 as its index argument.
        listView.setAdapter(new CommonDialogChoiceAdapter(this.context, null, choices, 0, false));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    CloudDriveChooser.this.startQqLogin();
                } else {
                    CloudDriveChooser.this.showPcsDialog(connectionId, netType);
                }
                chooser.dismiss();
            }
        });
    }

    /**
     * The callback only reports "suc" or "fail" to statistics and does not change this chooser's
     * state.
     */
    private void showPcsDialog(int connectionId, String netType) {
        PcsLoginDialog.ResultCallback callback = new PcsLoginDialog.ResultCallback() {
            @Override
            public void onResult(boolean result, String netType, String key) {
                EncryptStatistics.report("pcs", result ? "suc" : "fail");
            }
        };
        final PcsLoginDialog mPcsTokenDialog = new PcsLoginDialog(this.context, true, null, true);
        mPcsTokenDialog.setResultCallback(callback);
        // Passes on the id and name from the tapped grid cell.
        mPcsTokenDialog.setNetInfo(connectionId, netType);
        mPcsTokenDialog.show(true);
    }

    /**
     * Starts the OAuth activity with "pcs" as the net type, "qq" as the OS type and server editing
     * on; context must be an Activity or the cast below throws ClassCastException.
     */
    private void startQqLogin() {
        Intent in = new Intent(this.context, PcsThirdPartOAuth.class);
        Bundle data = new Bundle();
        data.putString("nettype", "pcs");
        data.putString("ostype", "qq");
        data.putBoolean("editServer", true);
        in.putExtras(data);
        ((Activity) this.context).startActivityForResult(in, 4125);
    }

    public boolean isShowing() {
        // False when no dialog exists, otherwise the dialog's own state.
        return this.dialog != null ? this.dialog.isShowing() : false;
    }

    public void show() {
        this.dialog.show();
    }
}
