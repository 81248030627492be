/*
 * Shows a form for adding a new samba server or editing a saved one. The three-argument
 * constructor pre-fills the form from an existing smb URL and switches to edit mode. On confirm,
 * submit validates the input and builds an smb URL with credentials. A background thread then
 * checks the server. On success, the server is stored in AppSettings: in edit mode it replaces the
 * original entry at the same position. The listener is notified and the dialog is dismissed on the
 * UI thread. The context must be an Activity, because results are posted with runOnUiThread.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.file.android.filemanaget.R;

import app.analysis.ProgressHelper;
import app.analysis.SmbClient;
import app.analysis.UsageReporter;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.unlock.UnlockUtils;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmbServerDialog {
    private Context context;
    private EditText domainField = null;
    private EditText locationField = null;
    private EditText usernameField = null;
    private EditText passwordField = null;
    private EditText displayNameField = null;
    private TextView helpText = null;
    private CheckBox anonymousCheckBox = null;
    private View dialogView;
    private boolean editMode = false;
    private BaseDialog dialog;
    private String originalPath;
    OnServerAddedListener originalPathListener;

    /**
     * initViews must run before createDialog, because the dialog takes dialogView as its content.
     */
    public SmbServerDialog(Context context) {
        this.context = context;
        this.initViews();
        this.createDialog();
    }

    public boolean isShowing() {
        if (this.dialog != null && this.dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Inflates the form and caches its fields; every later method relies on these references being
     * set.
     */
    private void initViews() {
        LayoutInflater inflater = WrappedLayoutInflater.wrap(this.context);

        this.dialogView = inflater.inflate(R.layout.new_smb_server, null);
        domainField = (EditText) this.dialogView.findViewById(R.id.network_domain);
        locationField = (EditText) this.dialogView.findViewById(R.id.location);
        usernameField = (EditText) this.dialogView.findViewById(R.id.label_username);
        passwordField = (EditText) this.dialogView.findViewById(R.id.password);
        anonymousCheckBox = (CheckBox) this.dialogView.findViewById(R.id.use_anonymous);
        displayNameField = (EditText) this.dialogView.findViewById(R.id.display);
        helpText = (TextView) this.dialogView.findViewById(R.id.tv_mac_use_setting);
        // The help line becomes a single underlined, clickable link that opens the Mac usage
        // instructions.
        String helpStr = context.getResources().getString(R.string.mac_use_instruction_title);
        helpText.setText(createHelpLinkText(helpStr));
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        anonymousCheckBox.setOnCheckedChangeListener(anonymousToggleListener);
        // The anonymous box starts unchecked, so the credential fields start enabled; fillFields
        // may check it again later.
        anonymousCheckBox.setChecked(false);
        locationField.requestFocus();

        updateHelpVisibility();
    }

    private void updateHelpVisibility() {
        // The help link is visible only while the "lock_SMB2" lock is not unlocked.
        boolean isUnlock = UnlockUtils.getLock("lock_SMB2").isUnlocked();
        if (isUnlock) {
            helpText.setVisibility(View.GONE);
        } else {
            helpText.setVisibility(View.VISIBLE);
        }
    }

    private void createDialog() {
        this.dialog = new BaseDialog.Builder(this.context).setContentView(this.dialogView).setConfirmButton(R.string.confirm_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmbServerDialog.this.submit();
                    }
                })
        .setCancelButton(R.string.confirm_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        ).setTitle(R.string.new_server_ftp_server).create();
    }

    public void show() {
        this.dialog.show();
    }

    /**
     * Fills the fields between inflation and dialog creation. With a null path, the form stays
     * blank and editMode stays false.
     */
    public SmbServerDialog(Context context, String path, String displayName) {
        this.context = context;
        this.initViews();
        this.fillFields(path, displayName);
        this.createDialog();
    }

    private void fillFields(String path, String displayName) {
        // The original path is kept so that submit can find, remove and replace the saved entry in
        // edit mode.
        originalPath = path;
        if (path != null) {

            String location = null;
            if (path != null) {
                editMode = true;
                if (PathUtils.isSmbPath(path)) {
                    String address = PathUtils.getPathWithoutCredentials(path);

                    int length = address.length();
                    if (address.charAt(length - 1) == '/') {
                        location = address.substring(6,
                                length - 1);
                    } else {
                        location = address.substring(6);
                    }
                }
                String domainStr = PathUtils.getSmbDomain(path);
                if (domainStr != null) {
                    domainField.setText(domainStr);
                }
                locationField.setText(location);
                String userStr = PathUtils.getUsername(path);
                String passStr = PathUtils.getPassword(path);
                // An empty or missing username is treated as anonymous access, which disables the
                // credential fields through the checkbox listener.
                if (userStr != null && userStr.length() > 0) {
                    usernameField.setText(userStr);
                    anonymousCheckBox.setChecked(false);
                } else {
                    anonymousCheckBox.setChecked(true);
                }
                if (passStr != null && passStr.length() > 0) {
                    passwordField.setText(passStr);
                }
                if (displayName != null && displayName.length() > 0) {
                    displayNameField.setText(displayName);
                }
                // A server that has a tag keeps its display name and location: both fields are
                // greyed out and disabled, and only the credentials stay editable.
                if (StringUtils.isNotEmpty(AppSettings.getInstance().getServerTag(originalPath))) {
                    Resources resources = context.getResources();
                    int grayColor = resources.getColor(R.color.grey_text_diskusage_item_size);
                    displayNameField.setTextColor(grayColor);
                    displayNameField.setEnabled(false);

                    locationField.setTextColor(grayColor);
                    locationField.setEnabled(false);

                }
            }
        }
    }

    /**
     * The domain, username and password fields are disabled while anonymous is checked and
     * re-enabled when it is unchecked.
     */
    private OnCheckedChangeListener anonymousToggleListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (anonymousCheckBox.isChecked()) {
                usernameField.setEnabled(false);
                passwordField.setEnabled(false);
                domainField.setEnabled(false);
            } else {
                usernameField.setEnabled(true);
                passwordField.setEnabled(true);
                domainField.setEnabled(true);
            }
        }
    };

    private void submit() {
        // The usage counter is recorded before any validation, so it also counts attempts that
        // fail.
        UsageReporter.getInstance().recordCounter("lan", "create", false);
        String username;
        boolean anonymous = anonymousCheckBox.isChecked();
        // The username is required only when anonymous is unchecked; on failure, a toast is shown
        // and nothing is sent to the server.
        if (!anonymous) {
            username = usernameField.getText().toString().trim();

            if (username == null || username.length() == 0) {
                Resources resource = this.context.getResources();
                Toaster.showText(this.context, resource
                        .getString(R.string.username_empty),
                        Toast.LENGTH_LONG);
                return;
            }
        }

        final String url = this.buildSmbUrl();

        // buildSmbUrl returns null for an empty location and for a missing username, and both
        // cases show the network-location toast here.
        if (url == null) {
            Resources resource = this.context.getResources();
            Toaster.showText(this.context, resource
                    .getString(R.string.network_location_null), Toast.LENGTH_LONG);
            return;
        }

        // The progress indicator stays up until one of the three outcomes in the thread dismisses
        // it.
        ProgressHelper.showProgressById(this.context, R.string.add_server_title, R.string.add_server);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1: share not found, -2: authentication failed
                final int ret = SmbClient.checkServer(url);
                if (ret == -1) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.showText(SmbServerDialog.this.context,
                                    SmbServerDialog.this.context.getResources().getString(R.string.smb_file_not_exist),
                                    Toast.LENGTH_LONG);
                        }
                    });

                    ProgressHelper.dismissProgress();
                } else if (ret == -2) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.showText(SmbServerDialog.this.context,
                                    SmbServerDialog.this.context.getResources().getString(R.string.auth_failed),
                                    Toast.LENGTH_LONG);
                        }
                    });

                    ProgressHelper.dismissProgress();
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SmbClient.registerServer(url);
                        }
                    });
                    // An empty display name falls back to one derived from the URL by
                    // PathUtils.getDisplayName.
                    String displayName = displayNameField.getText().toString().trim();
                    if (displayName.length() == 0) {
                        displayName = PathUtils.getDisplayName(url);
                    }

                    if (!editMode) {
                        AppSettings.getInstance().addServer(url, displayName);
                    } else {
                        // The original tag and order are read before removeServer, so they can be
                        // reapplied to the new URL. This keeps an edited server at the same list
                        // position with the same tag.
                        String orgDisplayName = AppSettings.getInstance().getServerTag(originalPath);
                        int orgOrder = AppSettings.getInstance().getServerOrder(originalPath);
                        AppSettings.getInstance().removeServer(originalPath);
                        AppSettings.getInstance().addServerAt(url, displayName, orgOrder);
                        if (StringUtils.isNotEmpty(orgDisplayName)) {
                            AppSettings.getInstance().setServerTag(url, orgDisplayName);
                        }
                    }

                    ProgressHelper.dismissProgress();

                    EventReporter.getInstance().logEventDefault("ensmbli");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is null-checked, so a dialog opened without one still
                            // saves the server and closes.
                            if (originalPathListener != null)
                                originalPathListener.onServerAdded(url);
                            dialog.dismiss();
                            // The LAN place shows the server just saved.
                            if (context instanceof FileExplorerActivity) {
                                ((FileExplorerActivity) context).refreshCurrentView();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Turns the location and credential fields into an smb URL, or returns null when there is no
     * location or a required username is missing. Leading slashes and backslashes are stripped
     * first, so "\\nas\media" becomes "nas\media", and a missing trailing slash is added.
     */
    private String buildSmbUrl() {
        String location = locationField.getText().toString().trim();

        while (location.startsWith("/") || location.startsWith("\\")) {
            location = location.substring(1);
        }

        if (location.length() == 0) {
            return null;
        }
        String domain = domainField.getText().toString().trim();
        if (domain == null || domain.length() == 0) {
            domain = null;
        }
        String url = "smb://" + location;
        // A server root URL is returned as soon as it is built, before the trailing slash and
        // credential steps. No credentials are added to it, even when anonymous is unchecked.
        if (PathUtils.isSmbRootPath(url)) {
            return url;
        }
        if (url.charAt(url.length() - 1) != '/') {
            url += "/";
        }

        StringBuffer buf = new StringBuffer(url);
        boolean anonymous = anonymousCheckBox.isChecked();
        if (!anonymous) {
            String username = usernameField.getText().toString().trim();
            // The password is not trimmed and may be empty, which still produces "user:@host".
            String password = passwordField.getText().toString();

            if (username == null || username.length() == 0) {
                Resources resource = this.context.getResources();
                Toaster.showText(this.context, resource
                        .getString(R.string.username_empty),
                        Toast.LENGTH_LONG);
                return null;
            }

            // credentials go right after "smb://"
            if (domain == null) {
                buf.insert(6, PathUtils.encodeCredential(username) + ":"
                        + PathUtils.encodeCredential(password) + "@");
            } else {
                buf.insert(6, PathUtils.encodeCredential(domain)
                        + ";" + PathUtils.encodeCredential(username)
                        + ":" + PathUtils.encodeCredential(password) + "@");
            }
        }
        return buf.toString();
    }

    /**
     * Both spans cover the whole string, so any tap on the text triggers HelpLinkSpan. This only
     * works because initViews sets LinkMovementMethod on the TextView.
     */
    private SpannableString createHelpLinkText(String str) {
        SpannableString text = new SpannableString(str);
        text.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new HelpLinkSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }


    public interface OnServerAddedListener {
        void onServerAdded(String path);
    }

    /**
     * A tap opens the Mac usage instructions and logs the click with a "from" value of "server".
     */
    private class HelpLinkSpan extends ClickableSpan implements View.OnClickListener {

        @Override
        public void onClick(View widget) {
            new MacUseInstruction(context, "server").show();
            sendHelpStatistics();
        }

        private void sendHelpStatistics() {
            JSONObject values = new JSONObject();
            try {
                values.put("from", "server");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            EventReporter.getInstance().logEventDirect("SMB2_machelp_click", values);
        }
    }
}
