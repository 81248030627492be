/*
 * Shows six storage categories and a total, each with a size and a file count, in a stacked graph
 * and text labels. A constructor takes either a DiskUsageStats or a SizeScanTask.UsageInfo. It
 * then calls setup, which inflates the layout, tints the legend swatches, fills the sizes and
 * counts arrays and calls updateViews. During a scan, refresh feeds newer totals, and showProgress
 * and hideProgress toggle the spinner; all three pass their view work to
 * StringUtils.runOnUiThread.
 */
package com.pelvorix.android.pop.app.diskusage;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.SizeScanTask;

public class DiskUsageDialog extends BaseDialog {
    /**
     * Unit label after the exact byte count in the title; each constructor loads it before setup,
     * since updateViews reads it.
     */
    String bytesUnit = "";
    
    /**
     * Band and swatch colors as ARGB. Index i here, in indicatorIds, sizeViewIds and typeNames,
     * and in slots 0 to 5 of sizes and counts, must all name the same category.
     */
    int[] segmentColors = {
            0xffff9c00,
            0xff31a3ad,
            0xffc45abf,
            0xff9a0201,
            0xff82b743,
            0xfffcff00
    };

    int[] indicatorIds = {
            R.id.disk_usage_graphic_pic_ind,
            R.id.disk_usage_graphic_music_ind,
            R.id.disk_usage_graphic_video_ind,
            R.id.disk_usage_graphic_doc_ind,
            R.id.disk_usage_graphic_apk_ind,
            R.id.disk_usage_graphic_other_ind
    };

    int[] sizeViewIds = {
            R.id.disk_usage_graphic_pic_size,
            R.id.disk_usage_graphic_music_size,
            R.id.disk_usage_graphic_video_size,
            R.id.disk_usage_graphic_doc_size,
            R.id.disk_usage_graphic_apk_size,
            R.id.disk_usage_graphic_other_size

    };

    /**
     * Slots 0 to 5 hold the categories in color order and slot 6 the total; the graph view keeps
     * this same array and treats its last slot as the whole.
     */
    long[] sizes = new long[7];
    long[] counts = new long[7];
    
    LinearLayout graphicLayout = null;
    DiskUsageGraphView graphView = null;
    
    String[] typeNames = null;
    ProgressBar progressBar = null;

	private DiskUsageStats stats;

	public DiskUsageDialog(Context context, DiskUsageStats stats) {
		super(context);
		// Assigned before setup, which reads this field to decide where the numbers come from.
		this.stats = stats;
        setTitle(R.string.tool_analyse);
        bytesUnit = mContext.getText(R.string.property_bytes).toString();
        setup(null);
	}

    public DiskUsageDialog(Context context, SizeScanTask.UsageInfo info) {
        super(context);
        stats = null;
        setTitle(R.string.tool_analyse);
        bytesUnit = mContext.getText(R.string.property_bytes).toString();
        setup(info);
    }

    protected void setup(SizeScanTask.UsageInfo info) {
        graphicLayout = (LinearLayout) WrappedLayoutInflater.wrap(mContext)
                .inflate(R.layout.disk_usage_graphic, null);
        for(int i=0; i<segmentColors.length; i++) {
            // Each swatch background must be a GradientDrawable, or this cast throws.
            GradientDrawable drawable = (GradientDrawable)
                graphicLayout.findViewById(indicatorIds[i]).getBackground();
            drawable.setColor(segmentColors[i]);
        }
        
        graphView = (DiskUsageGraphView)graphicLayout.findViewById(R.id.disk_graphic_disk_view);
        progressBar = (ProgressBar) graphicLayout.findViewById(R.id.count_size_progress);
        // With neither info nor stats, both arrays stay all zero, and the graph draws its gray
        // empty state.
        if(info == null) {
        	if(stats != null){
        		long[] tmpSizes = stats.getSizes(false);
        		long[] tmpCounts = stats.getCounts(false);
        		// Only the first seven entries of the stats arrays are copied, and index 6 becomes
        		// the total.
        		for(int i=0; i<7; i++) {
        			sizes[i] = tmpSizes[i];
        			counts[i] = tmpCounts[i];
        		}
        	}
        } else {
        	fillFromInfo(info);
        }
        
        updateViews();
        
        setContentView(graphicLayout);
    }
    
    private void updateViews() {

        if(typeNames == null) {
            typeNames = new String[] {
                (String) mContext.getText(R.string.diskusage_type_pic),	
                (String) mContext.getText(R.string.diskusage_type_audio),
                (String) mContext.getText(R.string.diskusage_type_video),
                (String) mContext.getText(R.string.diskusage_type_doc),
                (String) mContext.getText(R.string.diskusage_type_apk),
                (String) mContext.getText(R.string.diskusage_type_other)
            };
        }
        
        graphView.setData(sizes, segmentColors);
        TextView chv;
        String unitGe = mContext.getString(R.string.unit_ge);
        // A label is name, formatted size and count; for example, with counts[1] = 12 the audio
        // line ends in " (12", the unit_ge string and ")".
        for(int i=0; i<typeNames.length; i++) {
        	
        	chv = (TextView) graphicLayout.findViewById(sizeViewIds[i]);
            chv.setText(typeNames[i]+FormatUtils.formatFileSize(sizes[i])+" ("+counts[i]+""+unitGe+")");
        }


        TextView tv = (TextView)graphicLayout.findViewById(R.id.disk_usage_graphic_title);
        // Shows the total twice: once through formatFileSize, and once as a formatted raw byte
        // count followed by bytesUnit.
        tv.setText(String.valueOf(mContext.getText(R.string.property_size)) + FormatUtils.formatFileSize(sizes[sizes.length-1])
        		+" ("+FormatUtils.formatNumber(sizes[sizes.length-1])+" "+bytesUnit+")");
        
    }
    
    private void fillFromInfo(SizeScanTask.UsageInfo info) {
        sizes[0] = info.imageSize;
        sizes[1] = info.audioSize;
        sizes[2] = info.videoSize;
        sizes[3] = info.docSize;
        sizes[4] = info.apkSize;
        sizes[5] = info.otherSize;
        sizes[6] = info.totalSize;
        counts[0] = info.imageCount;
        counts[1] = info.audioCount;
        counts[2] = info.videoCount;
        counts[3] = info.docCount;
        counts[4] = info.apkCount;
        counts[5] = info.otherCount;
        counts[6] = info.totalCount;

    }

    public void refresh(SizeScanTask.UsageInfo info) {
        // A null info leaves the dialog unchanged. Otherwise the arrays are overwritten at once on
        // the caller's thread, and only updateViews is deferred.
        if(info == null) return;
        fillFromInfo(info);
        StringUtils.runOnUiThread(new Runnable() {
            public void run() {
                updateViews();
            }
        });
    }

    public void showProgress() {
        // Does nothing if the layout has no progress bar; exceptions while changing visibility are
        // dropped.
        if(progressBar == null) return;
        StringUtils.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressBar.setVisibility(View.VISIBLE);
                } catch(Exception e) {
                }
            }
        });
    }

    public void hideProgress() {
        if(progressBar == null) return;
        StringUtils.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch(Exception e) {
                }
            }
        });
    }
}
