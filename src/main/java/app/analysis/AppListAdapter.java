package app.analysis;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

public class AppListAdapter extends FileListAdapter{
    public AppListAdapter(Context context, Handler mHandler) {
        super(context, mHandler);
        // The load runs on a new thread, so the adapter reports zero items until the main thread
        // receives the listing.
        load("app://user", false);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_app_item, null);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AppViewHolder viewHolder = (AppViewHolder) holder;
        final FileSystemEntry entry = getItem(position);
        if(entry == null)
            return;
        FileIconLoader.displayFileIconAuto(entry, viewHolder.icon);
        viewHolder.name.setText(entry.getName());
        // INVISIBLE rather than GONE keeps the checkbox's space, so the name does not shift when
        // the selection changes.
        if(isSelected(entry)){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler changes no view itself; the checkbox shows the new state only once
                // the row is bound again.
                if (isSelected(entry)) {
                    deselect(entry);
                }else {
                    select(entry);
                }
                if(listener != null){
                    listener.onItemClick(viewHolder.layout, position);
                }

            }
        });
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView name;
        CheckBox checkBox;
        LinearLayout layout;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.AppIcon);
            name = (TextView) itemView.findViewById(R.id.AppName);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_app_checkbox);
            layout = (LinearLayout) itemView.findViewById(R.id.app_item_layout);
        }
    }
}
