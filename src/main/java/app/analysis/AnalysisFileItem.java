/*
 * A record of one file found during analysis. The file, its size and its hidden flag are fixed
 * when it is built. The scan state flags and the title and label shown for it can be set later by
 * the analysis code.
 */
package app.analysis;

import java.io.File;

/**
 * Holds one file found during analysis; file, size and hidden are fixed at construction, while the
 * scan flags and display text can change later.
 */
class AnalysisFileItem {
    /**
     * The file, size and hidden flag are final. Only a new item can change them.
     */
    private final File file;
    private final boolean hidden;

    private final long size;
    private boolean scanned;
    private boolean system;
    private boolean excluded;
    private boolean deleted;
    /**
     * cached is never set in the constructors, so it starts false from the field default.
     */
    private boolean cached;


    /**
     * title and label stay null until something sets them, so readers must handle null.
     */
    private String title;
    private String label;

    /**
     * Builds a non-hidden item.
     */
    AnalysisFileItem(File file, long size) {
        this(file, size, false);
    }

    long getSize() { return size; }
    /**
     * This is the only constructor that takes hidden. The two-argument form passes false.
     */
    AnalysisFileItem(File file, long size, boolean hidden) {
        this.size = size;
        this.file = file;
        this.hidden = hidden;

        // All flags start false and title and label start null until analysis fills them in;
        // cached relies on the field default.
        scanned = false;
        system = false;
        excluded = false;
        deleted = false;
        title = null;
        label = null;
    }

    /**
     * final, so subclasses cannot replace the file an item reports.
     */
    public final File getFile(){
        return file;
    }

    public boolean isHidden() {
        return hidden;
    }


    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isExcluded() {
        return excluded;
    }


    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    /**
     * No setter exists, so this is always false for items built by these constructors.
     */
    public boolean isDeleted() {
        return deleted;
    }



    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
