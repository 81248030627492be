/*
 * Holds one music list: an id, a name or a string resource for its title, an optional label, and
 * an ordered list of MusicTag paths without repeats. getItems, getTracks and getFolders all hand
 * out the same live list. Changes made through any of them show in the others and in what
 * AppCategoryStore later saves.
 */
package app.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of music paths: a playlist that the player plays, or a music category whose entries
 * are the folders it groups. AppCategoryStore keeps them; the temporary list the player is handed
 * has id -1 until it is saved.
 */
public class AppCategory {
    /** -1 for the temporary list, 0 for the default one, above 0 for the lists the user saved. */
    public int id;
    private String name;
    private String label;
    /**
     * Stays -1 for lists built from a name, so getDefaultName returns an empty string for them.
     */
    private int titleResId = -1;
    private final List<MusicTag> items = new ArrayList<>();

    public AppCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public AppCategory(int id, int titleResId) {
        this.id = id;
        this.titleResId = titleResId;
    }

    /** The name it is saved and found under; null for a list named only by a string resource. */
    public String getName() {
        return name;
    }

    /** A display label set for a category; null when the name is shown instead. */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Same as getName, so it is null for a list created with a title resource.
     */
    public String getTitle() {
        return name;
    }

    /** The string resource that names the list, -1 when it has none. */
    public int getTitleResId() {
        return titleResId;
    }

    /** The name shown when the list has none of its own. */
    public String getDefaultName() {
        // Looks the resource up through the running application on every call.
        return titleResId == -1 ? "" : com.pelvorix.android.pop.FexApplication.getInstance().getString(titleResId);
    }

    /** The tracks, in play order. */
    public List<MusicTag> getItems() {
        return items;
    }

    public List<MusicTag> getTracks() {
        return items;
    }

    /** For a category, the folders (and files) it groups. */
    public List<MusicTag> getFolders() {
        return items;
    }

    /** Adds a path unless the list already holds it. */
    public void addPath(String path) {
        MusicTag tag = new MusicTag(path);
        // The check relies on MusicTag equality and scans the whole list, so adding n paths costs
        // on the order of n squared comparisons.
        if (!items.contains(tag)) {
            items.add(tag);
        }
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }
}
