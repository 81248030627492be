/*
 * Builds a dialog for one server scheme from the new_ftp_server layout, and OK runs submit. submit
 * turns the typed fields into a URL through buildUrl, saves it in AppSettings with a display name,
 * dismisses the dialog and refreshes the file explorer if one exists. The anonymous box disables
 * the credential fields, and while it is checked buildUrl leaves credentials out. An empty address
 * makes submit save nothing.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

import java.util.Locale;

/**
 * Adds a server of one kind ("ftp", "sftp", "ftps", "webdav", or "adb" for AdbServerDialog):
 * its address, port, user and password, saved in AppSettings as
 * scheme://[user:password@]host[:port]/ under the name given (else its address). The main window
 * shows the saved servers on its network page.
 */
public class FtpServerDialog {
    /**
     * Protected, so subclasses can reach it.
     */
    protected final Context context;
    /**
     * Used as the URL's scheme and, upper-cased, in the title.
     */
    private final String scheme;
    private final BaseDialog dialog;
    private final View rootView;
    private final EditText hostField;
    private final EditText portField;
    private final EditText userField;
    private final EditText passwordField;
    private final EditText displayField;
    private final CheckBox anonymousBox;

    /**
     * Inflates the form and builds the dialog once; nothing is shown until show() is called.
     */
    public FtpServerDialog(Context context, String scheme, boolean isNew) {
        this.context = context;
        this.scheme = scheme;
        rootView = WrappedLayoutInflater.wrap(context).inflate(R.layout.new_ftp_server, null);
        hostField = (EditText) rootView.findViewById(R.id.server_host);
        portField = (EditText) rootView.findViewById(R.id.server_port);
        userField = (EditText) rootView.findViewById(R.id.label_username);
        passwordField = (EditText) rootView.findViewById(R.id.password);
        displayField = (EditText) rootView.findViewById(R.id.display);
        anonymousBox = (CheckBox) rootView.findViewById(R.id.use_anonymous);
        anonymousBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box only disables the fields and keeps their text; buildUrl then
                // ignores that text because the box is checked.
                userField.setEnabled(!isChecked);
                passwordField.setEnabled(!isChecked);
            }
        });
        // Title upper-cases the scheme with Locale.US, so "sftp" reads "SFTP" whatever the
        // device's locale casing rules are.
        dialog = new BaseDialog.Builder(context)
                .setTitle(context.getString(R.string.new_server_title, scheme.toUpperCase(Locale.US)))
                .setContentView(rootView)
                .setConfirmButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        submit();
                    }
                })
                .setCancelButton(R.string.confirm_cancel, null)
                .create();
    }

    /**
     * Hides the user and password fields (for servers that take none).
     */
    protected void hideCredentials() {
        rootView.findViewById(R.id.server_credentials).setVisibility(View.GONE);
        // Checking the box fires the listener, which disables the hidden fields, and makes
        // buildUrl omit credentials.
        anonymousBox.setChecked(true);
    }

    /**
     * The address typed, or null (with a message) when it is empty.
     */
    String buildUrl() {
        String host = hostField.getText().toString().trim();
        int start = host.indexOf("://");
        host = start >= 0 ? host.substring(start + 3) : host;
        // Trailing slashes are stripped so the '/' appended at the end is the only one:
        // "host/dir//" becomes "host/dir".
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        if (host.length() == 0) {
            Toaster.showText(context, context.getString(R.string.network_location_null), Toast.LENGTH_LONG);
            return null;
        }
        StringBuilder url = new StringBuilder(scheme).append("://");
        // Credentials go in only when the box is unchecked and the trimmed user name is non-empty;
        // the password is not trimmed and may be empty, which gives "user:@".
        if (!anonymousBox.isChecked() && userField.getText().toString().trim().length() > 0) {
            url.append(PathUtils.encodeCredential(userField.getText().toString().trim())).append(':')
                    .append(PathUtils.encodeCredential(passwordField.getText().toString())).append('@');
        }
        url.append(host);
        String port = portField.getText().toString().trim();
        if (port.length() > 0) {
            url.append(':').append(port);
        }
        return url.append('/').toString();
    }

    private void submit() {
        String url = buildUrl();
        if (url == null) {
            return;
        }
        String name = displayField.getText().toString().trim();
        // A blank display name falls back to PathUtils.getDisplayName of the built URL.
        AppSettings.getInstance().addServer(url, name.length() > 0 ? name : PathUtils.getDisplayName(url));
        dialog.dismiss();
        // There may be no explorer instance, so the refresh is skipped when getInstance returns
        // null.
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (activity != null) {
            activity.refreshCurrentView();
        }
    }

    public void show() {
        dialog.show();
    }
}
