/*
 * Builds the three explorer toolbar actions, keyed "paste", "new" and "cancel" in itemMap, with
 * itemIds naming those same keys. Paste and New each first call SdCardAccess.requestAccessThen for
 * the current path and act only in its runnable. Paste also checks canPaste beforehand and then
 * goes through the activity's paste confirmation. Cancel simply closes the toolbar. Every listener
 * returns true, so the click always counts as handled.
 */
package app.analysis;

import android.view.MenuItem;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.pelvorix.fs.impl.local.SdCardAccess;
import com.file.android.filemanaget.R;

import java.util.Hashtable;

public class ExplorerToolbarMenu extends MenuSet {

    private FileExplorerActivity activity = null;

    public ExplorerToolbarMenu(FileExplorerActivity activity) {
        this.activity = activity;
        // These ids must match the keys put into itemMap by buildActions.
        super.itemIds = new String[]{"paste", "new", "cancel"};
        buildActions();
    }

    public void buildActions() {

        // Each call replaces the whole map with freshly built items.
        itemMap = new Hashtable<>();

        itemMap.put("paste",
                new ActionMenuItem(R.drawable.toolbar_paste,
                        activity.getString(R.string.action_paste)).withClickListener(
                        new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // When pasting is not allowed, only a toast is shown and no access
                                // request is made.
                                if (activity.canPaste()) {

                                    // The tag string and the current path are passed through
                                    // exactly as given.
                                    SdCardAccess.requestAccessThen("s2", activity,
                                            activity.getCurrentPath(), new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The clipboard is cleared only after pasteFiles
                                                    // returns, so the same files are never pasted twice
                                                    // from one click; both follow the user's OK.
                                                    activity.confirmPaste(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // After the paste, the grid leaves selection mode,
                                                            // if a grid is present, and then the toolbar is
                                                            // closed.
                                                            BaseFileGridViewWrapper grid = activity.getCurrentGridView();
                                                            if (grid != null) {
                                                                grid.setSelectMode(false);
                                                            }
                                                            activity.closeToolbar();
                                                        }
                                                    });
                                                }
                                            });
                                    return true;
                                } else {
                                    activity.showToastRes(R.string.paste_not_allow_msg);
                                    return true;
                                }
                            }
                        }));

        itemMap.put("new",
                new ActionMenuItem(R.drawable.toolbar_new,
                        activity.getString(R.string.action_new)).withClickListener(
                        new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The create dialog opens only from the access callback, using the
                                // path read at that moment.
                                SdCardAccess.requestAccessThen("s1", activity,
                                        activity.getCurrentPath(), new Runnable() {

                                            @Override
                                            public void run() {
                                                activity.showCreateDialog(
                                                        activity.getCurrentPath(), true);
                                            }
                                        });
                                return true;
                            }
                        }));

        itemMap.put("cancel",
                new ActionMenuItem(R.drawable.toolbar_cancel,
                        activity.getString(R.string.action_close))
                        .withClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Closing needs no storage access, so it runs directly.
                                activity.closeToolbar();
                                return true;
                            }
                        }));
    }
}
