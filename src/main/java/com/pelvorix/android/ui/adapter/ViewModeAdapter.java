/*
 * Serves nine grid cells whose look comes from the position alone: position / 3 picks the icon and
 * mode label, and position % 3 picks the size label. SortAdapter.bindCell builds or reuses the
 * cell view. The chosen cell is the one equal to mode, which is read from AppSettings when the
 * adapter is made and again on updateMode().
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvorix.android.pop.AppSettings;
import com.file.android.filemanaget.R;

/**
 * The view-mode cells of the view dialog, three rows of three: icons (positions 0-2), list (3-5)
 * and details (6-8), each small, medium and large. The cell of mode is highlighted.
 */
public class ViewModeAdapter extends BaseAdapter {
    private static final int[] ICONS = {R.drawable.toolbar_view_icon, R.drawable.toolbar_view_list,
            R.drawable.toolbar_view_detail};
    private static final int[] LABELS = {R.string.view_mode_icon, R.string.view_mode_list, R.string.view_mode_detail};
    private static final int[] SIZES = {R.string.view_size_small, R.string.view_size_medium, R.string.view_size_large};

    protected final Context context;
    /** The position shown as chosen. */
    protected int mode;

    public ViewModeAdapter(Context context) {
        this.context = context;
        updateMode();
    }

    /**
     * Takes the saved view mode as the chosen cell.
     */
    public void updateMode() {
        // Only reads the setting; the grid shows the new choice once the adapter redraws, for
        // example after notifyDataSetChanged().
        mode = AppSettings.getInstance().getViewMode();
    }

    @Override
    public int getCount() {
        return 9;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 7 gives ICONS[2] and LABELS[2] with SIZES[1], so the details icon with the
        // details and medium strings, marked when mode is 7.
        return SortAdapter.bindCell(context, convertView, context.getResources().getDrawable(ICONS[position / 3]),
                context.getString(LABELS[position / 3]) + " " + context.getString(SIZES[position % 3]),
                position == mode);
    }
}
