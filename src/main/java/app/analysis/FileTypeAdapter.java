package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.List;

/**
 * A row with a check box for each item (its label and app icon). The adapter starts with no row
 * checked; each row's state is kept both on its item and in getCheckedStates.
 */
public class FileTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<LogChooseFileTypeItem> items;
    private final FileTypeItemListener.FileTypeCheckListener listener;
    private final boolean[] checkedStates;

    public FileTypeAdapter(Context context, List<LogChooseFileTypeItem> items,
                           FileTypeItemListener.FileTypeCheckListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.checkedStates = new boolean[items.size()];
        for (LogChooseFileTypeItem item : items) {
            item.isChecked = false;
        }
    }

    public List<LogChooseFileTypeItem> getItems() {
        return items;
    }

    public boolean[] getCheckedStates() {
        return checkedStates;
    }

    public void setAllChecked(boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isChecked = checked;
            checkedStates[i] = checked;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new CheckBox(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CheckBox box = (CheckBox) holder.itemView;
        final int index = position;
        LogChooseFileTypeItem item = items.get(position);
        // Cleared first, so that binding a recycled row changes no item.
        box.setOnCheckedChangeListener(null);
        box.setText(item.textId);
        box.setCompoundDrawablesWithIntrinsicBounds(null, null, item.appIcon, null);
        box.setChecked(checkedStates[position]);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                items.get(index).isChecked = isChecked;
                checkedStates[index] = isChecked;
                int count = 0;
                for (boolean state : checkedStates) {
                    count += state ? 1 : 0;
                }
                if (listener != null) {
                    listener.onItemChecked(count);
                }
            }
        });
    }
}
