/*
 * Shows a local file as a music row with an icon, the name, the formatted size and the
 * last-modified date, and ties a checkbox to the item's selected flag. initViews finds the views
 * once. bindItem runs on every bind and swaps between the checkbox and the more button according
 * to the static TransferPage.isSelecting flag. A tap opens the entry outside selection mode and
 * toggles the checkbox inside it. A long press or the more button checks the box, and the checkbox
 * listener writes each change back to the item and reports it to item.thumbnail when that is set.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.TransferPage;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.SimpleDateFormat;

public class ClassifyMusicHolder extends BaseItemHolder {

    public ImageView icon;
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public ImageView moreButton;

    public ClassifyMusicHolder(Context context) {
        super(context, R.layout.file_transfer_classify_music_item);
    }

    @Override
    protected void initViews(View view) {
        icon = view.findViewById(R.id.file_transfer_icon);

        nameView = view.findViewById(R.id.tv_file_name);
        sizeView = view.findViewById(R.id.tv_file_size);
        dateView = view.findViewById(R.id.file_transfer_txt_date);

        // This assigns the inherited checkBox field, so the listeners set here and in bindItem all
        // work on the same view.
        checkBox = view.findViewById(R.id.file_transfer_item_right_icon_iv);

        moreButton = view.findViewById(R.id.grid_item_more_iv);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The more button only reveals and checks the box. The item's selected flag is
                // updated by the checked-change listener installed in bindItem, and nothing
                // changes if the box is already checked.
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
            }
        });
    }

    @Override
    public void bindItem(Object data) {
        final TransferLocalFile item = (TransferLocalFile) data;

        ThumbnailLoader.loadIcon(item, icon);

        nameView.setText(item.getName());
        sizeView.setText(FormatUtils.formatSize(item.getSize()));
        // A new formatter is built on each bind and prints year-month-day in the default locale
        // and time zone.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd")
                .format(item.getLastModified());
        dateView.setText(dateStr);

        if (TransferPage.isSelecting) {
            checkBox.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }
        // Detach the listener of a previously bound item before restoring the state
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.selected);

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
                // Outside selection mode a tap opens the entry: a directory by its full path,
                // anything else as a file.
                if (!TransferPage.isSelecting) {
                    String path = item.getFullPath();
                    if (item.getFileType().isDirectory()) {
                        FileExplorerActivity.getInstance().openPath(path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(item);
                    }
                } else {
                    // This inverts item.selected rather than reading the box; the two agree
                    // because the box was set from the flag on bind and the listener copies every
                    // change back.
                    checkBox.setChecked(!item.selected);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press only ever checks, never unchecks. Returning true consumes the
                // press, so no click follows it.
                checkBox.setChecked(true);
                return true;
            }
        });
    }

}
