/*
 * Wraps another RecyclerView adapter and shows extra header views before its items and footer
 * views after them. Positions run as headers (0 to h-1), then inner items (h to h+n-1), then
 * footers. Header and footer view types are the keys under which their views are stored, so
 * onCreateViewHolder can wrap the stored view directly and send every other type to the inner
 * adapter. Inner positions are shifted by the header count on the way in, and the notifyInner
 * methods apply the same shift when the inner data changes. Grid and staggered grid layouts are
 * made to give headers and footers a full row.
 */
package com.pelvorix.android.ui.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import app.analysis.SparseViewArray;

public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter innerAdapter;
    /**
     * Header views are keyed from 100000 upward and footer views from 200000 upward; an inner view
     * type equal to one of these keys would get the header or footer view instead of an inner
     * holder.
     */
    private SparseViewArray<View> headerViews = new SparseViewArray<View>();
    private SparseViewArray<View> footerViews = new SparseViewArray<View>();

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter= adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header keys are checked before footer keys, and only a type found in neither map reaches
        // the inner adapter.
        if (null != headerViews.get(viewType)) {
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(headerViews.get(viewType)) {

            };
            return holder;
        } else if (null != footerViews.get(viewType)) {
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(footerViews.get(viewType)) {

            };
            return holder;
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header and footer holders wrap ready-made views, so they have nothing to bind.
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }

        // With 2 headers, adapter position 5 binds inner item 3.
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemViewType(int position) {

        if (isHeaderPosition(position)) {
            // A header's position is its index in headerViews.
            return headerViews.keyAt(position);
        }

        if (isFooterPosition(position)) {
            // With 1 header and 10 inner items, position 11 maps to footer index 0.
            return footerViews.keyAt(position - getHeaderCount() - getInnerItemCount());
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {

            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;

            // The current lookup is kept so that inner items still get the spans the inner
            // adapter's setup asked for.
            final GridLayoutManager.SpanSizeLookup originalLookup = ((GridLayoutManager) manager).getSpanSizeLookup();

            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup works from the view type, so a header or footer always spans
                    // every column.
                    int viewType = getItemViewType(position);
                    if (headerViews.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    } else if (footerViews.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    } else if (originalLookup != null) {
                        return originalLookup.getSpanSize(position);
                    }
                    // With no earlier lookup, an inner item takes one span.
                    return 1;
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);

        // Staggered grids have no span lookup, so headers and footers are widened through their
        // layout params when they are attached.
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(int position) {
        // Any position at or past the end of the inner items counts as a footer.
        return position >= getHeaderCount() + getInnerItemCount();
    }

    public int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public int getItemCount() {

        return getInnerItemCount() + getHeaderCount() + getFooterCount();

    }

    public void addHeader(View view) {
        addHeader(view, false);
    }

    public void addHeader(View view, boolean notify) {
        // Keys are the size plus 100000, so the first header gets 100000 and the second 100001.
        headerViews.put(headerViews.size() + 100000, view);
        if (notify) {
            // The new header takes the last header slot; every row after it moves down one, so
            // that range is marked changed.
            notifyItemInserted(getHeaderCount() - 1);
            if (getItemCount() - getHeaderCount() > 0) {
                notifyItemRangeChanged(getHeaderCount(), getItemCount() - getHeaderCount());
            }
        }
    }

    public void addFooter(View view, boolean notify) {
        int key = 200000;
        // The new key is one more than the largest footer key, and never less than 200000; keys
        // 200000 and 200003 give 200004.
        for (int i = 0; i < footerViews.size(); i++) {
            key = Math.max(key, footerViews.keyAt(i) + 1);
        }
        footerViews.put(key, view);
        if (notify) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeFooter(View view) {

        synchronized (footerViews) {
            int index = footerViews.indexOfValue(view);
            if (index != -1) {
                footerViews.removeAt(index);
                // The position is taken from the footer's index before removal; with 2 headers, 5
                // inner items and footer index 1, it is 8.
                int position = getHeaderCount() + getInnerItemCount() + index;
                notifyItemRemoved(position);
                // The rows after the removed one are refreshed only when more than one row remains
                // from that position on.
                if (getItemCount() - position > 1) {
                    notifyItemRangeChanged(position, getItemCount() - position);
                }
            }
        }
    }

    public void notifyInnerItemInserted(int index) {
        // Turns an inner index into an adapter position; with 3 headers, inner index 0 is position
        // 3.
        notifyItemInserted(index + getHeaderCount());
    }

    public void notifyInnerItemChanged(int position) {
        notifyItemChanged(position + getHeaderCount());
    }

    public void notifyInnerItemRemoved(int position) {
        position = position + getHeaderCount();
        notifyItemRemoved(position);
        if (getItemCount() - position > 1) {
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }
}
