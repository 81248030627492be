/*
 * Robolectric test that adds an SMB place through the address bar's New and checks that a server
 * which does not answer is not saved. newServer opens a place and taps New, retrying until the
 * list of connection kinds is shown. It then picks one kind and returns the dialog that the pick
 * opens, for the test to fill in and confirm.
 */
package com.pelvorix.android.pop;

import static com.pelvorix.android.pop.TasksFileOpsTest.click;
import static com.pelvorix.android.pop.TasksFileOpsTest.find;
import static com.pelvorix.android.pop.TasksFileOpsTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New network places from the address bar's New. */
@RunWith(RobolectricTestRunner.class)
public class UiNetworkTest {

    @Before
    public void start() {
        PermissionState.getInstance().setState(-1);
    }

    /** Taps New on the shown page's address bar (other windows' pages have their own). */
    private static void tapNew(FileExplorerActivity main) {
        main.getCurrentPage().getAddressBarView().findViewById(R.id.addressbar_analyse).performClick();
    }

    /** On place, taps New and picks the kind of connection (0 ftp, 1 sftp, 2 ftps, 3 webdav, 4 LAN); its dialog. */
    static Dialog newServer(FileExplorerActivity main, String place, int kind) {
        main.openPath(place);
        // The bar's button is the place's "New" once that page has set up its bar; until then a tap
        // may reach the previous page's New, whose dialog is closed before the next try.
        ListView[] kinds = new ListView[1];
        waitFor(() -> {
            tapNew(main);
            StartPath.idle();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                // The kinds list is told apart by having at least five rows, one per kind. A
                // dialog that is not showing yields null here too.
                ListView list = shown.isShowing() ? find(shown.getWindow().getDecorView(), ListView.class, l -> l.getCount() >= 5) : null;
                kinds[0] = list != null ? list : kinds[0];
                if (list == null) {
                    shown.dismiss();
                }
            }
            return kinds[0] != null;
        });
        // kind is used both as the row index and as the clicked position, so it must be 0 to 4 and
        // that row must already be a child view.
        kinds[0].performItemClick(kinds[0].getChildAt(kind), kind, kind);
        StartPath.idle();
        // The dialog opened by the pick is the most recently shown one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void smbServerThatDoesNotAnswerIsNotSaved() {
        FileExplorerActivity main = StartPath.startToMain();
        Dialog dialog = newServer(main, "smb://", 4);
        // Nothing serves SMB on this loopback address.
        ((EditText) dialog.findViewById(R.id.location)).setText("127.0.0.2/share");
        ((CheckBox) dialog.findViewById(R.id.use_anonymous)).setChecked(true);
        click(dialog, main.getString(R.string.confirm_ok));
        String error = main.getString(R.string.smb_file_not_exist);
        // The failure shows as a toast, so the test polls until the latest toast reads the
        // not-exist message.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // A result of -1 for the address, written with a trailing slash, is what the test takes as
        // no saved server.
        assertEquals(-1, AppSettings.getInstance().getServerOrder("smb://127.0.0.2/share/"));
    }
}
