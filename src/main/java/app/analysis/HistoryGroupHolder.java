/*
 * Binds a collapsible history group header. The title is the group name placed into a string
 * resource pattern, followed by the group's count in parentheses. The arrow points down while the
 * group is closed and up while it is open.
 */
package app.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.TransferPage;
import com.file.android.filemanaget.R;

import java.text.MessageFormat;

public class HistoryGroupHolder extends RecyclerView.ViewHolder {

    public TextView groupNameView;
    public View dividerView;
    public ImageView arrowView;

    public HistoryGroupHolder(View itemView) {
        super(itemView);
        initViews();
    }

    public void initViews() {
        groupNameView = itemView.findViewById(R.id.file_transfer_group_name);
        dividerView = itemView.findViewById(R.id.v_divider);
        arrowView = itemView.findViewById(R.id.iv_btn_uparrow);
    }

    public void bindGroup(TransferPage.HistoryGroup group, boolean isOpen) {
        try {
            String name = group.name;
            // MessageFormat substitutes the name for the pattern's first placeholder; for a count
            // of 5 the line below then appends "(5)".
            name = MessageFormat.format(FileExplorerActivity.getInstance().getString(R.string.sender_history_group_tile), name);

            name += "(" + group.count + ")";
            groupNameView.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isOpen) {
            arrowView.setImageResource(R.drawable.icon_downarrow);
        } else {
            arrowView.setImageResource(R.drawable.icon_uparrow);
        }
    }
}
