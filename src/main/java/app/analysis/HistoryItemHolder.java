/*
 * Binds one transfer-history row: an icon, the display name or the file name, a count label or the
 * formatted size, a date, and an icon that marks the file as sent or received. Unlike the
 * BaseItemHolder subclasses, it is built from a view that is already inflated. It also receives
 * the adapter's SelectableItem and forwards it to item.thumbnail on each checkbox change.
 * TransferPage.isSelecting decides whether the more button or the checkbox is shown. The more
 * button, a long press and the checkbox all change item.selected through the single checked
 * listener.
 */
package app.analysis;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.TransferPage;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class HistoryItemHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;

    public AppCompatCheckBox checkBox;
    public ImageView moreView;
    public ImageView sendView;

    /**
     * This formatter is shared by every bind of this holder, and SimpleDateFormat keeps mutable
     * state, so calls must stay on one thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public HistoryItemHolder(View itemView) {
        super(itemView);

        initViews();
    }

    public void initViews() {
        iconView = (ImageView) itemView.findViewById(R.id.file_transfer_icon);
        moreView = (ImageView) itemView.findViewById(R.id.grid_item_more_iv);
        sendView = (ImageView) itemView.findViewById(R.id.file_transfer_img_send);
        nameView = itemView.findViewById(R.id.tv_file_name);
        sizeView = itemView.findViewById(R.id.tv_file_size);
        dateView = itemView.findViewById(R.id.file_transfer_txt_date);
        checkBox = itemView.findViewById(R.id.file_transfer_item_right_icon_iv);

        moreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A usage counter is recorded, then only this row switches to its checkbox and
                // checks it; the next bind resets visibility from TransferPage.isSelecting.
                UsageReporter.getInstance().recordCounter("sender", "history", true);
                moreView.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
            }
        });
    }

    public void bindItem(final TransferLocalFile data, final BaseRecyclerAdapter.SelectableItem selectableItem) {
        final TransferLocalFile item = data;

        ThumbnailLoader.loadIcon(item, iconView);

        // A non-empty displayName is used; a null or empty one falls back to getName().
        if (TextUtils.isEmpty(item.displayName)) {
            nameView.setText(item.getName());
        } else {
            nameView.setText(item.displayName);
        }
        // For checked items the size slot shows sortIndex with a label appended (for example 3
        // followed by the detail_item string); all other items show their formatted byte size.
        if (item.checked) {
            sizeView.setText(item.sortIndex + FileExplorerActivity.getInstance().getString(R.string.detail_item));
        } else {
            sizeView.setText(FormatUtils.formatSize(item.getSize()));
        }
        String dateStr = dateFormat.format(item
                .getLastModified());
        dateView.setText(dateStr);

        // The old listeners are cleared before setChecked below restores state, so that restoring
        // this item cannot fire the callback of the item previously bound to this holder.
        checkBox.setOnCheckedChangeListener(null);
        itemView.setOnLongClickListener(null);

        checkBox.setChecked(item.selected);
        // 0 marks a sent file, anything else a received one
        if (item.fileType2 == 0) {
            sendView.setImageResource(R.drawable.file_send_img_send);
        } else {
            sendView.setImageResource(R.drawable.file_send_img_receive);
        }

        if (TransferPage.isSelecting) {
            moreView.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                item.selected = isChecked;

                if (item.thumbnail != null) {
                    // This passes the SelectableItem given to this bind, where the other holders
                    // pass null.
                    item.thumbnail.onItemChecked(item, isChecked, selectableItem);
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
