/*
 * Holds one transfer row's icon, name, size and date views, found once in the constructor, and
 * fills them from a file entry in bind. The shown name prefers the entry's displayname extra, then
 * its name, then the last part of its full path.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TransferViewHolder extends RecyclerView.ViewHolder{

    public ImageView icon;
    public TextView status;
    public TextView nameView;
    public TextView sizeView;
    /**
     * Each holder has its own formatter; the pattern gives a four-digit year, month and day joined
     * by dashes.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public TransferViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    public void bindViews() {
        icon = (ImageView) itemView.findViewById(R.id.file_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_transfer_file_name);
        sizeView = (TextView) itemView.findViewById(R.id.tv_transfer_file_size);
        status = (TextView) itemView.findViewById(R.id.tv_status);
    }

    public void bind(Context context,FileSystemEntry entry,boolean showDate) {
        FileIconLoader.displayFileIconAuto(entry, icon);
        String name = entry.getName();
        if (name == null) {
            name = PathUtils.getFileName(entry.getFullPath());
        }

        // getExtra's result is cast to String, so the extra must hold a String or null.
        String displayName = (String) entry.getExtra("displayname");
        if (displayName == null) {
            displayName = name;
        }
        nameView.setText(displayName);
        // The size view is hidden for directories and made visible again for files, so a
        // recycled holder that once showed a directory shows the size.
        if (entry.getFileType().isDirectory()) {
            sizeView.setVisibility(View.GONE);
        } else {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(FormatUtils.formatSize(entry.getSize()));
        }

        // If formatting throws, the exception is printed and the status keeps the text from an
        // earlier bind.
        try {
            String dateStr = dateFormat.format(entry.getModified());
            status.setText(dateStr);
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
