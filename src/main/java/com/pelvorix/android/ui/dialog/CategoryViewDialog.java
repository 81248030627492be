/*
 * Narrows the shared view-and-sort dialog to a category screen. The view section keeps only two
 * tiles in its first row, an album tile and a picture tile, and their clicks reach the inherited
 * view listener as positions 0 and 1. The sort section is built by the inherited helpers. Sort
 * columns 1 and 2 of both sort rows are greyed out when the explorer's current path is a
 * limited-sort path.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.view.BaseFileGridViewWrapper;
import com.file.android.filemanaget.R;

public class CategoryViewDialog extends ViewModeDialog {

    /**
     * Assigned inside setupContent, which the base constructor calls before this class's field
     * initializers run. The field must stay without an initializer, or that assignment would be
     * reset to null afterwards.
     */
    private com.pelvorix.android.ui.adapter.ViewModeAdapter adapter2;

    public CategoryViewDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupContent() {
        ScrollView scrollView = (ScrollView) WrappedLayoutInflater.wrap(mContext).inflate(R.layout.dialog_grid_view, null);

        // Reuses the shared grid layout, but only row1 of the view section is used, so rows 2 and
        // 3 are hidden.
        viewRow = scrollView.findViewById(R.id.view);
        row1 = viewRow.findViewById(R.id.row1);
        row2 = viewRow.findViewById(R.id.row2);
        row2.setVisibility(View.GONE);
        row3 = viewRow.findViewById(R.id.row3);
        row3.setVisibility(View.GONE);
        adapter2 = new com.pelvorix.android.ui.adapter.ViewModeAdapter(mContext) {
            @Override
            public void updateMode() {
                BaseFileGridViewWrapper browser = FileExplorerActivity.getInstance() != null ? FileExplorerActivity.getInstance().getCurrentBrowser() : null;
                if (browser != null) {
                    if (CategoryViewDialog.this.mContext instanceof FileExplorerActivity) {
                        mode = PathUtils.isPhotoPath(browser.getPath()) ? 1 : 0;
                    }
                } else {
                    mode = 0;
                }
            }
        };
        // Mode is set before bindAlbumRow asks this adapter for the tile views.
        adapter2.updateMode();
        bindAlbumRow(row1);

        sortGroup = scrollView.findViewById(R.id.sort);
        sortRow1 = sortGroup.findViewById(R.id.row1);
        sortRow2 = sortGroup.findViewById(R.id.row2);
        adapter = new com.pelvorix.android.ui.adapter.SortAdapter(mContext);
        bindSortRow(sortRow1, 0);
        bindSortRow(sortRow2, 1);
        setContentView(scrollView);
        scrollView.setScrollbarFadingEnabled(false);

        // The single | evaluates both settings, and the sort group and its divider are hidden only
        // when both are off.
        if (!(AppSettings.getInstance().isSortEnabled() | AppSettings.getInstance().isExtraSortEnabled())) {
            sortGroup.setVisibility(View.GONE);
            scrollView.findViewById(R.id.sort_divider).setVisibility(View.GONE);
        }
        String path = null;
        if (FileExplorerActivity.getInstance() != null) {
            path = FileExplorerActivity.getInstance().getCurrentPath();
        }
        // On a limited-sort path, columns 1 and 2 (grid2 and grid3) are greyed in both sort rows
        // through updateIconsEnabled.
        if (path != null && PathUtils.isLimitedSortPath(path)) {
            updateIconsEnabled(1);
            updateIconsEnabled(2);
        }
    }

    /**
     * Binds adapter2 positions 0 and 1 to the first two tiles, then overrides their icon and label
     * with the album and picture resources. grid3 is hidden, so the row shows two tiles.
     */
    private void bindAlbumRow(View row) {
        View grid1 = row.findViewById(R.id.grid1);
        bindAlbumItem(grid1, 0);
        ImageView iconView = (ImageView) grid1.findViewById(R.id.icon);
        iconView.setImageResource(R.drawable.history_pic_album);
        TextView labelView = (TextView) grid1.findViewById(R.id.label);
        labelView.setText(R.string.image_explore_album);

        View grid2 = row.findViewById(R.id.grid2);
        bindAlbumItem(grid2, 1);
        iconView = (ImageView) grid2.findViewById(R.id.icon);
        iconView.setImageResource(R.drawable.history_pic_mine);
        labelView = (TextView) grid2.findViewById(R.id.label);
        labelView.setText(R.string.category_picture);

        View grid3 = row.findViewById(R.id.grid3);
        grid3.setVisibility(View.GONE);
    }

    /**
     * The adapter fills the given tile view, and a click forwards the fixed position to the
     * inherited view listener. Clicks are ignored while no listener is set.
     */
    private void bindAlbumItem(View itemView, final int position) {
        adapter2.getView(position, itemView, null).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (viewListener != null) {
                    viewListener.onSelect(position);
                }
            }
        });
    }
}
