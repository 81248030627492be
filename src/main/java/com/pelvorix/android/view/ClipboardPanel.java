/*
 * Controls the clipboard area. One panel instance, reached through getInstance, shows the
 * clipboard items from a static list, newest first, with an empty view when the list is empty.
 * Items are added by addItem and dropped by removeItem, removeFiles or the clear button. They are
 * pasted either one group at a time through addSingleList or all together through the paste
 * button; both routes build parallel lists of file groups and move flags for performPaste, which
 * defers the copy until the navigation drawer reports it has closed. Because the item list and
 * hasClipboardItems are static, they outlive a panel dropped by release, and a new panel re-owns
 * and redisplays them.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.navigation.NaviDrawerController;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 这是剪贴板的控制器，用于更新剪贴板界面上的数据（例如添加新剪贴的文件列表等）
 */
public class ClipboardPanel {
    public static boolean pendingRefresh = false;
    // 存储等待粘贴的文件
    private static LinkedList<ClipboardItem> items = new LinkedList<ClipboardItem>();
    // 标志是否有文件在剪贴板中存在
    public static boolean hasClipboardItems = false;

    private ClipboardItem latestItem = null;// 存放剪切和复制之后的最新内容
    private View rootView;// 原始显示区域，存放剪切和复制的内容
    private ViewGroup listView;// 被复制和剪切的数据放置的列表
    private View emptyView;// 当没有元素的时候的界面显示
    private Activity activity;

    /**
     * Set by the first getInstance call. Later calls ignore their activity argument and return
     * this instance until release clears it.
     */
    private static ClipboardPanel instance;


    public static ClipboardPanel getInstance(Activity activity) {
        if (instance == null) {
            instance = new ClipboardPanel(activity);
        }
        return instance;
    }

    // 粘贴的时候执行
    public void performPaste(final List<List<FileSystemEntry>> lists, final List<Boolean> flags) {
        // The paste work is registered as a drawer callback and runs in its onClosed, not during
        // this call. Entry i of lists pairs with entry i of flags; for example, lists [A, B] with
        // flags [false, true] copies A and moves B.
        attachNavigation(new NaviDrawerController.DrawerCallback() {
            @Override
            public void onClosed(View navigPanel) {
                FileExplorerActivity fea = (FileExplorerActivity) activity;
                String desEntryPath = PathUtils.normalizePath(fea.getCurrentPath());
                for (int i = 0; i < lists.size(); i++) {
                    List<FileSystemEntry> files = lists.get(i);
                    boolean move = flags.get(i);
                    // Each group is checked in turn. The first refused group shows a toast and
                    // returns, which skips the later groups and leaves the drawer open, while
                    // earlier groups are already pasted. A group is refused when there is no
                    // current folder, when the destination is restricted, or when a restricted
                    // source goes where restricted sources are not allowed. The source is judged
                    // by its first entry, so each group must be non-empty.
                    if (fea.getCurrentEntry() == null
                            || PathUtils.isRestrictedPath(desEntryPath)
                            || (PathUtils.isRestrictedPath(files.get(0).getPath()) && !PathUtils.allowsRestrictedSource(desEntryPath))) {
                        Toaster.showResource(activity, R.string.paste_not_allow_msg, Toast.LENGTH_SHORT);
                        return;
                    } else {
                        CopyUtils.pasteFiles(fea, files, fea.getCurrentEntry(), move);
                    }
                }
                if (fea.isNavigationShowing()) {
                    fea.hideNavigation();
                }
            }
        });

    }

    // 清空剪切板
    public static void clearAll() {
        // Clears only the data; callers also call resetView to clear the shown list.
        items.clear();
        hasClipboardItems = false;
    }

    public Activity getActivity() {
        return activity;
    }

    private ClipboardPanel(final Activity activity) {
        // 用于初始化需要的参数
        this.activity = activity;
        rootView = WrappedLayoutInflater.wrap(this.activity).
                inflate(R.layout.content_clipboard, null);
        listView = (ViewGroup) rootView.findViewById(R.id.clipboard_listview);
        emptyView = rootView.findViewById(R.id.none_clipboard_view);
        // Items left from an earlier panel are still in the static list, so they are pointed at
        // this panel and redisplayed.
        if (items.size() > 0) {
            // 由于存在剪贴内容，则需要更新列表界面
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setOwner(this);
            }
            refreshView();
        } else {
            // 显示原有界面
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public synchronized ClipboardItem addItem(List<FileSystemEntry> files, boolean move) {
        ClipboardItem item = new ClipboardItem(this, files, move);
        // Any existing item with the same set of entries is removed first. Copying the same files
        // again therefore moves that group to the top instead of showing it twice, and the new
        // item takes the head position.
        removeDuplicate(item);
        items.add(0, item);
        latestItem = item;
        refreshView();// 刷新View的操作
        hasClipboardItems = true;
        //更新选择的title
        if (activity instanceof FileExplorerActivity) {
            ((FileExplorerActivity) activity).getTitleBar().update();
        }
        return item;
    }


    public void removeDuplicate(ClipboardItem newItem) {
        //如果存在一样的ClipBoardItem那么删除掉
        ClipboardItem existItem = null;
        // If several items match, only the last match found is removed.
        for (ClipboardItem item : items) {
            if (item.equals(newItem)) {
                existItem = item;
            }
        }
        if (existItem != null) {
            //删除
            items.remove(existItem);
        }
    }

    /**
     * The head position is read before the removal, because afterwards another item is at the
     * head. Removing the head item, or the last remaining item, also closes the navigation drawer
     * if it is open. The title bar is updated in every case to reflect hasClipboardItems.
     */
    public synchronized void removeItem(ClipboardItem item) {
        // 移除掉数据项之后，界面可见项恢复等操作
        boolean isTopItemParsted = false;
        // 表示删除的首部剪贴板项目
        if (items.size() > 0 && items.get(0) == item) {
            // 判断头部的剪贴板项目是否要被删除
            isTopItemParsted = true;
        }
        if (latestItem == item) {
            // 快速置空，不让latest指向错误的数据项
            latestItem = null;
        }
        items.remove(item);
        //更新选择的title
        FileExplorerActivity fea = (FileExplorerActivity) activity;
        if (items.size() > 0) {
            hasClipboardItems = true;
            fea.getTitleBar().update();
        } else {
            hasClipboardItems = false;
            fea.getTitleBar().update();
        }
        refreshView();

        // refreshView's runnable hides the empty view, and runOnUiThread runs it at once when
        // called on the UI thread. The empty view is therefore shown again here, afterwards.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // 如果删除的是第一个项目，且当前有在导航栏界面，则退出导航栏
        if (isTopItemParsted || items.isEmpty()) {
            if (activity instanceof FileExplorerActivity) {
                if (fea.isNavigationShowing()) {
                    // 在导航栏界面了，需要退出
                    fea.hideNavigation();
                }
            }
        }
    }

    /**
     * Clears only the views and latestItem; the static item list is left as it is.
     */
    public void resetView() {
        // 复位界面
        latestItem = null;
        if (listView != null) {
            listView.removeAllViews();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public View getRootView() {
        return rootView;
    }

    // 添加导航项
    public void attachNavigation(final NaviDrawerController.DrawerCallback callback) {
        FileExplorerActivity fea = (FileExplorerActivity) activity;
        fea.addNavigationCallback(callback);
    }

    /**
     * The static items survive, so the next getInstance builds a new panel that shows them again.
     */
    public static void release() {
        if (instance != null) {
            instance.resetView();
        }
        instance = null;
    }

    // 数据发生变化之后，需要更新view，并刷新界面
    private void refreshView() {
        // Posted to the UI thread so callers on any thread can trigger it. It rebuilds the whole
        // list in item order, newest first.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 去掉空项的显示
                emptyView.setVisibility(View.GONE);
                // 重新添加所有数据项
                listView.removeAllViews();
                for (int i = 0; i < items.size(); i++) {
                    ClipboardItem item = items.get(i);
                    View itemView = item.getRootView();
                    // A View can have only one parent, and addView throws IllegalStateException
                    // while the item view is still attached elsewhere, such as to an earlier
                    // panel's list.
                    if (itemView.getParent() != null) {
                        ((ViewGroup) itemView.getParent()).removeView(itemView);// 如果已经添加至parent中，先删除，否则无法添加
                    }
                    listView.addView(itemView);
                }
            }
        });

    }

    public ClipboardItem getLatestItem() {
        return latestItem;
    }

    /**
     * Wraps one group and its mode as one-element parallel lists, the form performPaste expects.
     */
    public void addSingleList(List<FileSystemEntry> files, Boolean move) {
        List<List<FileSystemEntry>> lists = new ArrayList<List<FileSystemEntry>>();
        List<Boolean> flags = new ArrayList<Boolean>();
        lists.add(files);
        flags.add(move);
        //粘贴
        performPaste(lists, flags);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clear empties the static list and the shown list, then closes the drawer if it is
            // open.
            if (v.getId() == R.id.clipboard_clear) {
                // 清空并操作
                clearAll();
                resetView();
                if (activity instanceof FileExplorerActivity) {
                    // 在导航页的时候，才需要关闭导航页，否则不需要关闭
                    FileExplorerActivity fea = (FileExplorerActivity) activity;
                    if (fea.isNavigationShowing()) {
                        fea.hideNavigation();
                    }
                }

            } else if (v.getId() == R.id.clipboard_paste) {
                // 粘贴的抽象操作
                if (items.size() <= 0) {
                    return;
                } else if (((FileExplorerActivity) activity).canPaste()) {
                    //统一粘贴
                    List<List<FileSystemEntry>> listPaste = new ArrayList<List<FileSystemEntry>>();
                    List<Boolean> idFlagPaste = new ArrayList<Boolean>();
                    // Collects every item's entries and mode. Copy-mode items are removed through
                    // the iterator while iterating; move-mode items remain. For items [copy X,
                    // move Y, copy Z], this pastes X, Y and Z with flags [false, true, false] and
                    // leaves only Y.
                    for (Iterator<ClipboardItem> it = items.iterator(); it.hasNext(); ) {
                        ClipboardItem item = it.next();
                        listPaste.add(item.getFiles());
                        boolean flag = item.isMoveMode();
                        idFlagPaste.add(flag);
                        if (!flag) {
                            //复制模式 删除
                            it.remove();
                        }
                    }
                    //粘贴
                    performPaste(listPaste, idFlagPaste);
                    ((FileExplorerActivity) activity).onPasted();
                    // If only copy items existed, nothing is left and the panel is reset;
                    // otherwise the remaining move items are redrawn.
                    if (items.isEmpty()) {
                        // 粘贴完毕
                        clearAll();
                        resetView();
                    } else {
                        // 刷新剪切板
                        refreshView();
                    }
                } else {
                    ((FileExplorerActivity) activity).showToastRes(R.string.paste_not_allow_msg);
                    return;
                }
            }
        }
    };

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    //删除在粘贴板中的文件
    public void removeFiles(final List<FileSystemEntry> entries) {
        // Holds the panel's lock while editing items, the same lock that addItem and removeItem
        // hold.
        synchronized (this) {
            if (items.size() == 0 || entries == null) return;
            List<FileSystemEntry> toRemove = new ArrayList<>(entries);
            final List<ClipboardItem> removeItems = new ArrayList<>();
            final List<ClipboardItem> changedItems = new ArrayList<>();
            for (ClipboardItem clipboardItem : items) {
                boolean changed = false;
                List<FileSystemEntry> itemFiles = clipboardItem.getFiles();
                // Entries are removed from each item's live list, so every item that holds a
                // deleted file loses it. For example, deleting f2 from items A {f1, f2} and B {f2}
                // leaves A as {f1}, marked changed, and leaves B empty.
                for (FileSystemEntry entry : toRemove) {
                    if (itemFiles.contains(entry)) {
                        itemFiles.remove(entry);
                        changed = true;
                    }
                }
                // An emptied item is dropped rather than redrawn, so it never appears in both
                // result lists.
                if (itemFiles.size() == 0) {
                    removeItems.add(clipboardItem);
                    changed = false;
                }
                if (changed) {
                    changedItems.add(clipboardItem);
                }
            }
            for (ClipboardItem clipboardItem : removeItems) {
                if (latestItem == clipboardItem) {
                    latestItem = null;
                }
                items.remove(clipboardItem);
            }
            if (items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Changed items redraw their grids before the panel list is rebuilt, all on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ClipboardItem clipboardItem : changedItems) {
                        clipboardItem.refreshGrid();
                    }
                    refreshView();
                }
            });
        }
    }
}
