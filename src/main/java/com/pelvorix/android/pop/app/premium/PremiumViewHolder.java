/*
 * RecyclerView holder that inflates an item layout and caches child views by id. Repeated findView
 * calls for a found id search the view tree only once.
 */
package com.pelvorix.android.pop.app.premium;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PremiumViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;

    private PremiumViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    public static PremiumViewHolder inflate(Context context, int resID, ViewGroup parent) {
        // The view is inflated without attaching it to the parent, because RecyclerView adds item
        // views itself.
        View view = LayoutInflater.from(context).inflate(resID, parent, false);
        return new PremiumViewHolder(view);
    }

    /**
     * A missing id caches null and is searched again on the next call, because a stored null looks
     * the same as an absent entry. The cast is unchecked, so a wrong T fails at the caller's
     * assignment.
     */
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
