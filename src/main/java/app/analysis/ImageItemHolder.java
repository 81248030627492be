/*
 * Binds a local file as an image tile whose non-clickable checkbox mirrors the item's selected
 * flag. bindItem loads the icon, shows the checkbox only in selection mode, and restores the flag
 * while no listener is attached. It then installs a listener that writes changes back to the item
 * and forwards them to item.thumbnail when set. A tap opens the entry outside selection mode and
 * toggles it inside; a long press checks it.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.TransferPage;
import com.file.android.filemanaget.R;

public class ImageItemHolder extends BaseItemHolder {

    public ImageView icon;

    public ImageItemHolder(Context context) {
        super(context, R.layout.file_send_classify_image_item);
    }

    @Override
    protected void initViews(View view) {
        icon = view.findViewById(R.id.view);
        checkBox = view.findViewById(R.id.checkbox);
        // Because the box is not clickable, taps fall through to itemView's listener, which is the
        // only place taps toggle it.
        checkBox.setClickable(false);
        checkBox.setChecked(false);
    }

    @Override
    public void bindItem(Object data) {
        // This is cleared first so that setChecked below, on a recycled holder, does not call the
        // listener of the item previously bound here.
        checkBox.setOnCheckedChangeListener(null);
        final TransferLocalFile item = (TransferLocalFile) data;

        ThumbnailLoader.loadIcon(item, icon);

        if (TransferPage.isSelecting) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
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
            public void onClick(View v) {
                if (!TransferPage.isSelecting) {
                    String path = item.getFullPath();
                    if (item.getFileType().isDirectory()) {
                        FileExplorerActivity.getInstance().openPath(path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(item);
                    }
                } else {
                    checkBox.setChecked(!item.selected);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                checkBox.setChecked(true);
                return true;
            }
        });
    }
}
