/*
 * Feeds finder filter groups to a RecyclerView, one row per group, and binds each row through
 * FinderGroupViewHolder. The list is kept in a CopyOnWriteArrayList and replaced wholesale by
 * setItems. While binding, the adapter remembers where the Type group sits, so refreshSelection
 * can redraw that row later.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.file.android.filemanaget.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FinderGroupAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FinderGroupData> items;
    private FinderGroupAdapter.GroupChangeListener listener;
    /**
     * A value of -1 means no Type group has been bound yet, and refreshSelection then does
     * nothing.
     */
    private int selectedPosition = -1;

    public FinderGroupAdapter(Context c) {
        context = c;
        items = new CopyOnWriteArrayList<>();
    }

    /**
     * Does not notify observers, so the caller must call notifyDataSetChanged afterwards, as
     * FinderPopup.setData does.
     */
    public void setItems(List<FinderGroupData> list) {
        items.clear();
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((FinderGroupViewHolder)holder, position);
    }

    public FinderGroupViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.finder_popview_item_layout, parent, false);
        return new FinderGroupViewHolder(context, view);
    }

    public void bindItemViewHolder(FinderGroupViewHolder holder, int position) {
        FinderGroupData info = items.get(position);
        // The listener is set again on every bind because holders are recycled between positions.
        holder.setListener(listener);
        holder.bindGroup(info, position);
        // The position is updated only when a Type row is bound. It therefore holds the last Type
        // group seen; for example, if that group is at index 0, it becomes 0 once that row is
        // first bound.
        if (info.groupType == FinderGroupData.GroupType.Type) {
            selectedPosition = position;
        }
    }

    public void setListener(GroupChangeListener l) {
        listener = l;
    }

    public void refreshSelection() {
        if(selectedPosition != -1 && selectedPosition <= items.size()) {
            notifyItemChanged(selectedPosition);
        }
    }


    public interface GroupChangeListener {
        void onGroupChanged(FinderGroupData groupData, int pos);
    }
}
