/*
 * Builds the sort picker from the shared grid layout by hiding the other sections and the fourth
 * column and filling the six remaining cells through SortMenuAdapter. Each cell's click listener
 * looks its position up in sortOptions, stores the matching sort type in AppSettings and passes it
 * to the OnSortListener. The click path does not dismiss the dialog.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import android.util.Pair;
import com.file.android.filemanaget.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Two rows of three sort cells; a tap maps the grid position to a stored sort type.
 */
public class SortTypeDialog extends BaseDialog {
    /**
     * Static and shared by every dialog; a tap scans it in order for the entry whose first value
     * equals the cell position.
     */
    static List<Pair<Integer, Integer>> sortOptions = new LinkedList<Pair<Integer, Integer>>();

    // grid position -> sort type
    static {
        // Grid position to sort type: positions 1 and 3 map to types 2 and 1, and 2 and 4 map to 4
        // and 3, so cell order is not type order.
        sortOptions.add(new Pair<Integer, Integer>(0, 0));
        sortOptions.add(new Pair<Integer, Integer>(1, 2));
        sortOptions.add(new Pair<Integer, Integer>(2, 4));
        sortOptions.add(new Pair<Integer, Integer>(3, 1));
        sortOptions.add(new Pair<Integer, Integer>(4, 3));
        sortOptions.add(new Pair<Integer, Integer>(5, 5));
    }

    /**
     * Cells per row; a cell's position is row * columnCount + column, from 0 to 5.
     */
    private final int columnCount = 3;
    private SortMenuAdapter adapter;
    private OnSortListener listener;
    private View sortView;
    private View row1View;
    private View row2View;

    public SortTypeDialog(Context context) {
        super(context);
        setTitle(R.string.action_sort);
        initViews();
    }

    protected void initViews() {
        View rootView = WrappedLayoutInflater.wrap(mContext).inflate(R.layout.dialog_grid_view, null);
        // Only the sort section of the shared layout is used, so the view section and its divider
        // are hidden.
        rootView.findViewById(R.id.view).setVisibility(View.GONE);
        rootView.findViewById(R.id.sort_divider).setVisibility(View.GONE);

        sortView = rootView.findViewById(R.id.sort);
        View titlePanel = sortView.findViewById(R.id.sort_title_panel);
        // The fourth column is hidden in the title and in both rows, leaving the three columns
        // that columnCount assumes.
        titlePanel.findViewById(R.id.grid4).setVisibility(View.GONE);
        sortView.findViewById(R.id.row1).findViewById(R.id.grid4).setVisibility(View.GONE);
        sortView.findViewById(R.id.row2).findViewById(R.id.grid4).setVisibility(View.GONE);

        row1View = sortView.findViewById(R.id.row1);
        row2View = sortView.findViewById(R.id.row2);

        // Supplies each cell's content by position; it must exist before the rows are bound.
        adapter = new SortMenuAdapter(mContext);

        int startIndex = 0;
        // Row 0 covers cells 0 to 2 and row 1 covers cells 3 to 5; for example, grid3 of row 1 is
        // cell 1*3+2 = 5.
        bindRow(row1View, startIndex++);
        bindRow(row2View, startIndex++);

        setContentView(rootView);
    }

    public void setOnSortListener(OnSortListener listener) {
        this.listener = listener;
    }

    private void bindRow(View root, int i) {
        // grid1 to grid3 take columns 0 to 2 of row i.
        View c1 = root.findViewById(R.id.grid1);
        bindCell(c1, i * columnCount);
        View c2 = root.findViewById(R.id.grid2);
        bindCell(c2, i * columnCount + 1);
        View c3 = root.findViewById(R.id.grid3);
        bindCell(c3, i * columnCount + 2);
    }

    private void bindCell(View c, final int i) {
        // The layout cell is passed to the adapter as the view to reuse, and the click listener
        // goes on the view the adapter returns.
        View c2 = adapter.getView(i, c, null);
        c2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, and the sort setting is not saved either.
                if (listener != null) {

                    for (Pair<Integer, Integer> option : sortOptions) {
                        // Saves the sort type before telling the listener, so the listener sees
                        // the new setting.
                        if (Integer.valueOf(option.first) == i) {
                            AppSettings.getInstance().setSortType(option.second);
                            listener.onSortSelected(option.second);
                            break;
                        }
                    }
                }
            }
        });
    }

    public interface OnSortListener {
        /**
         * sortId is the stored sort type taken from sortOptions, not the cell position.
         */
        void onSortSelected(int sortId);
    }
}
