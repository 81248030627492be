/*
 * Asks for a username and password before connecting to a remote location and hands the encoded
 * credentials to an OnCredentialsListener. The constructor inflates the form, titles the dialog
 * with the server part of the address, and decides whether to show a help link; the confirm
 * listener then checks input, builds a credentialed path and, for saved or certain protocol paths,
 * moves the stored path mapping to the new key before calling the listener and dismissing. Callers
 * set the listener, and optionally a description, before the user presses confirm.
 */
package app.analysis;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.unlock.UnlockUtils;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.MacUseInstruction;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.impl.adb.AdbInstallHelper;
import com.file.android.filemanaget.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsDialog extends BaseDialog {
    private String lastValue = null;
    public static final Map<Long, CredentialsDialog> instancesById = new HashMap<Long, CredentialsDialog>();

    /**
     * Called once per successful confirm with the encoded username and password, plus the dialog's
     * filePath as data.
     */
    public interface OnCredentialsListener {
        void onCredentialsEntered(String username, String password, Object data);
    }

    Context context;
    String filePath;
    String serverAddress;
    private TextView descriptionView = null;
    private TextView macUseHint = null;

    private EditText usernameField = null;
    private EditText passwordField = null;
    private CheckBox anonymousBox = null;
    private CheckBox saveBox = null;

    protected OnCredentialsListener listener;

    /**
     * Disables both text fields while "anonymous" is checked and enables them otherwise; it reads
     * the box itself, which always equals isChecked here.
     */
    private CompoundButton.OnCheckedChangeListener anonymousToggleListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (anonymousBox.isChecked()) {
                usernameField.setEnabled(false);
                passwordField.setEnabled(false);
            } else {
                usernameField.setEnabled(true);
                passwordField.setEnabled(true);
            }
        }
    };


    /**
     * Uses the single address both as the path passed back to the listener and as the server shown
     * in the title.
     */
    public CredentialsDialog(Context ctx, String address) {
        this(ctx, address, address);

    }

    public CredentialsDialog(Context ctx, String address, String server) {
        super(ctx);
        context = ctx;

        filePath = address;
        serverAddress = server;
        // The title joins the connecting text and the server part of serverAddress with one space.
        setTitle(ctx.getText(R.string.progress_connecting_to) + " "
                + com.pelvorix.android.util.PathUtils.getServerPath(serverAddress));

        View creds = WrappedLayoutInflater.wrap(context)
                .inflate(R.layout.new_username_pasword, null);

        setContentView(creds);

        usernameField = (EditText) creds.findViewById(R.id.username);
        passwordField = (EditText) creds.findViewById(R.id.password);
        anonymousBox = (CheckBox) creds.findViewById(R.id.use_anonymous);
        saveBox = (CheckBox) creds.findViewById(R.id.save_changed);
        descriptionView = (TextView) creds.findViewById(R.id.description);

        usernameField.setSingleLine();
        anonymousBox.setOnCheckedChangeListener(anonymousToggleListener);

        macUseHint = (TextView) creds.findViewById(R.id.tv_mac_use_setting);
        // The help text is underlined and made clickable across its full length; see HelpLinkSpan
        // for what a tap does.
        CharSequence macHint = makeLinkSpan(mContext.getResources().getString(R.string.mac_use_instruction_title));
        macUseHint.setText(macHint);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        macUseHint.setMovementMethod(LinkMovementMethod.getInstance());

        setConfirmButton(context.getString(R.string.confirm_ok), confirmListener);
        setCancelButton(context.getString(R.string.confirm_cancel), null);

        // Runs last because it needs macUseHint, which is assigned just above.
        updateMacHintVisibility();
    }

    /**
     * Shows the help hint only while the "lock_SMB2" lock reports itself locked, and hides it with
     * GONE otherwise so it takes no space.
     */
    private void updateMacHintVisibility() {
        if(!UnlockUtils.getLock("lock_SMB2").isLocked()){
            macUseHint.setVisibility(View.GONE);
        }else{
            macUseHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one visibility value to the two option views, skipping either one that findViewById
     * does not find.
     */
    public void setOptionsVisibility(int vis) {
        View o1 = findViewById(R.id.opt_1);
        View o2 = findViewById(R.id.opt_2);
        if (o1 != null)
            o1.setVisibility(vis);
        if (o2 != null)
            o2.setVisibility(vis);
    }

    /**
     * Validates the form, builds the path that carries the credentials, may rewrite the stored
     * path mapping, then notifies the listener and closes.
     */
    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String userName;
            String dev;

            // An empty username is rejected only when anonymous is off; the toast is shown and the
            // method returns without calling the listener or dismissing.
            if (StringUtils.isEmpty(usernameField.getText().toString()) && !anonymousBox.isChecked()) {
                Toaster.showText(context, context.getText(R.string.username_empty), Toast.LENGTH_LONG);
                return;
            }

            // With anonymous checked both values start as "" and still pass through
            // encodeCredential; otherwise the username is trimmed but the password is kept as
            // typed.
            userName = anonymousBox.isChecked() ? "" : usernameField.getText().toString().trim();
            if (userName != null) {
                userName = PathUtils.encodeCredential(userName);
            }
            String password = anonymousBox.isChecked() ? "" : passwordField.getText().toString();
            if (password != null) {
                password = PathUtils.encodeCredential(password);
            }

            dev = filePath;
            String serverPath = PathUtils.getServerPath(dev);
            String path;
            // If the encoded username is non-empty the credentials are built into the server path;
            // otherwise the bare server path is used.
            if (userName != null && userName.length() != 0) {
                path = PathUtils.buildPathWithCredentials(serverPath, userName, password);
            } else {
                path = serverPath;
            }

            // The mapping is rewritten when "save" is checked, or always for FTP, FTPS, SFTP,
            // WebDAV, WebDAVS and ADB paths.
            if (saveBox.isChecked() || PathUtils.isFtpPath(path)
                    || PathUtils.isFtpsPath(path) || PathUtils.isSftpPath(path)
                    || PathUtils.isWebdavPath(path) || PathUtils.isWebdavsPath(path) || PathUtils.isAdbPath(path)) {
                String tmpDev;
                String tmpPath;
                // For ADB paths dev, path and serverPath are all normalized so the lookup, removal
                // and new key use the same form.
                if (PathUtils.isAdbPath(path)) {
                    tmpDev = AdbInstallHelper.normalizePath(dev);
                    tmpPath = AdbInstallHelper.normalizePath(path);
                    serverPath = AdbInstallHelper.normalizePath(serverPath);
                } else {
                    tmpDev = dev;
                    tmpPath = path;
                }

                AppSettings settings = AppSettings.getInstance();
                // Carries over any value stored under the original address, falling back to the
                // root path of the new path when none exists.
                String savedData = settings.getPathMapping(tmpDev);
                if (savedData == null)
                    savedData = PathUtils.getRootPath(tmpPath);
                // The old key is removed first, so after this step only the new key holds the
                // value.
                settings.removePathMapping(tmpDev);

                // ADB and saved entries are keyed by the path that includes credentials; unsaved
                // protocol entries are keyed by the bare server path, so no credentials are stored
                // in the key.
                if (PathUtils.isAdbPath(path))
                    settings.putPathMapping(tmpPath, savedData);
                else if (saveBox.isChecked()) {
                    settings.putPathMapping(tmpPath, savedData);
                } else {
                    settings.putPathMapping(serverPath, savedData);
                }
            }

            if (listener != null) {
                // The listener receives the encoded values and the original filePath, not the
                // built path.
                listener.onCredentialsEntered(userName, password, dev);
            }

            dismiss();
        }

    };

    public void setListener(OnCredentialsListener liv) {
        listener = liv;
    }

    /**
     * A null description leaves the view as it was; a non-null one makes it visible and sets its
     * text.
     */
    public void setDescription(String desc) {
        if (desc != null) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(desc);
        }
    }

    private SpannableString makeLinkSpan(String string) {
        SpannableString ss = new SpannableString(string);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ss.setSpan(underlineSpan, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new HelpLinkSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Opens the Mac usage instructions in "device" mode and then logs the click.
     */
    private class HelpLinkSpan extends ClickableSpan implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            MacUseInstruction dialog = new MacUseInstruction(mContext, "device");
            dialog.showInstruction();

            trackHelpClick();
        }

        /**
         * Logs "SMB2_machelp_click" with from="device"; if the put fails the stack trace is
         * printed and the event is still sent with the object as it stands.
         */
        private void trackHelpClick() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("from", "device");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.getInstance().logEventDirect("SMB2_machelp_click", jo);
        }


    }



}
