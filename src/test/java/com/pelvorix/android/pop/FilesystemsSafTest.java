package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.local.SdCardAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;

/** The SD card through the Storage Access Framework: the grant is asked before a write there. */
@RunWith(RobolectricTestRunner.class)
public class FilesystemsSafTest {

    @Before
    @After
    public void reset() {
        FsPages.reset();
        SdCardAccess.volumes.clear();
    }

    /** Taps the bottom toolbar's Paste, shown after a copy. */
    private static void paste(FileExplorerActivity main) {
        View label = find(main.findViewById(android.R.id.content), main.getString(R.string.action_paste));
        ((View) label.getParent()).performClick();
    }

    /** The grant dialog, once the paste's task asks for it. */
    private static BaseDialog awaitGrantDialog(FileExplorerActivity main) throws InterruptedException {
        FsPages.await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing()
                && main.getString(R.string.permissions_title).contentEquals(((BaseDialog) ShadowDialog.getLatestDialog()).getTitle()));
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPasteOnTheSdCardAsksForTheGrantOnceAndARefusalPastesNothing() throws Exception {
        FileExplorerActivity main = StartPath.startToMain();
        // The SD card as the system reports it: a removable volume with its own id.
        String sd = PathUtils.getStoragePaths().get(1);
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", new File(sd), "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setFsUuid("1234-ABCD").build());
        File root = new File(Environment.getExternalStorageDirectory(), "work");
        root.mkdirs();
        TasksFileOpsTest.write(new File(root, "a.txt"), "alpha");
        TasksFileOpsTest.write(new File(root, "b.txt"), "beta");
        TasksFileOpsTest.goTo(main, root);
        TasksFileOpsTest.select(main, "a.txt");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        TasksFileOpsTest.goTo(main, new File(sd));

        // Refused: the code's failure toast, and nothing is pasted.
        paste(main);
        TasksFileOpsTest.click(awaitGrantDialog(main), main.getString(R.string.confirm_cancel));
        FsPages.await(() -> main.getString(R.string.netdisk_auth_failed).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(new File(sd, "a.txt").exists());

        // Allowed: the system's folder picker is started, the tree chosen there is kept, and the
        // paste runs.
        paste(main);
        TasksFileOpsTest.click(awaitGrantDialog(main), main.getString(R.string.allow_grant));
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-ABCD:");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        TasksFileOpsTest.confirmPaste(main);
        FsPages.await(() -> new File(sd, "a.txt").isFile());
        assertEquals("alpha", TasksFileOpsTest.read(new File(sd, "a.txt")));
        List<UriPermission> grants = main.getContentResolver().getPersistedUriPermissions();
        assertEquals(1, grants.size());
        assertEquals(tree, grants.get(0).getUri());

        // With the grant kept, the next paste there asks nothing.
        TasksFileOpsTest.goTo(main, root);
        TasksFileOpsTest.select(main, "b.txt");
        TasksFileOpsTest.menu(main, R.id.menu_copy);
        TasksFileOpsTest.goTo(main, new File(sd));
        paste(main);
        TasksFileOpsTest.confirmPaste(main);
        FsPages.await(() -> new File(sd, "b.txt").isFile());
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
