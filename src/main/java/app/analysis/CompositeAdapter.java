/*
 * Puts two fixed header rows ahead of a wrapped delegate adapter in one list. Header rows take
 * view types 1 and 2, and every delegate type is shifted up by viewTypeOffset so the two ranges do
 * not meet. Creation and binding shift types and positions back before calling the delegate. The
 * second header shows classify views from the TopClassifyManager, whose counts setCounts updates.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelvorix.android.ui.topclassify.TopClassifyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompositeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> delegate;
    private List<IntHolder> headers;

    private TopClassifyManager classifier;

    private static int viewTypeOffset = 50;

    public CompositeAdapter(Context context){
        this.context = context;
        headers = new ArrayList<>();

        classifier = new TopClassifyManager("", this.context,null);
        addHeader(new IntHolder(1));
        addHeader(new IntHolder(2));
    }

    public void setDelegate(RecyclerView.Adapter<RecyclerView.ViewHolder> delegate) {
        this.delegate = delegate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1){
            return new TransferSendReceiveHolder(context);
        } else if (viewType == 2){
            return new ClassifyItemHolder(context);
        } else {
            // Undo the offset: a delegate row reported as type 50 is created by the delegate as
            // type 0.
            return delegate.onCreateViewHolder(parent,viewType - viewTypeOffset);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1){

        } else if (getItemViewType(position) == 2 ){
            ClassifyItemHolder holder1 = (ClassifyItemHolder) holder;
            holder1.bindItem(classifier.getViews());

        } else {
            // Positions after the headers map back by the header count: with two headers, list
            // position 5 is delegate position 3.
            int pos = position - headers.size();
            delegate.onBindViewHolder(holder,pos);
        }
    }

    @Override
    public int getItemCount() {
        // Without a delegate only the headers count, so getItemViewType never reaches the null
        // delegate.
        return delegate == null ?headers.size(): delegate.getItemCount() + headers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()){
            return headers.get(position).value;
        }
        return viewTypeOffset + delegate.getItemViewType(position - headers.size());
    }

    public void setCounts(Map<Integer, Integer> infos) {
        // Null or empty maps are ignored and leave the classifier's counts unchanged.
        if(classifier == null || infos == null || infos.size() <=0)
            return;
        classifier.setCounts(infos);
    }

    private void addHeader(IntHolder holder){
        insertHeader(holder, headers.size());
    }

    private void insertHeader(IntHolder holder, int index){
        headers.add(index, holder);
    }
}
