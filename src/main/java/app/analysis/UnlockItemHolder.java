/*
 * ViewHolder that wraps an UnlockCardView. It makes the card full width with wrapped height,
 * passes each LockItem to the card and sets the card's click listener field.
 */
package app.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.unlock.UnlockCardView;

/**
 * 主页已解锁工具卡片的ViewHolder
 */
public class UnlockItemHolder extends RecyclerView.ViewHolder {

    /**
     * Shadows the base itemView with the typed card.
     */
    private UnlockCardView itemView;

    public UnlockItemHolder(UnlockCardView itemView) {
        super(itemView);
        this.itemView = itemView;
        this.itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    }

    public void bindItem(LockItem item) {
        itemView.bind(item);
    }

    public void setUnlockListener(UnlockCardView.OnCardClickListener listener) {
        itemView.listener = listener;
    }
}
