package app.analysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoFileAdapter extends FileListAdapter {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public VideoFileAdapter(Context context, Handler handler) {
        super(context, handler);
        // Loading starts as soon as the adapter is built, before it is attached to any view.
        load("video://", false);


    }

    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout root's own layout params are dropped, and RecyclerView then
        // assigns default params from its layout manager.
        @SuppressLint("InflateParams")//此处去掉warning
        final View view = LayoutInflater.from(context).inflate(R.layout.item_video, null);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        final FileSystemEntry entry = getItem(position);
        if (entry == null) return;

        FileIconLoader.displayFileIconAuto(entry, viewHolder.icon);

        viewHolder.name.setText(entry.getName());
        viewHolder.size.setText(FormatUtils.formatFileSize(entry.getSize()));
        Date date = new Date(entry.getLastModified());
        String dateString = dateFormat.format(date);
        viewHolder.stamp.setText(dateString);

        // The whole row toggles the selection. The checkbox only displays the state, which is set
        // again below on every bind because holders are recycled.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(entry)) {
                    deselect(entry);
                } else {
                    select(entry);
                }
                if (VideoFileAdapter.this.listener != null) {
                    // Reports the position captured when this row was bound.
                    VideoFileAdapter.this.listener.onItemClick(viewHolder.itemView, position);
                }
            }
        });

        if (isSelected(entry)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView stamp;
        public TextView size;
        public CheckBox checkBox;

        public VideoViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_video_icon);
            name = (TextView) itemView.findViewById(R.id.item_video_name);
            stamp = (TextView) itemView.findViewById(R.id.item_video_stamp);
            size = (TextView) itemView.findViewById(R.id.item_video_size);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_video_checkbox);
        }
    }
}
