/*
 * Renders a local file as a grid cell with a thumbnail, its name in a fixed color, and a checkbox
 * that mirrors the item's selected flag. The checkbox cannot be clicked itself, so it changes only
 * through a cell tap in selection mode, a long press, or bindItem restoring the stored flag. Each
 * change from the user is written back to the item and passed to item.thumbnail when that is set.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.TransferPage;
import com.file.android.filemanaget.R;

public class GridItemHolder extends BaseItemHolder {

    public ImageView thumbnail;
    public TextView message;

    public GridItemHolder(Context context) {
        super(context, R.layout.grid_view_item);
    }

    @Override
    protected void initViews(View view) {
        // The background selector is set once per holder, so every item later bound to it keeps
        // the same background.
        itemView.setBackgroundResource(R.drawable.file_select_list_selector);
        thumbnail = (ImageView) view.findViewById(R.id.view);
        checkBox = view.findViewById(R.id.checkbox);
        // Because the box is not clickable, taps on it fall through to itemView, whose click
        // listener does the toggling.
        checkBox.setClickable(false);
        checkBox.setChecked(false);

        message = (TextView) view.findViewById(R.id.message);
    }

    @Override
    public void bindItem(Object data) {
        final TransferLocalFile item = (TransferLocalFile) data;

        ThumbnailLoader.loadIcon(item, thumbnail);

        if (TransferPage.isSelecting) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Detach the listener of a previously bound item before restoring the state
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.selected);

        // The text color is applied again on every bind and is read through the application
        // instance rather than the holder's context.
        message.setTextColor(FexApplication.getInstance().getResources().getColor(R.color.c_cc000000));
        message.setText(item.getName());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.selected = isChecked;

                if (item.thumbnail != null) {
                    item.thumbnail.onItemChecked(item, isChecked, null);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!TransferPage.isSelecting) {
                    String path = item.getFullPath();
                    if (item.getFileType().isDirectory()) {
                        FileExplorerActivity.getInstance().openPath(path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(item);
                    }
                } else {
                    // The toggle goes through the checkbox so that the listener above updates
                    // item.selected and notifies item.thumbnail.
                    checkBox.setChecked(!item.selected);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press checks the box even outside selection mode; returning true stops a
                // click from following.
                checkBox.setChecked(true);
                return true;
            }
        });
    }
}
