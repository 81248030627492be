package app.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.ui.view.TripleStateCheckBox;
import com.file.android.filemanaget.R;

/**
 * A junk group's header row: name, size, the check box of all its items, and the arrow that
 * opens or closes it.
 */
public class JunkCleanHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView name;
    public final TextView size;
    public final TripleStateCheckBox checkBox;
    public final View checkboxWrap;
    public final View divider;
    private final ImageView arrow;

    public JunkCleanHeaderViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.junk_name);
        size = itemView.findViewById(R.id.junk_size);
        checkBox = itemView.findViewById(R.id.junk_checkbox);
        checkboxWrap = itemView.findViewById(R.id.junk_checkbox_wrap);
        divider = itemView.findViewById(R.id.junk_divider);
        arrow = itemView.findViewById(R.id.junk_arrow);
    }

    /** collapsed: the arrow points down (the group opens), else up. */
    public void setArrowState(boolean collapsed) {
        arrow.setImageResource(collapsed ? R.drawable.icon_downarrow : R.drawable.icon_uparrow);
    }
}
