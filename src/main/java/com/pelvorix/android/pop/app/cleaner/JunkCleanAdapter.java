/*
 * Shows cleanup results as a two-level list: group rows (view type 1) that expand to show their
 * child items. rootItems holds one TreeNode per group. visibleItems holds the rows now on screen,
 * and each node's position field mirrors its index there. Expanding or collapsing a group splices
 * children into or out of visibleItems, renumbers the rows after it and sends range notifications.
 * Checkbox taps change CleanItem states, refresh the affected rows and push a new summary to the
 * FileView. Type-5 items show a one-time warning dialog before their first change. Newly attached
 * rows slide in from the right until the first batch finishes animating.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.PropertyDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.AppFile;
import app.analysis.CleanItem;
import app.analysis.JunkCleanHeaderViewHolder;
import app.analysis.JunkCleanItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class JunkCleanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Rows currently displayed, in order: each root followed by its children while it is expanded.
     */
    private ArrayList<TreeNode> visibleItems;
    /**
     * One node per group, in insertion order; it does not change when groups are expanded or
     * collapsed.
     */
    private ArrayList<TreeNode> rootItems;
    private com.pelvorix.android.view.FileView fileView;
    /**
     * position is the node's row index in visibleItems. children holds the child nodes currently
     * shown and is null while the group is collapsed.
     */
    public static class TreeNode {
        int position;
        CleanItem item;
        ArrayList<TreeNode> children;
        TreeNode parent;
        boolean expanded = false;
        boolean isRoot = false;
    }

    /**
     * Target number of entries returned by getCheckedItems before it starts thinning the list.
     */
    private final int sampleSize = 12;

    /**
     * Holders whose slide-in animation has started but not ended; animationsDone becomes true once
     * this drains to empty.
     */
    private ArrayList<RecyclerView.ViewHolder> animatedHolders = new ArrayList<>();
    private boolean animationsDone = false;
    private int parentWidth = 0;

    public JunkCleanAdapter(Context context, com.pelvorix.android.view.FileView fileView) {
        this.context = context;
        this.fileView = fileView;
        visibleItems = new ArrayList<TreeNode>();
        rootItems = new ArrayList<TreeNode>();

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Width is read once here and used as the starting X offset of the slide-in animation.
        parentWidth = recyclerView.getWidth();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets the group header layout; any other type gets the child item layout.
        if (viewType == 1) {
            View root = LayoutInflater.from(context).inflate(R.layout.junk_clean_frame, parent,
                false);
            JunkCleanHeaderViewHolder holder = new JunkCleanHeaderViewHolder(root);
            holder.name.setTextColor(ThemeManager.getInstance().getColor(R.color.cleaner_item_message_text));
            holder.size.setTextColor(ThemeManager.getInstance().getColor(R.color.cleaner_item_message_text));
            return holder;
        } else {
            View root = LayoutInflater.from(context).inflate(R.layout.junk_clean_item, parent, false);
            JunkCleanItemViewHolder holder = new JunkCleanItemViewHolder(root);
            holder.name.setTextColor(ThemeManager.getInstance().getColor(R.color.cleaner_item_title_text));
            holder.size.setTextColor(ThemeManager.getInstance().getColor(R.color.cleaner_item_hint_text));
            holder.advance.setTextColor(ThemeManager.getInstance().getColor(R.color.cleaner_item_hint_text));
            holder.advanceResult.setTextColor(ThemeManager.getInstance().getColor(R.color.cleaner_item_hint_text));
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        int type = this.getItemViewType(position);
        final TreeNode node = getItem(position);
        if (node == null)
            return;
        // The node is stored as the tag so the click listener reads the node bound at click time,
        // not the one captured when the holder was created.
        baseHolder.itemView.setTag(node);
        if (type == 1) {
            JunkCleanHeaderViewHolder holder = (JunkCleanHeaderViewHolder) baseHolder;
            bindGroup(holder, node, position);
        } else {
            JunkCleanItemViewHolder holder = (JunkCleanItemViewHolder) baseHolder;
            bindItem(holder, node, position);
        }

        baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TreeNode node = (TreeNode) view.getTag();
                if (node.isRoot) {
                    if (node.expanded) {
                        collapse(node);
                    } else {
                        expand(node, false);
                    }
                    // Rebinds the group row so its arrow and divider match the new expanded state.
                    notifyItemChanged(node.position);
                } else {
                    CleanItem item = node.item;
                    showDetails(item);
                }
            }
        });
    }

    private void bindGroup(JunkCleanHeaderViewHolder holder, final TreeNode node,
                           int position) {
        CleanItem item = node.item;
        holder.name.setText(item.getName());
        holder.size.setText(FormatUtils.formatSize(item.getSize()));

        // getCheckState gives the tri-state value: 0 none reserved, 1 mixed, 2 all reserved.
        holder.checkBox.setChecked(getCheckState(item));
        // An expanded group hides its divider and its arrow is set to the expanded state. A
        // collapsed group shows a divider unless it is the last row.
        if (node.expanded) {
            holder.setArrowState(false);
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.setArrowState(true);
            if (position != getItemCount() - 1)
                holder.divider.setVisibility(View.VISIBLE);
            else
                holder.divider.setVisibility(View.INVISIBLE);
        }

        holder.checkboxWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean condition;
                CleanItem clickItem = node.item;
                if (clickItem.getChildren().size() == 0)
                    return;

                // When countChecked equals the child count, every child is reset to state 0.
                // Otherwise every child goes to state 2, after a confirmation first for type 5
                // while the warning has not yet been shown.
                condition = (countChecked(clickItem) == clickItem.getChildren().size());

                if (condition) {
                    setCleanable(node);
                } else {
                    if (clickItem.getType() == 5 &&
                        !cleanWarningShown) {
                        confirmClean(node, true);
                    } else {
                        setReserved(node);
                    }
                }
                updateParent();
            }
        });
    }

    private void bindItem(JunkCleanItemViewHolder holder, TreeNode node, int position) {
        CleanItem item = node.item;
        holder.name.setText(item.getName());
        holder.size.setText(FormatUtils.formatSize(item.getSize()));
        item.loadIcon(holder.icon);
        AppLog.logError("test", "status  " + position + " : " + item.getPolicy());
        // Each policy code picks a label. The extra "advance" view is shown only for policies 1
        // and 2, and unknown codes hide both views.
        if (item.getPolicy() == 1) {
            holder.advance.setVisibility(View.VISIBLE);
            holder.advanceResult.setText(R.string.clean_policy_clean);
            holder.advanceResult.setVisibility(View.VISIBLE);
        } else if (item.getPolicy() == 2) {
            holder.advance.setVisibility(View.VISIBLE);
            holder.advanceResult.setText(R.string.clean_policy_reserve);
            holder.advanceResult.setVisibility(View.VISIBLE);
        } else if (item.getPolicy() == 3) {
            holder.advance.setVisibility(View.GONE);
            holder.advanceResult.setText(R.string.clean_policy_installed);
            holder.advanceResult.setVisibility(View.VISIBLE);
        } else if (item.getPolicy() == 4) {
            holder.advance.setVisibility(View.GONE);
            holder.advanceResult.setText(R.string.clean_policy_not_installed);
            holder.advanceResult.setVisibility(View.VISIBLE);
        } else if (item.getPolicy() == 8) {
            holder.advance.setVisibility(View.GONE);
            holder.advanceResult.setText(R.string.clean_policy_backup);
            holder.advanceResult.setVisibility(View.VISIBLE);
        } else if (item.getPolicy() == 5) {
            holder.advance.setVisibility(View.GONE);
            holder.advanceResult.setText(R.string.clean_policy_contains_media_file);
            holder.advanceResult.setVisibility(View.VISIBLE);
        } else if (item.getPolicy() == 6) {
            holder.advance.setVisibility(View.GONE);
            holder.advanceResult.setText(R.string.clean_policy_except_media_file);
            holder.advanceResult.setVisibility(View.VISIBLE);
        } else if (item.getPolicy() == 7) {
            holder.advance.setVisibility(View.GONE);
            holder.advanceResult.setText(R.string.clean_policy_not_clean);
            holder.advanceResult.setVisibility(View.VISIBLE);
        } else if (item.getPolicy() == 9) {
            holder.advance.setVisibility(View.GONE);
            holder.advanceResult.setText(R.string.clean_policy_no_media_file);
            holder.advanceResult.setVisibility(View.VISIBLE);
        } else {
            holder.advance.setVisibility(View.GONE);
            holder.advanceResult.setVisibility(View.GONE);
        }
        // States 1 and 2 pass through to the checkbox; any other state shows as 0.
        int state = 0;
        switch (item.getState()) {
        case 1:
            state = 1;
            break;
        case 2:
            state = 2;
            break;
        }

        holder.checkBox.setChecked(state);

        holder.checkboxWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CleanItem item = node.item;
                if (item.getType() == 5 &&
                    !cleanWarningShown) {
                    confirmClean(node, false);
                } else {
                    // After the toggle, every ancestor row is refreshed so group tri-state
                    // checkboxes follow the change, and then the item's own row is refreshed.
                    item.toggleState();
                    TreeNode temp = node.parent;
                    while (temp != null) {
                        refreshNode(temp);
                        temp = temp.parent;
                    }
                    refreshNode(node);
                }
                updateParent();
            }
        });
    }

    /**
     * Shows the warning dialog. Only a positive answer applies the change: a whole-group reserve
     * when bigClean is true, or a single-item toggle otherwise. The flag is set as soon as the
     * dialog is shown, whatever the answer, so each adapter instance shows the warning at most
     * once.
     */
    private void confirmClean(TreeNode node, boolean bigClean) {
        final CleanItem item = node.item;
        new BaseDialog.Builder(context)
                .setTitle(context.getString(R.string.message_alert))
                .setMessage(context.getString(R.string.clean_dialog_warning_content))
                .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (bigClean) {
                    setReserved(node);
                } else {
                    item.toggleState();
                    TreeNode parent = node.parent;
                    while (parent != null) {
                        refreshNode(parent);
                        parent = parent.parent;
                    }
                    refreshNode(node);
                }
                updateParent();
            }
        }).setNegativeButton(R.string.confirm_no, null).show();
        cleanWarningShown = true;
    }

    private void refreshNode(TreeNode node) {
        // A node that is not visible, such as a child of a collapsed group, gives -1 and is
        // skipped.
        int position = visibleItems.indexOf(node);
        if (position >= 0)
            notifyItemChanged(position);
    }

    public TreeNode getItem(int pos) {
        if (pos < 0 || pos >= visibleItems.size())
            return null;
        return visibleItems.get(pos);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).item.getViewType();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * The new root's position comes from the root count, which matches its row index only while no
     * group above it is expanded.
     */
    public void addItem(CleanItem item) {
        TreeNode node = createNode(item, null);
        node.position = rootItems.size();
        rootItems.add(node);
        visibleItems.add(node);
    }

    /**
     * Inserts child nodes right after the group row. Example: a group at row 2 with 3 children
     * gets children at rows 3, 4 and 5. Renumbering then starts at index 2 + 3 = 5, so every later
     * row's position is shifted by 3. With optimize true, children are created only when the group
     * item's own state is 2; otherwise the node is marked expanded with an empty child list.
     */
    private void expand(TreeNode node, boolean optimize) {
        if (node.expanded)
            return;
        CleanItem item = node.item;
        // A group with no children never expands, so its children list stays null.
        if (item.getChildren() == null || item.getChildren().size() == 0)
            return;

        ArrayList<TreeNode> tempList = new ArrayList<TreeNode>();
        int pos = node.position;
        for (int i = 0; i < item.getChildren().size(); i++) {
            CleanItem childItem = item.getChildren().get(i);
            if (!optimize || item.getState() == 2) {
                TreeNode childNode = createNode(childItem, node);
                childNode.position = ++pos;
                tempList.add(childNode);
            }
        }
        node.children = tempList;
        visibleItems.addAll(node.position + 1, tempList);
        for (int i = node.position + tempList.size(); i < visibleItems.size(); i++)
            visibleItems.get(i).position = i;
        node.expanded = true;

        notifyItemRangeInserted(node.position + 1, tempList.size());
    }

    private void collapse(TreeNode node) {
        if (!node.expanded)
            return;
        ArrayList<TreeNode> nodeList = node.children;
        // Removes the exact node objects inserted by expand. The rows after the group are then
        // renumbered from the group's next index.
        visibleItems.removeAll(nodeList);
        for (int i = node.position + 1; i < visibleItems.size(); i++)
            visibleItems.get(i).position = i;
        node.expanded = false;
        node.children = null;

        notifyItemRangeRemoved(node.position + 1, nodeList.size());
    }

    private TreeNode createNode(CleanItem item, TreeNode parent) {
        TreeNode node = new TreeNode();
        node.item = item;
        if (parent == null)
            node.isRoot = true;
        else
            node.isRoot = false;
        node.parent = parent;
        return node;
    }

    /**
     * Groups of type 8 or 2 are returned as a whole if at least one child is checked. Every other
     * group contributes each child whose state is not 0.
     */
    public List<CleanItem> getCheckedItems() {
        List<CleanItem> itemList = new ArrayList<CleanItem>();
        for (TreeNode rootNode: rootItems) {
            CleanItem item = rootNode.item;
            if (item.getType() != 8 &&
                item.getType() != 2) {
                for (CleanItem child : item.getChildren()) {
                    if (child.getState() != 0) {
                        itemList.add(child);
                    }
                }
            } else {
                int checked = this.countChecked(item);
                if (checked > 0) {
                    itemList.add(item);
                }
            }
        }

        // Thins large results to about sampleSize entries, always keeping header-type items.
        // Example: 30 items gives 30 / 12 = 2, so indices 0, 2, 4 and so on are kept. With 11
        // items the result is 0 and the full list is returned.
        int optimizeSize = itemList.size() / sampleSize;
        if (optimizeSize < 1)
            return itemList;

        ArrayList<CleanItem> tempList = new ArrayList<CleanItem>();
        for (int i = 0; i < itemList.size(); i++) {
            CleanItem item = itemList.get(i);
            if (i % optimizeSize == 0 || item.getViewType() == 1) {
                tempList.add(item);
            }
        }
        return tempList;
    }

    /**
     * Expands collapsed roots in rootItems order. Each expand renumbers the rows after it, so
     * later roots still insert at their current positions.
     */
    public void expandAll() {
        for (TreeNode node: rootItems) {
            if (node.isRoot && !node.expanded)
                expand(node, false);
        }
    }

    /// set every child of the group to state 2
    private void setReserved(TreeNode node) {
        // When expanded, each changed child row is notified individually. When collapsed, only the
        // model is updated, and the group row is refreshed in both cases.
        if (node.expanded) {
            for (TreeNode child : node.children) {
                CleanItem item = child.item;
                if (item.getState() != 2) {
                    item.setState(2);
                    notifyItemChanged(child.position);
                }
            }
        } else {
            for (CleanItem item: node.item.getChildren()) {
                if (item.getState() != 2) {
                    item.setState(2);
                }
            }
        }
        notifyItemChanged(node.position);
    }

    /// set every child of the group to state 0
    private void setCleanable(TreeNode node) {
        // Mirrors setReserved: visible child rows are notified only if their state actually
        // changed.
        if (node.expanded) {
            for (TreeNode child : node.children) {
                CleanItem item = child.item;
                if (item.getState() != 0) {
                    item.setState(0);
                    notifyItemChanged(child.position);
                }
            }
        } else {
            for (CleanItem item: node.item.getChildren()) {
                if (item.getState() != 0) {
                    item.setState(0);
                }
            }
        }
        notifyItemChanged(node.position);
    }


    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // After the first wave of animations has finished, rows attached later appear without
        // sliding.
        if (animationsDone) return;
        final View itemView = holder.itemView;
        animatedHolders.add(holder);
        // Each row starts one parent width to the right and slides to 0 over 200 ms. The start is
        // delayed by 50 ms per adapter position, so row 4 begins after 200 ms.
        ViewCompat.setTranslationX(holder.itemView, (float) parentWidth);
        long delay = 50;
        ViewCompat.postOnAnimationDelayed(itemView, new Runnable() {
            @Override
            public void run() {
                final ViewPropertyAnimatorCompat animator = ViewCompat.animate(itemView);
                animator.translationX(0f).setDuration(200L).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animator.setListener(null);
                        JunkCleanAdapter.this.animatedHolders.remove(holder);
                        // When the last pending holder ends, animationsDone turns on and later
                        // attachments skip the animation.
                        if (JunkCleanAdapter.this.animatedHolders.isEmpty())
                            JunkCleanAdapter.this.animationsDone = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // A cancelled animation snaps the row back into place so it is not left
                        // off-screen.
                        ViewCompat.setTranslationX(view, 0f);
                    }
                }).start();
            }
        }, holder.getAdapterPosition() * delay);
    }

    private boolean cleanWarningShown = false;

    private void updateParent() {
        // Recomputes the summary from the FileView's current result after any state change.
        fileView.updateSummary(fileView.getResult().getSummary());
    }

    private void showDetails(CleanItem clickedItem) {
        String path = clickedItem.getPath();
        int type = clickedItem.getType();
        // Types 1 and 2 open the app info dialog for the item's package. Types 3 through 8 open a
        // property dialog for its path. Other types do nothing. Both dialogs need the context to
        // be an Activity.
        switch (type) {
            case 1:
            case 2: {
                AppFile apkInfo = getApkInfo(clickedItem);
                if (apkInfo == null) {
                    return;
                }
                new com.pelvorix.android.ui.dialog.AppInfoDialog((Activity) context, apkInfo).show();
            } break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                PropertyDialog propertyDialog = new PropertyDialog((Activity) context, path, true);
                propertyDialog.setUsageAnalyseVisible(true);
                propertyDialog.show();
            } break;
            default:
                break;
        }
    }

    private AppFile getApkInfo(CleanItem clickedItem) {
        PackageManager pm = context.getPackageManager();

        String pkgName = clickedItem.getPackageName();
        ApplicationInfo ai = null;
        try {
            // A package that is not installed throws NameNotFoundException, which leaves ai null
            // so no dialog is shown.
            ai = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ai == null) {
            return null;
        }
        AppFile apkInfo = new AppFile(ai.sourceDir, FileKind.FILE, AppInfoUtils.getAppName(pm, ai), ai);
        return apkInfo;
    }

    private int countChecked(CleanItem item) {
        List<CleanItem> children = item.getChildren();
        if (children == null)
            return 0;

        int count = 0;
        // Iterates while holding the child list's monitor, the same lock getCheckState uses.
        synchronized (item.getChildren()) {
            for (CleanItem child: item.getChildren()) {
                if (child.isChecked()) {
                    count++;
                }
            }
        }

        return count;
    }

    // 0: no child in state 2, 2: every child in state 2, 1: mixed
    private int getCheckState(CleanItem item) {
        if (item.getChildren() == null)
            return 0;

        synchronized (item.getChildren()) {
            int total = item.getChildren().size();
            int reservedCount = 0;

            for (CleanItem child : item.getChildren()) {
                if (child.getState() == 2) {
                    reservedCount++;
                } else if (child.getState() == 1) {
                    // Any child in state 1 makes the group mixed immediately. Example: states 2,
                    // 2, 0 give reservedCount 2 of 3, which is also mixed (1); states 2, 2 give 2.
                    return 1;
                }
            }

            if (reservedCount == 0)
                return 0;
            if (reservedCount == total)
                return 2;
            return 1;
        }
    }

    /**
     * @return true if no items to clean
     */
    public boolean isEmpty() {
        if (rootItems == null)
            return true;

        for (TreeNode node: rootItems) {
            // Roots without an item are skipped, so a list made only of such roots counts as
            // empty.
            if (node.item == null)
                continue;
            List<CleanItem> list = node.item.getChildren();
            if (list != null && !list.isEmpty()) {
                return false;
            }
        }

        return true;
    }
}
