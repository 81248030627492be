/*
 * A base list row holder that inflates a layout by resource id, has subclasses find their views
 * once, and then fills the row from any data object through bindItem.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

public abstract class BaseItemHolder extends RecyclerView.ViewHolder {

    protected Context context;
    public CheckBox checkBox;

    public abstract void bindItem(Object data);

    protected abstract void initViews(View view);

    public BaseItemHolder(Context context, int itemLayoutId) {
        super(LayoutInflater.from(context).inflate(itemLayoutId, null));

        this.context = context;
        // initViews runs inside the super constructor, before any subclass field initializers, so
        // fields it assigns must not have initializers in the subclass.
        initViews(itemView);
    }

}
