package app.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.android.filemanaget.R;

/**
 * A group's row while the junk scan runs: a spinner until the group is scanned, then a tick.
 */
public class JunkScanItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView name;
    public final TextView size;
    public final View progress;
    public final View okIcon;

    public JunkScanItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.junk_icon);
        name = itemView.findViewById(R.id.junk_name);
        size = itemView.findViewById(R.id.junk_size);
        progress = itemView.findViewById(R.id.junk_progress);
        okIcon = itemView.findViewById(R.id.junk_ok);
    }
}
