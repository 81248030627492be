package app.analysis;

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

public class MusicListAdapter extends FileListAdapter {

    /**
     * A single formatter is reused by every bind; SimpleDateFormat holds state, so it must only be
     * used from one thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicHolder(parent, viewType);
    }

    public MusicListAdapter(Context context, Handler handler) {
        super(context, handler);

        load("music://", false);
    }

    public MusicHolder createMusicHolder(ViewGroup parent, int viewType) {
        return new MusicHolder(LayoutInflater.from(context).inflate(R.layout.item_music, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MusicHolder musicHolder = (MusicHolder) holder;
        final FileSystemEntry item = getItem(position);
        if (item == null) {
            // A null entry returns early and leaves the recycled row showing its previous content.
            return;
        }

        ThumbnailLoader.loadIcon(item, musicHolder.icon);

        musicHolder.nameView.setText(item.getName());
        musicHolder.sizeView.setText(FormatUtils.formatSize(item.getSize()));
        String dateStr = dateFormat.format(item.getLastModified());
        musicHolder.dateView.setText(dateStr);

        // The listener is replaced on every bind and captures this entry and position.
        musicHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelected(item)) {
                    deselect(item);
                } else {
                    select(item);
                }
                if (listener != null) {
                    listener.onItemClick(musicHolder.itemView, position);
                }
            }
        });

        // The box is set on every bind, checked or not, so a recycled row never keeps another
        // entry's state. No checked listener is attached, so setChecked has no side effects.
        if (isSelected(item)) {
            musicHolder.checkBox.setChecked(true);
        } else {
            musicHolder.checkBox.setChecked(false);
        }
    }

    /**
     * Caches the views of item_music once for each inflated row.
     */
    class MusicHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public CheckBox checkBox;

        public MusicHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.item_music_icon);
            nameView = itemView.findViewById(R.id.item_music_name);
            sizeView = itemView.findViewById(R.id.item_music_size);
            dateView = itemView.findViewById(R.id.item_music_stamp);
            checkBox = itemView.findViewById(R.id.item_music_checkbox);
        }
    }
}
