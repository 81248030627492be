/*
 * Adapts transfer history into a grouped list, with HistoryGroup headers bound by
 * HistoryGroupHolder and TransferLocalFile rows bound by HistoryItemHolder. Each create override
 * inflates one of the two layouts. Each bind override casts the holder and passes the group with
 * its open state, or the item with its SelectableItem, straight through.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.view.TransferPage;
import com.file.android.filemanaget.R;

public class SenderHistoryAdapter extends BaseRecyclerAdapter<TransferPage.HistoryGroup, TransferLocalFile> {

    private Listener listener;

    public SenderHistoryAdapter(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        // Inflating with a null parent drops the layout parameters of the layout's root, so the
        // RecyclerView's layout manager supplies default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.file_transfer_group_item, null);
        HistoryGroupHolder holder = new HistoryGroupHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_transfer_history_item, null);
        HistoryItemHolder holder = new HistoryItemHolder(view);
        return holder;
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, ItemHolder item, TransferPage.HistoryGroup group, boolean isOpen) {
        HistoryGroupHolder h = (HistoryGroupHolder) holder;
        h.bindGroup(group, isOpen);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, SelectableItem selectableItem, TransferLocalFile item) {
        HistoryItemHolder h = (HistoryItemHolder) holder;
        // The SelectableItem is passed through so that checkbox changes in the row can report
        // which entry they belong to.
        h.bindItem(item, selectableItem);
    }

    @Override
    public void bindEmptyHolder(RecyclerView.ViewHolder holder) {
    }

    public interface Listener {

    }
}
