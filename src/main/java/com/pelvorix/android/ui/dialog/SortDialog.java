/*
 * Standalone sort picker built from the shared grid layout, with the view section and its divider
 * hidden. Its two rows of four tiles map to adapter positions 0 to 7. A click passes that position
 * to the listener set through setSortListener. The second constructor also marks one position as
 * highlighted.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.file.android.filemanaget.R;

public class SortDialog extends BaseDialog {

    private final int columns = 4;
    private com.pelvorix.android.ui.adapter.SortAdapter adapter;
    private ViewModeDialog.SortListener listener;
    private View viewTop;
    private View row1;
    private View row2;

    public SortDialog(Context context) {
        super(context);
        setTitle(R.string.action_sort);
        setupGrid(false, 0);
    }

    /**
     * index is passed to SortAdapter.setHighlightPosition before the tiles are bound.
     */
    public SortDialog(Context context, int index) {
        super(context);
        setTitle(R.string.action_sort);
        setupGrid(true, index);
    }

    protected void setupGrid(boolean highlight, int index) {
        View content = WrappedLayoutInflater.wrap(mContext).inflate(R.layout.dialog_grid_view, null);
        content.findViewById(R.id.view).setVisibility(View.GONE);
        content.findViewById(R.id.sort_divider).setVisibility(View.GONE);
        viewTop = content.findViewById(R.id.sort);

        row1 = viewTop.findViewById(R.id.row1);
        row2 = viewTop.findViewById(R.id.row2);
        adapter = new com.pelvorix.android.ui.adapter.SortAdapter(mContext);
        if (highlight) {
            adapter.setHighlightPosition(index);
        }
        bindRow(row1, 0);
        bindRow(row2, 1);
        setContentView(content);
    }

    public void setSortListener(ViewModeDialog.SortListener sortListener) {
        listener = sortListener;
    }

    /**
     * A row covers positions columns*rowIndex to that value plus 3. Row index 1 gives base 4, so
     * grid1 to grid4 become positions 4, 5, 6 and 7.
     */
    private void bindRow(View row, int rowIndex) {
        View index = row.findViewById(R.id.grid1);
        int base = columns * rowIndex;
        bindItem(index, base);
        bindItem(row.findViewById(R.id.grid2), base + 1);
        bindItem(row.findViewById(R.id.grid3), base + 2);
        bindItem(row.findViewById(R.id.grid4), base + 3);
    }

    /**
     * The listener is read at click time, so it may be set after construction. Clicks before it is
     * set are ignored.
     */
    private void bindItem(View itemView, final int position) {
        adapter.getView(position, itemView, null).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
    }
}
