/*
 * Base ViewHolder that inflates a card layout with no parent, forces its root to fill the width
 * and wrap its height, then hands the root to the subclass through bindItemView.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 卡片ViewHolder基类，itemView宽度撑满、高度自适应
 */
public abstract class BaseCardHolder extends RecyclerView.ViewHolder {

    protected Context context;

    public BaseCardHolder(Context context, int layoutRes) {
        super(LayoutInflater.from(context).inflate(layoutRes, null));
        this.context = context;
        // Inflating with a null parent can leave the root without layout params, so they are
        // created here when missing.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Runs inside this constructor, before any subclass field initializer or constructor body.
        bindItemView(itemView);
    }

    protected abstract void bindItemView(View itemView);
}
