/*
 * Extends the video list so that each bound row, besides its normal binding, casts its file to one
 * fixed DLNA device when tapped. castOnTap hands the tap to DlnaManager.castFile.
 */
package app.analysis;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.file.android.filemanaget.R;
import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.fs.FileSystemEntry;

/**
 * This phone's videos, listed for a DLNA device: a tap plays the video there.
 */
public class VideoFileListAdapter extends VideoFileAdapter {
    private final DlnaDevice device;

    public VideoFileListAdapter(Activity activity, Handler handler, DlnaDevice device) {
        super(activity, handler);
        this.device = device;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Set on every bind because rows are recycled: replacing the listener makes a reused row
        // cast the file now at its position.
        castOnTap(holder, device, getItem(position));
    }

    /** A tap on the row sends the file to the device; a cast that fails is told. */
    static void castOnTap(RecyclerView.ViewHolder holder, final DlnaDevice device, final FileSystemEntry file) {
        if (file == null) {
            return;
        }
        final View row = holder.itemView;
        // Success shows nothing here; only a failed cast is reported to the user, through the
        // row's context.
        row.setOnClickListener(v -> DlnaManager.getInstance().castFile(device, file, (d, success) -> {
            if (!success) {
                Toaster.showResource(row.getContext(), R.string.operation_failed, 0);
            }
        }));
    }
}
