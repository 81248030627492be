/*
 * Builds a confirm/cancel dialog in which the user types an address and picks its kind from a
 * TypeSelector: 1 is http, 2 a local file, 3 https and 4 samba. On confirm, the text is normalised
 * and checked according to that kind. An accepted address goes to the listener together with the
 * type before the dialog is dismissed. A rejected one shows a toast and returns before the
 * dismiss. setListener must be called before the user confirms, because the confirm handler calls
 * the listener without a null check.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.file.android.filemanaget.R;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.InflatedView;
import com.pelvorix.fs.FileSystemEntry;

import java.io.File;
import java.util.ArrayList;

public class AddressDialog {
    private Context context;
    private BaseDialog dialog;
    OnAddressSelectedListener listener;

    public AddressDialog(Context context) {
        this.context = context;
        // The constructor casts the context to Activity, so it needs an Activity context or it
        // throws ClassCastException.
        this.createDialog(new AddressView((Activity) context));
    }

    private void createDialog(final AddressView view) {
        this.dialog = new BaseDialog.Builder(this.context).setContentView(view.getRootView()).setConfirmButton(R.string.confirm_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String path = view.getPath();
                        if (path == null || "".equals(path)) {
                            Toaster.showText(AddressDialog.this.context, AddressDialog.this.context.getText(
                                    R.string.message_invalid_path),
                                    Toast.LENGTH_LONG);
                            return;
                        }
                        // Backslashes become slashes, so a Windows-style "\\nas\share" turns into
                        // "//nas/share", which the samba branch then strips to "nas/share".
                        path = path.replace("\\", "/");
                        if (1 == view.getType() || 3 == view.getType()) {
                            if (!PathUtils.isWebPath(path)) {
                                int index = path.indexOf(".");
                                if (index > 0 && index < path.length() - 1) {
                                    if (1 == view.getType())
                                        path = "http://" + path;
                                    else
                                        path = "https://" + path;
                                } else {
                                    Toaster.showText(AddressDialog.this.context, AddressDialog.this.context.getText(
                                            R.string.message_invalid_path),
                                            Toast.LENGTH_LONG);
                                    return;
                                }
                            }
                        } else if (2 == view.getType()) {
                            // A local path must pass two checks, the local-path test and then the
                            // restricted-path test, and failing either one gives the same
                            // invalid-path toast.
                            if (!PathUtils.isLocalPath(path)) {
                                Toaster.showText(AddressDialog.this.context, AddressDialog.this.context.getText(
                                        R.string.message_invalid_path),
                                        Toast.LENGTH_LONG);
                                return;
                            }
                            File file = new File(path);
                            if (PathUtils.isRestrictedPath(AddressDialog.this.context, file)) {
                                Toaster.showText(AddressDialog.this.context, AddressDialog.this.context.getText(
                                        R.string.message_invalid_path),
                                        Toast.LENGTH_LONG);
                                return;
                            }
                        } else if (4 == view.getType()) {
                            if(path.startsWith("//")) {
                                path = path.substring(2);
                            }

                            if (!PathUtils.isSmbPath(path)) {
                                path = "smb://" + path;
                            }
                            if(!path.endsWith("/")) {
                                path = path + "/";
                            }
                            path = resolveSmbPath(path);
                        }
                        // The listener receives the type and the normalised path; the dismiss runs
                        // only after this call returns.
                        AddressDialog.this.listener.onAddressSelected(view.getType(), path);

                        dialog.dismiss();
                    }
                })
        .setCancelButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        }).create();
        this.dialog.setTitle(R.string.action_new);
    }

    /**
     * Fills in credentials for a samba URL by looking up a saved password for the same user and
     * host. Failing that, it takes the credentials of the first saved server whose host matches.
     * If nothing matches, or any lookup throws, the input path is returned unchanged.
     */
    private String resolveSmbPath(String path) {
        String result = path;
        try {
            String password = PathUtils.getPassword(path);
            String hostAddress = PathUtils.getHost(path);
            String username = PathUtils.getUsername(path);

            if (password == null || path.length() <= 0
                    || username == null || username.length() <= 0) {
                // try to resolve username and password
                String leftPath = PathUtils.getRemainingPath(path, 1);
                if (username != null && username.length() > 0) {
                    // The saved password is looked up by username and host, so it is used only
                    // when the user typed a username.
                    String pwd = AppSettings.getInstance().getSavedPassword(username, hostAddress, 1, null);
                    if (pwd != null && pwd.length() > 0) {
                        return "smb://" + username + ":" + pwd + "@" + hostAddress + leftPath;
                    }
                }

                // fall back to a saved server on the same host
                ArrayList<FileSystemEntry> smbList = new ArrayList();
                AppSettings.getInstance().loadSmbServers(smbList);
                if (smbList.size() > 0) {
                    for (FileSystemEntry entry : smbList) {
                        String smbPath = entry.getFullPath();
                        String smbPwd = PathUtils.getPassword(smbPath);
                        String smbHost = PathUtils.getHost(smbPath);
                        String smbUser = PathUtils.getUsername(smbPath);
                        // Hosts are compared case-insensitively. The first matching saved server
                        // wins, and its username and password replace whatever was typed.
                        if (smbHost.equalsIgnoreCase(hostAddress)) {
                            return "smb://" + smbUser + ":" + smbPwd + "@" + hostAddress + leftPath;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public void show() {
        this.dialog.show();
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public AddressDialog setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnAddressSelectedListener {
        public void onAddressSelected(int type, String address);
    }

    /**
     * Holds the address input and a button that opens the TypeSelector. The type chosen there is
     * kept in the type field, which the confirm handler reads.
     */
    class AddressView extends InflatedView {
        /**
         * Starts at 1 (http), which matches the first entry of TypeSelector, so the initial button
         * label is "http(...)".
         */
        private int type = 1;
        TypeSelector typeSelector;
        Button settypeButton;

        public AddressView(Activity activity) {
            super(activity);
            this.initViews(activity);
        }

        public void initViews(final Activity activity) {
            this.typeSelector = new TypeSelector(activity, this.type,
                    new TypeSelector.OnTypeSelectedListener() {
                        @Override
                        public void onTypeSelected(int type, String name) {
                            // Updates the type and the button label together, so the kind shown on
                            // the button always matches the kind the confirm handler validates
                            // against.
                            AddressView.this.type = type;
                            AddressView.this.settypeButton.setText(name);
                        }
                    }
            );
            this.settypeButton = (Button) this.findView(R.id.settype);
            this.settypeButton.setText(this.typeSelector.getLabel(this.type));
            this.settypeButton.setOnClickListener(this.typeClickListener);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.new_window;
        }

        /**
         * Reads the field's current text each time it is called; the confirm handler calls it once
         * per click.
         */
        protected String getPath() {
            EditText editText = (EditText) this.findView(R.id.edit_path);
            return editText.getText().toString();
        }

        protected int getType() {
            return this.type;
        }

        private View.OnClickListener typeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressView.this.typeSelector.show();
            }
        };
    }
}
