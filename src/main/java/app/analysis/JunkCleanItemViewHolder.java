package app.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.ui.view.TripleStateCheckBox;
import com.file.android.filemanaget.R;

/**
 * A junk item's row: icon, name, size, the advice (or what cleaning did) and its check box.
 */
public class JunkCleanItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView name;
    public final TextView size;
    public final TextView advance;
    public final TextView advanceResult;
    public final TripleStateCheckBox checkBox;
    public final View checkboxWrap;

    public JunkCleanItemViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.junk_icon);
        name = itemView.findViewById(R.id.junk_name);
        size = itemView.findViewById(R.id.junk_size);
        advance = itemView.findViewById(R.id.junk_advance);
        advanceResult = itemView.findViewById(R.id.junk_advance_result);
        checkBox = itemView.findViewById(R.id.junk_checkbox);
        checkboxWrap = itemView.findViewById(R.id.junk_checkbox_wrap);
    }
}
