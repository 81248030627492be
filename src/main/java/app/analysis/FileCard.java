/*
 * List item for one file. The base gets type "file" and the key, the title is the file path and
 * the sort order is 0; the constructor also fixes thumbnail size, selection and expansion.
 */
package app.analysis;

import com.pelvorix.android.pop.FexApplication;

public class FileCard extends ListItem {
    public int fileType;
    public String mimeType;
    public long accessTime;
    public long modifiedTime;
    public long fileSize;
    public String filePath;

    public String ownerName;
    public String iconName;

    int titleResId;

    @Override
    public String getDescription() {
        // Looks up titleResId through the application instance on every call.
        return FexApplication.getInstance().getString(titleResId);
    }

    public FileCard(String key, int titleResId, int width, int height, boolean selected, boolean expanded, String filePath) {
        super("file", key);
        setTitle(filePath);
        setSortOrder(0);

        this.titleResId = titleResId;
        thumbWidth = width;
        thumbHeight = height;
        this.selected = selected;
        this.expanded = expanded;
    }
}
