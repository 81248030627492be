/*
 * Lists the items being scanned, one row each. A row shows a progress spinner until markChecked
 * flags it, and then shows an OK icon. setItems replaces the contents and resets every flag.
 * updateItem only rebinds a row. allChecked reports whether every row has been flagged.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.CleanItem;
import app.analysis.JunkScanItemViewHolder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JunkScanAdapter extends RecyclerView.Adapter {
    /**
     * Copy-on-write list. setItems clears and refills it in place, so the reference never changes.
     */
    private List<CleanItem> items;
    /**
     * Done flags indexed in step with items. setItems recreates the array at the new size before
     * the list contents are replaced.
     */
    private boolean[] checked;
    private Context context;

    public JunkScanAdapter(Context context) {
        this.context = context;
        items = new CopyOnWriteArrayList<CleanItem>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((JunkScanItemViewHolder) holder, position);
    }

    public JunkScanItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View frame = LayoutInflater.from(context).inflate(R.layout.junk_scan_item, parent, false);
        JunkScanItemViewHolder holder = new JunkScanItemViewHolder(frame);
        return holder;
    }

    public void bindHolder(JunkScanItemViewHolder holder, int position) {
        // A finished row swaps the spinner for the OK icon. INVISIBLE keeps both views' space, so
        // the row layout does not shift.
        if (checked[position]) {
            holder.okIcon.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.INVISIBLE);
        } else {
            holder.okIcon.setVisibility(View.INVISIBLE);
            holder.progress.setVisibility(View.VISIBLE);
        }
        CleanItem item = getItem(position);
        holder.name.setText(item.getName());
        holder.size.setText(FormatUtils.formatSize(item.getSize()));
        item.loadIcon(holder.icon);
    }

    private CleanItem getItem(int pos) {
        if (items == null)
            return null;
        return items.get(pos);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public synchronized void updateItem(CleanItem item) {
        notifyItem(item);
    }

    /**
     * The item is located with indexOf, so it is matched by equals. Items not in the list are
     * ignored.
     */
    public synchronized void markChecked(CleanItem item) {
        if (items == null)
            return;

        int pos = items.indexOf(item);
        if (pos < 0 || pos >= getItemCount())
            return;
        checked[pos] = true;
        notifyItemChanged(pos);
    }

    private void notifyItem(CleanItem item) {
        if (items == null) {
            return;
        }
        int pos = items.indexOf(item);
        if (pos < 0 || pos >= getItemCount())
            return;

        notifyItemChanged(pos);
    }

    public synchronized void setItems(List<CleanItem> items) {
        if (items == null)
            return;

        this.checked = new boolean[items.size()];
        Arrays.fill(checked, false);
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as no false flag is found, which includes an empty array after setItems
     * with an empty list.
     */
    public boolean allChecked() {
        for (int i = 0; i < checked.length; i++)
            if (!checked[i])
                return false;
        return true;
    }
}
