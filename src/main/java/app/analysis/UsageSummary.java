/*
 * Carries the new-file analysis result: the summed size, the storage capacity, the chart
 * percentages and the ranked groups, plus text forms of the size and its share of capacity.
 */
package app.analysis;

import com.pelvorix.fs.util.FormatUtils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class UsageSummary {
    private static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#.##%");

    public boolean hasGroups;

    // 新增文件的总大小
    public long totalSize;

    // 空间总大小
    public long totalSpace;

    public float[] percents;

    private List<FileGroup> groups;

    public String percentText() {
        // For example, 512 MB of 64 GB formats as 0.78%; totalSpace must be non-zero for a finite
        // ratio.
        return PERCENT_FORMAT.format(totalSize / (double) totalSpace);
    }

    public String sizeText() {
        return FormatUtils.formatSize(totalSize);
    }

    public void setGroups(List<FileGroup> groups) {
        this.groups = groups;
    }

    public List<FileGroup> getGroups() {
        // Never returns null; groups that were never set read as an immutable empty list.
        if (groups == null) {
            return Collections.emptyList();
        }

        return groups;
    }
}
