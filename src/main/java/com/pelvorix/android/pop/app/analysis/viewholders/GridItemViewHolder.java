/*
 * Binds one analysis child file into a grid or list cell. It sizes the cell, picks the entry whose
 * icon is drawn, and sets a label that may carry an item count. It also shows a selection
 * checkbox. The owner must call setItemSize before bindItem, and in grid mode also setColumnCount
 * and setGridMode, because bindItem reads those fields on every call.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.view.FileThumbnailResolver;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.AnalysisData;
import app.analysis.AppEntry;
import app.analysis.FileIconLoader;

public class GridItemViewHolder extends FileGridItemViewHolder {
    protected int itemSize;
    protected int columnCount;
    protected boolean gridMode = false;

    public GridItemViewHolder(View itemView) {
        super(itemView,null);
    }

    @Override
    public void findViews() {
        iconView = (ImageView) itemView.findViewById(R.id.view);
        nameView = (TextView) itemView.findViewById(R.id.message);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }

    public void bindItem(int position, AnalysisData.AnalysisChild child, boolean isChoosing) {
        FileSystemEntry fileEntry = child.file;
        itemView.setBackgroundResource(R.drawable.background_content_grid);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
        itemView.setLayoutParams(relativeLayoutParams);
        if (gridMode) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so in grid mode the cell keeps its square
            // width but takes its height from its content; this edits the same params object
            // already attached above.
            relativeLayoutParams.height = -2;
            int large = itemView.getResources().getDimensionPixelOffset(R.dimen.dp_25);
            int small = itemView.getResources().getDimensionPixelOffset(R.dimen.dp_9);
            // columnCount must be nonzero here or the modulo throws. With 3 columns, positions 0
            // and 3 are first-column cells and get the large left padding, and positions 2 and 5
            // get the large right padding; with one column a cell is both.
            boolean isFirstColumn = position % columnCount == 0;
            boolean isLastColumn = ((position + 1) % columnCount == 0);
            itemView.setPadding(isFirstColumn ? large : small, small, isLastColumn ? large : small, small);
            // The icon is square and narrower than the cell by one large and one small padding:
            // with itemSize 300 px, large 50 px and small 18 px it comes to 232 px.
            int iconSize = relativeLayoutParams.width - large - small;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconView.setLayoutParams(params);
        }
        FileSystemEntry displayFileEntry = fileEntry;
        // App entries are drawn as they are. Other entries may be swapped for what
        // FileThumbnailResolver returns, falling back to the original on null. Only the icon uses
        // the swapped entry; the label still reads the original.
        if (!(fileEntry instanceof AppEntry)) {
            final FileSystemEntry externalFileEntry = FileThumbnailResolver.resolve(fileEntry, false);
            displayFileEntry = externalFileEntry != null ? externalFileEntry : fileEntry;
        }
        FileIconLoader.displayFileIconWithType(displayFileEntry, iconView, R.drawable.format_picture);
        Object count = fileEntry.getExtra("item_count");
        // An "item_count" extra appends the count in parentheses, and middle ellipsizing keeps
        // that suffix visible when the name is long.
        if (count != null) {
            nameView.setText(formatCountText(fileEntry.getName(), count));
            nameView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        } else {
            nameView.setText(fileEntry.getName());
            nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }
        checkBox.setClickable(false);
        checkBox.setChecked(child.selected);
        checkBox.setVisibility(isChoosing ? View.VISIBLE : View.GONE);

    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }
    /**
     * For name "Photos" and count 12 this gives "Photos(12)", with "Photos" at 15 dip and "(12)"
     * at 12 dip.
     */
    private SpannableString formatCountText(String name, Object count) {
        String counterText = name + "(" + count + ")";
        SpannableString spannableString = new SpannableString(counterText);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), name.length(), counterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
