/*
 * Shows the permissions an installed package requests in a list dialog and, in manage mode, lets
 * the user toggle each entry through PermissionClient. show() decides the mode, checking access
 * first when manage mode is asked for, and showList() then builds the dialog and the adapter.
 * loadPermissions() rebuilds the shared permissions array, either from the package manager alone
 * or by merging it with a remote query result. The adapter reads that array directly, so each
 * reload ends by posting notifyDataSetChanged through the handler. Entries that carry a "key"
 * field can be toggled, and entries without one are shown greyed.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.LocaleHelper;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.file.android.filemanaget.R;

import app.analysis.PermissionClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionDialog {
    private Context context;
    private String packageName;
    private BaseDialog dialog;
    private PermissionAdapter adapter;
    private JSONArray permissions;
    private Handler handler;
    /**
     * Controls whether rows show toggles and take clicks. show() replaces it with the access-check
     * result, or clears it if the check throws.
     */
    private boolean manageMode = false;

    /**
     * Set from the forQuery argument. When true, loadPermissions asks PermissionClient for remote
     * data and merges it in the callback.
     */
    private boolean useRemoteConfig = false;
    /**
     * Created only by the delayed runnable in show(), and dismissed by the access-check callback
     * if it exists by then.
     */
    ProgressDialog progressDialog = null;

    public PermissionDialog(Context context, String packageName, boolean manageMode, boolean forQuery) {
        this.context = context;
        this.packageName = packageName;
        // Bound to the looper of the constructing thread, and every adapter refresh is posted
        // here.
        handler = new Handler();
        this.manageMode = manageMode;
        this.useRemoteConfig = forQuery;
    }

    private void showList() {
        // Loads before the adapter is created. The refresh that loadPermissions posts runs later
        // through the handler, not inside this call.
        loadPermissions();
        ListView listView = new ListView(this.context);
        listView.setSelector(R.drawable.popupbox_listview_selector);
        listView.setDivider(this.context.getResources().getDrawable(R.drawable.toolbar_search_sp));
        listView.setFocusable(true);
        listView.setCacheColorHint(0);
        int titleRes = this.manageMode ? R.string.manage_permission : R.string.view_permission;
        dialog = new BaseDialog.Builder(context).setTitle(titleRes).setView(listView).create();
        adapter = new PermissionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only entries carrying "key" react; local-only entries have no key and are shown
            // greyed. A "disable" of 1 means currently disabled, so the click sends grant,
            // otherwise revoke, and then the whole list is reloaded to show the new state.
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                JSONObject obj = adapter.getItemAt(position);
                if (obj.has("key")) {
                    try {
                        String key = obj.getString("key");
                        if (obj.getInt("disable") == 1) {
                            PermissionClient.grant(packageName, key);
                        } else {
                            PermissionClient.revoke(packageName, key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    loadPermissions();
                }
            }
        });
        dialog.show();
    }

    /**
     * Rebuilds permissions as JSON objects holding at least "name" and "disable". With remote
     * config the merge happens in the query callback; otherwise each requested permission becomes
     * a keyless local entry with disable 0. In both paths, a requested permission the package
     * manager cannot resolve is logged and left out of the list.
     */
    private void loadPermissions() {
        if (this.useRemoteConfig) {
            try {
                PermissionClient.queryPermission(packageName, LocaleHelper.languageCode, new PermissionClient.StringCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            // Remote entries are used only in manage mode. Otherwise the merge
                            // starts from an empty array, so every requested permission ends up as
                            // a keyless local entry.
                            if (manageMode) {
                                JSONObject data = new JSONObject(result);
                                permissions = data.getJSONArray("perms");
                            } else {
                                permissions = new JSONArray();
                            }
                            PackageManager pm = context.getPackageManager();
                            // 4096 is PackageManager.GET_PERMISSIONS, which fills
                            // requestedPermissions. That field stays null for a package that
                            // requests nothing, and the list then gets no requested entries.
                            PackageInfo packageInfo = pm.getPackageInfo(packageName, 4096);
                            JSONArray newPermissions = new JSONArray();
                            JSONArray basePermissions = new JSONArray();
                            String[] packagePermissions = packageInfo.requestedPermissions;
                            if (packagePermissions != null) {
                                for (String requestedPermission : packageInfo.requestedPermissions) {
                                    boolean find = false;
                                    // Every remote entry whose "permission" matches is appended,
                                    // so duplicate matches stay in the result. A requested
                                    // permission with no match becomes a local entry in
                                    // basePermissions.
                                    for (int i = 0; i < permissions.length(); i++) {
                                        JSONObject permission = permissions.getJSONObject(i);
                                        if (requestedPermission.equals(permission.getString("permission"))) {
                                            find = true;
                                            newPermissions.put(permission);
                                        }
                                    }
                                    if (!find) {
                                        JSONObject permission = new JSONObject();
                                        try {
                                            PermissionInfo pInfo = pm.getPermissionInfo(requestedPermission, 0);
                                            permission.put("name", pInfo.loadLabel(pm));
                                            permission.put("disable", 0);
                                            basePermissions.put(permission);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Remote entries whose permission is "-" go after the matched ones,
                            // whatever the package requests, and local entries come last. Example:
                            // requested [A, B] with remote [A-entry, "-"-entry] gives [A-entry,
                            // "-"-entry, local B].
                            for (int i = 0; i < permissions.length(); i++) {
                                JSONObject permission = permissions.getJSONObject(i);
                                if (permission.getString("permission").equals("-")) {
                                    newPermissions.put(permission);
                                }
                            }
                            for (int i = 0; i < basePermissions.length(); i++) {
                                newPermissions.put(basePermissions.get(i));
                            }
                            permissions = newPermissions;

                            // Posting runs the refresh on the handler's looper, whichever thread
                            // delivers the query result.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (RemoteException e) {
                // Only a failure to start the query is caught here, and the list then keeps its
                // previous contents.
                e.printStackTrace();
            }
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 4096);
                JSONArray newPermissions = new JSONArray();
                JSONArray basePermissions = new JSONArray();
                String[] packagePermissions = packageInfo.requestedPermissions;
                if (packagePermissions != null) {
                    for (String requestedPermission : packageInfo.requestedPermissions) {
                        // Local entries get only a label and disable 0. Without a key they are
                        // drawn greyed, with the checkbox invisible.
                        JSONObject permission = new JSONObject();
                        try {
                            PermissionInfo pInfo = pm.getPermissionInfo(requestedPermission, 0);
                            permission.put("name", pInfo.loadLabel(pm));
                            permission.put("disable", 0);
                            basePermissions.put(permission);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (int i = 0; i < basePermissions.length(); i++) {
                    newPermissions.put(basePermissions.get(i));
                }
                permissions = newPermissions;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                // Any failure here, including an unknown package, is logged and leaves the list as
                // it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * In manage mode, PermissionClient.checkPermission decides whether toggles are offered: its
     * result replaces manageMode before the list is shown. A progress dialog appears only if the
     * list is still not built 800 ms after the check starts, so a quick answer shows no spinner.
     */
    public void show() {
        if (this.manageMode) {
            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // adapter is assigned in showList, so a non-null value here means the
                        // check already finished.
                        if (adapter == null) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setCancelable(false);
                            progressDialog.setStyle(ProgressDialog.ProgressStyle.roll);
                            progressDialog.setMessage(context.getString(R.string.progress_loading));
                            progressDialog.setTitle(context.getString(R.string.manage_permission));
                            progressDialog.show();
                        }
                    }
                }, 800);
                PermissionClient.checkPermission(new PermissionClient.PermissionCallback() {
                    @Override
                    public void onResult(boolean passed) {
                        // Still null when the answer came within 800 ms. In that case the delayed
                        // runnable later finds adapter set and shows nothing.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        manageMode = passed;
                        showList();
                    }
                });
            } catch (Exception e) {
                // Any exception here downgrades to view-only mode and shows the list at once.
                this.manageMode = false;
                showList();
            }
        } else {
            showList();
        }
    }

    /**
     * Reads the outer permissions array on every call, so replacing the array and notifying is
     * enough to refresh the rows.
     */
    class PermissionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null until the first load assigns it, which gives an empty list.
            if (permissions == null) {
                return 0;
            } else {
                return permissions.length();
            }
        }

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int id) {
            // Rows have no stable ids, and every row reports 0.
            return 0;
        }

        /**
         * Returns null after logging when the index is outside the array or the element is not a
         * JSON object.
         */
        public JSONObject getItemAt(int index) {
            try {
                return permissions.getJSONObject(index);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The icon is hidden only when a row view is first inflated; recycled views keep that
            // state.
            if (view == null) {
                view = WrappedLayoutInflater.wrap(context).inflate(R.layout.item_common_dialog_multi_choice, null);
                View icon = view.findViewById(R.id.icon);
                icon.setVisibility(View.GONE);
            }
            TextView label = (TextView) view.findViewById(R.id.common_dialog_item_text);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.common_dialog_item_checkbox);
            // The key check below overrides this whenever the row's name and disable fields parse.
            if (manageMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            JSONObject permission = getItemAt(position);
            try {
                label.setText(permission.getString("name"));
                // A tick means allowed: disable 0 shows checked and 1 shows unchecked. Clicking a
                // keyed row flips it through grant or revoke and then reloads the list.
                checkBox.setChecked(permission.getInt("disable") == 0);

                // Keyed rows get normal text and a visible checkbox. Keyless rows get the disabled
                // color and an invisible checkbox that still takes its space.
                label.setTextColor(permission.has("key") ? context.getResources().getColor(R.color.popupbox_content_text) : context.getResources().getColor(R.color.popupbox_content_text_disable));
                checkBox.setVisibility(permission.has("key") ? View.VISIBLE : View.INVISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }

}
