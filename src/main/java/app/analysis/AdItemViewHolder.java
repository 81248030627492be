/*
 * A card view holder that remembers its card type and a checked flag. The adapters that create it
 * set and read the flag, so they can tell whether an ad was already bound to this holder.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder of one card that knows its card type, so adapters can bind ad cards only once: the
 * checked flag records that an ad was bound into this holder.
 */
public class AdItemViewHolder extends RecyclerView.ViewHolder {

    protected final Context context;
    protected final String type;
    /**
     * This starts false for a new holder. It is reset only through setChecked, so a recycled
     * holder keeps its old value until an adapter clears it.
     */
    private boolean checked;

    public AdItemViewHolder(Context context, View itemView, String type) {
        super(itemView);
        this.context = context;
        this.type = type;
    }

    public boolean isAdType() {
        // A literal type of "ad" marks an ad card. Calling equals on the literal makes a null type
        // simply count as not an ad.
        return "ad".equals(type);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
