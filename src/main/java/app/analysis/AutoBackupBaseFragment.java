/*
 * Base screen for the auto-backup pages. It inflates the subclass layout, calls bindViews once the
 * view exists, then reads the "from" argument and calls refreshState when the activity is created,
 * and sets the subclass title on every resume. chooseAccount drives account choice. With no cloud
 * accounts it starts a sign-in; with no stored backup account it opens the picker; otherwise it
 * asks for confirmation first. Each choice is stored in AppSettings and then handed to the
 * subclass hooks onAccountSelected and cancelStaleBackups. Analytics events are logged through
 * EventReporter.
 */
package app.analysis;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.List;

import org.json.JSONObject;

public abstract class AutoBackupBaseFragment extends Fragment {
    /**
     * Stays empty until onActivityCreated runs. If arguments exist but lack the "from" key,
     * Bundle.getString leaves it null. It is sent as the "from" field of trackEvent.
     */
    protected String fromPage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutRes(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs before onActivityCreated, so the subclass has its views bound before
        // refreshState uses them.
        bindViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null)
            fromPage = bundle.getString("from");
        // Runs once per activity creation, after fromPage is set, so the subclass can log the page
        // it was opened from.
        refreshState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener that startAccountSignIn registers, so a sign-in finishing after
        // destroy no longer calls onAccountSelectionResult on this fragment.
        GoogleDriveAuth.setStateListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached.
        if (activity != null)
            activity.setTitle(getTitleRes());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void chooseAccount() {
        final List<FileSystemEntry> accounts = CloudAccountLoader.loadAccounts(getActivity());
        // A null or empty account list goes straight to sign-in instead of showing an empty
        // picker.
        if (accounts == null || accounts.size() == 0) {
            startAccountSignIn();
            return;
        }
        // No stored account name opens the picker directly. An existing one is confirmed in a
        // dialog first, whose buttons call the two handlers below.
        if (TextUtils.isEmpty(AppSettings.getInstance().getBackupAccountName())) {
            showAccountPicker(accounts);
        } else {
            new BaseDialog.Builder(getActivity())
                    .setMessage(R.string.auto_back_change_account_message)
                    .setPositiveButton(R.string.confirm_ok, (dialogInterface, which) -> onAccountChangeConfirmed(accounts, dialogInterface, which))
                    .setNegativeButton(R.string.confirm_cancel, (dialogInterface, which) -> onAccountChangeCancelled(dialogInterface, which)).show();
            trackAction("show");
        }
    }

    /**
     * OK on the change-account dialog closes it, opens the picker with the list loaded in
     * chooseAccount, and logs "okBclk".
     */
    private void onAccountChangeConfirmed(List<FileSystemEntry> accounts, DialogInterface dialog, int which) {
        dialog.dismiss();
        showAccountPicker(accounts);
        trackAction("okBclk");
    }

    private void onAccountChangeCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
        trackAction("caclBclk");
    }

    /**
     * The selected name is stored before onAccountSelected runs, so the subclass reads the new
     * account. The position argument is unused. "Add" starts a new sign-in.
     */
    private void showAccountPicker(final List<FileSystemEntry> accounts) {
        final NetdiskSelectDialog chooser = new NetdiskSelectDialog(getActivity(), accounts);
        chooser.setListener(new NetdiskSelectDialog.SelectListener() {
            @Override
            public void onItemSelected(int position, String name) {
                AppSettings.getInstance().setBackupAccount(name);
                onAccountSelected(name);
                cancelStaleBackups();
            }

            @Override
            public void onAddClick() {
                startAccountSignIn();
            }
        });
        chooser.show();
    }

    private void startAccountSignIn() {
        GoogleDriveAuth.getInstance().signIn(getActivity(), 3);
        GoogleDriveAuth.setStateListener((signedIn, accountName) -> onAccountSelectionResult(signedIn, accountName));
    }

    /**
     * Runs only after a successful sign-in. It reloads the accounts and stores every one whose
     * parent path matches accountName, ignoring case, so with several matches the last one stays
     * stored. cancelStaleBackups and the toast still run when nothing matches.
     */
    private void onAccountSelectionResult(boolean signedIn, String accountName) {
        if (signedIn) {
            final List<FileSystemEntry> accounts = CloudAccountLoader.loadAccounts(getActivity());
            for (int i = 0; i < accounts.size(); ++i) {
                FileSystemEntry account = accounts.get(i);
                if (account.getParentPath().equalsIgnoreCase(accountName)) {
                    AppSettings.getInstance().setBackupAccount(account.getName());
                    onAccountSelected(account.getName());
                }
            }
            cancelStaleBackups();
            Toaster.showResource(R.string.toast_set_ringtone_s);
        }
    }

    /**
     * Logs an "abakMkey" event carrying page, from and action. Any exception from building or
     * sending it is swallowed, so analytics cannot break the screen.
     */
    protected void trackEvent(String page, String from, String action) {
        final JSONObject extra = new JSONObject();
        try {
            extra.put("from", from);
            extra.put("action", action);
            extra.put("page", page);
            EventReporter.getInstance().logEventDirect("abakMkey", extra);
        } catch (final Exception ex) {

        }
    }

    /**
     * Logs the change-account dialog actions as "abakAD" events with only an action field, such as
     * "show", "okBclk" or "caclBclk".
     */
    private void trackAction(String action) {
        final JSONObject extra = new JSONObject();
        try {
            extra.put("action", action);
            EventReporter.getInstance().logEventDirect("abakAD", extra);
        } catch (final Exception ex) {

        }
    }

    /**
     * Read in onResume to set the activity title.
     */
    protected abstract int getTitleRes();
    protected abstract void bindViews(View view);

    /**
     * Called after the chosen name has been stored in AppSettings.
     */
    protected abstract void onAccountSelected(String name);

    protected abstract int getLayoutRes();

    /**
     * Called from onActivityCreated, after fromPage has been read.
     */
    protected abstract void refreshState();

    /**
     * Called after every account change, from the picker and from a successful sign-in.
     */
    protected abstract void cancelStaleBackups();

}
