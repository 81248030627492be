/*
 * Tree node for the junk cleaner list. Items made with the parent-taking constructor link
 * themselves into the parent's children, so the tree grows only through construction. For a node
 * with children, size and check state are computed from the children on every call and never
 * stored. Icons come from the installed app for type 5, and from the file type of the path
 * otherwise.
 */
package app.analysis;

import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.impl.local.LocalFileEntry;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One row of the junk cleaner: a group (a category's root, depth 0) or what it holds (a file, or
 * a running app by its package). A group's size and check state are those of its items. State
 * 2 is checked (to be cleaned), 0 unchecked, 1 (groups only) some checked.
 */
public class CleanItem {
    private final int id;
    private final int depth;
    private final CleanItem parent;
    /**
     * Copy-on-write, so an iteration sees a snapshot even while new items are being added.
     */
    private final List<CleanItem> children = new CopyOnWriteArrayList<CleanItem>();
    private int group;
    private int type;
    private int status;
    /**
     * New items start checked (2).
     */
    private int state = 2;
    private int policy;
    private String path;
    private String name;
    private String label;
    private String policyText;
    private String resultText;
    private long size;
    private long fileSize;
    /**
     * Defaults to true; CleanCategory copies its scan result's verdict here.
     */
    private boolean cleanable = true;

    public CleanItem(int id) {
        this(id, 0, null);
    }

    /** An item of parent, added to its children. */
    public CleanItem(int id, int depth, CleanItem parent) {
        this.id = id;
        this.depth = depth;
        this.parent = parent;
        if (parent != null) {
            // The link is made in the constructor, so the item shows in its parent's list as soon
            // as it is created.
            parent.children.add(this);
        }
    }

    public int getId() {
        return id;
    }

    public int getDepth() {
        return depth;
    }

    public CleanItem getParent() {
        return parent;
    }

    public List<CleanItem> getChildren() {
        return children;
    }

    /** 1 for a group's header row, 0 for an item. */
    public int getViewType() {
        // Only a node without a parent counts as a header, whatever its depth or children.
        return parent == null ? 1 : 0;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    /** 0 group, 4 file, 5 running app. */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The label shown for the item: its app's or group's name where it has one, else its name. */
    public String getTitle() {
        return label != null ? label : name;
    }

    /** An app item's package. */
    public String getPackageName() {
        return name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** An item's own size; a group's is the sum of its items'. */
    public long getSize() {
        // A node with children ignores its own size field and sums them recursively; for example,
        // items of 10 and 30 bytes give their group 40. A group with no items reports its own
        // field, which CleanCategory never sets.
        if (children.isEmpty()) {
            return size;
        }
        long sum = 0;
        for (CleanItem child : children) {
            sum += child.getSize();
        }
        return sum;
    }

    /** The size of the whole folder the item was found in. */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    /** The advice shown for the item, as a text. */
    public void setPolicy(String policyText) {
        this.policyText = policyText;
    }

    public int getPolicy() {
        return policy;
    }

    /** What became of the item when it was cleaned (before that, its advice). */
    public String getResultText() {
        return resultText != null ? resultText : policyText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public void setCleanable(boolean cleanable) {
        this.cleanable = cleanable;
    }

    public boolean isCleanable() {
        return cleanable;
    }

    public void setSelected(boolean selected) {
        // Writes only the node's own field; for a node with children, getState ignores it.
        state = selected ? 2 : 0;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** An item's state; a group's: 2 when all its items are checked, 0 when none, else 1. */
    public int getState() {
        // Example: with 3 items, 2 of them checked, checked ends at 2, which is neither 0 nor 3,
        // so the group returns 1. An item in state 1 counts as unchecked.
        if (children.isEmpty()) {
            return state;
        }
        int checked = 0;
        for (CleanItem child : children) {
            if (child.getState() == 2) {
                checked++;
            }
        }
        return checked == 0 ? 0 : checked == children.size() ? 2 : 1;
    }

    public void toggleState() {
        // Any state other than 2, including 1, becomes 2. On a node with children this has no
        // visible effect.
        state = state == 2 ? 0 : 2;
    }

    public boolean isChecked() {
        return getState() == 2;
    }

    /** Shows the item's icon: its app's for a running app, else its group's or file type's. */
    public void loadIcon(ImageView view) {
        if (view == null) {
            return;
        }
        // The package is read from name. If the app is no longer installed the lookup throws, and
        // the method falls through to the file-type icon.
        if (type == 5) {
            try {
                PackageManager pm = FexApplication.getInstance().getPackageManager();
                view.setImageDrawable(pm.getApplicationIcon(getPackageName()));
                return;
            } catch (PackageManager.NameNotFoundException e) {
                // no longer installed: the plain icon below
            }
        }
        // A null path gets the icon of the folder "/".
        view.setImageResource(FileIcons.getIconResId(new LocalFileEntry(new File(path == null ? "/" : path))));
    }
}
