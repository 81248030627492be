/*
 * Dialog offering view modes and sort orders as tile grids in one scrolling layout. setupContent,
 * called from the constructor, binds a three-by-three view grid to positions 0 to 8 and a
 * two-by-four sort grid to positions 0 to 7. Each click passes its position to the matching
 * listener. View clicks made in the file explorer on a tracked path are also reported as an event.
 * Subclasses override setupContent to reuse the protected fields and bindSortRow, and can grey out
 * sort columns with updateIconsEnabled.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewModeDialog extends BaseDialog {
    /**
     * Tiles per row. A tile's position is columns times the row index plus its column.
     */
    protected final int gridColumns = 3;
    protected final int sortColumns = 4;
    protected View viewRow;
    protected View row1;
    protected View row2;
    protected View row3;
    protected View sortGroup;
    protected View sortRow1;
    protected View sortRow2;
    protected com.pelvorix.android.ui.adapter.SortAdapter adapter;
    protected ViewModeListener viewListener;
    protected SortListener sortListener;
    ScrollView scrollView;
    private com.pelvorix.android.ui.adapter.ViewModeAdapter viewAdapter;

    public ViewModeDialog(Context context) {
        super(context);
        setTitle(R.string.action_view);
        // Runs while this constructor is still executing, so an override in a subclass runs before
        // that subclass's own field initializers.
        setupContent();
    }

    protected void setupContent() {
        scrollView = (ScrollView) WrappedLayoutInflater.wrap(mContext).inflate(R.layout.dialog_grid_view, null);

        viewRow = scrollView.findViewById(R.id.view);
        row1 = viewRow.findViewById(R.id.row1);
        row2 = viewRow.findViewById(R.id.row2);
        row3 = viewRow.findViewById(R.id.row3);
        viewAdapter = new com.pelvorix.android.ui.adapter.ViewModeAdapter(mContext);
        bindViewRow(row1, 0);
        bindViewRow(row2, 1);
        bindViewRow(row3, 2);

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
    }

    public void setViewListener(ViewModeListener viewModeListener) {
        viewListener = viewModeListener;
    }

    public void setSortListener(SortListener sortListener1) {
        sortListener = sortListener1;
    }

    private void bindViewRow(View row, int rowIndex) {
        View index = row.findViewById(R.id.grid1);
        // Row index 2 gives base 6, so grid1 to grid3 become positions 6, 7 and 8.
        int base = gridColumns * rowIndex;
        bindViewItem(index, base);
        bindViewItem(row.findViewById(R.id.grid2), base + 1);
        bindViewItem(row.findViewById(R.id.grid3), base + 2);
    }

    private void bindViewItem(View itemView, final int position) {
        viewAdapter.getView(position, itemView, null).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reporting needs the explorer activity as context and a tracked current path;
                // otherwise only the listener is called.
                if (mContext instanceof FileExplorerActivity) {
                    if (PathUtils.isTrackedPath(((FileExplorerActivity) mContext).getCurrentPath())) {

                        String view_mode = "";
                        // Positions run icon, list, then detail, with three sizes each. For
                        // example, row 2 grid3 is position 8, which maps to "detail3". A position
                        // outside 0 to 8 leaves the name empty, and no report is sent.
                        switch (position) {
                            case 0:
                                view_mode = "icon1";
                                break;
                            case 1:
                                view_mode = "icon2";
                                break;
                            case 2:
                                view_mode = "icon3";
                                break;
                            case 3:
                                view_mode = "list1";
                                break;
                            case 4:
                                view_mode = "list2";
                                break;
                            case 5:
                                view_mode = "list3";
                                break;
                            case 6:
                                view_mode = "detail1";
                                break;
                            case 7:
                                view_mode = "detail2";
                                break;
                            case 8:
                                view_mode = "detail3";
                                break;
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("view", view_mode);
                            if (!TextUtils.isEmpty(view_mode)) {
                                // Sends event "sd" carrying a single "view" field.
                                EventReporter.getInstance().report("sd", jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs after reporting, whether or not an event was sent.
                if (viewListener != null) {
                    viewListener.onSelect(position);
                }
            }
        });
    }

    /**
     * Protected so subclasses that rebuild the layout can bind sort rows. Row index 1 gives base
     * 4, which covers positions 4 to 7.
     */
    protected void bindSortRow(View row, int rowIndex) {
        View index = row.findViewById(R.id.grid1);
        int base = sortColumns * rowIndex;
        bindSortItem(index, base);
        bindSortItem(row.findViewById(R.id.grid2), base + 1);
        bindSortItem(row.findViewById(R.id.grid3), base + 2);
        bindSortItem(row.findViewById(R.id.grid4), base + 3);
    }

    private void bindSortItem(View itemView, final int position) {
        adapter.getView(position, itemView, null).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sortListener != null) {
                    sortListener.onSelect(position);
                }
            }
        });
    }

    /**
     * Greys out one sort column, 0 to 3 for grid1 to grid4, in both sort rows. Both tiles are
     * disabled so their click listeners no longer fire, the view with that id under sortGroup gets
     * gray text, and both icons are dimmed. Any other value returns with no change. A failure to
     * find or cast a view is logged, and the steps already done stay applied.
     */
    protected void updateIconsEnabled(int viewMode) {
        int groupId = 0;
        int labelRes = 0;
        int viewId = 0;
        // Each case sets all three ids to the same grid id; the two rows tell the tiles apart.
        switch (viewMode) {
            case 0:
                viewId = R.id.grid1;
                labelRes = R.id.grid1;
                groupId = R.id.grid1;
                break;
            case 1:
                viewId = R.id.grid2;
                labelRes = R.id.grid2;
                groupId = R.id.grid2;
                break;
            case 2:
                viewId = R.id.grid3;
                labelRes = R.id.grid3;
                groupId = R.id.grid3;
                break;
            case 3:
                viewId = R.id.grid4;
                labelRes = R.id.grid4;
                groupId = R.id.grid4;
                break;
            default:
                return;
        }
        try {
            View view = sortRow1.findViewById(viewId);
            View group = sortRow2.findViewById(groupId);

            view.setEnabled(false);
            group.setEnabled(false);

            TextView textView = (TextView) sortGroup.findViewById(labelRes);
            textView.setTextColor(Color.GRAY);

            ESImageView iconView1 = (ESImageView) view.findViewById(R.id.icon);
            ESImageView iconView2 = (ESImageView) group.findViewById(R.id.icon);
            // API 16 and later use ESImageView's translucency to dim the icons.
            if (Build.VERSION.SDK_INT >= 16) {
                iconView1.setTranslucent(true);
                iconView2.setTranslucent(true);
            } else {
                // LightingColorFilter(1, GRAY) scales red and green to 0 and blue by 1/255, then
                // adds 0x88 to each channel. Every icon pixel therefore becomes roughly gray
                // 0x888888 while keeping its alpha.
                ColorFilter colorFilter = new LightingColorFilter(1, Color.GRAY);
                iconView1.setColorFilter(colorFilter);
                iconView2.setColorFilter(colorFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives view positions 0 to 8, or 0 and 1 from the category variant.
     */
    public interface ViewModeListener {
        void onSelect(int n);
    }

    /**
     * Receives sort positions 0 to 7.
     */
    public interface SortListener {
        void onSelect(int n);
    }

}
