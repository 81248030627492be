/*
 * Maps between grid positions and AppSettings sort types with two inverse formulas. The saved sort
 * type is converted to a position once, in the constructor, and a cell is highlighted when its
 * position matches. bindCell is package-wide and shared, so other view dialogs can draw cells the
 * same way.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

/**
 * The sort cells of the view dialogs: two rows of four (name, type, size, date), ascending on the
 * first row and descending on the second. Position p is sort type (p % 4) * 2 + p / 4, the
 * numbering AppSettings keeps (0 name ascending, 1 name descending, 2 type ascending ...). The
 * cell of the saved sort, or of the position given to setHighlightPosition, is highlighted.
 */
public class SortAdapter extends BaseAdapter {
    public static final int COLUMNS = 4;
    /**
     * Ordered by grid position: the first four are the ascending cells and the last four the
     * descending ones. The array's length sets the cell count.
     */
    private static final int[] ICONS = {R.drawable.toolbar_sort_name_ascending, R.drawable.toolbar_sort_type_ascending,
            R.drawable.toolbar_sort_size_ascending, R.drawable.toolbar_sort_time_ascending,
            R.drawable.toolbar_sort_name_descending, R.drawable.toolbar_sort_type_descending,
            R.drawable.toolbar_sort_size_descending, R.drawable.toolbar_sort_time_descending};
    /**
     * Indexed by column, so the two rows share the same four labels.
     */
    private static final int[] LABELS = {R.string.sort_by_name, R.string.sort_by_type, R.string.sort_by_size,
            R.string.sort_by_time};

    private final Context context;
    private int highlightPosition;

    public SortAdapter(Context context) {
        this.context = context;
        // The saved sort is read once here, so later changes to it are not seen unless
        // setHighlightPosition is called.
        highlightPosition = toPosition(AppSettings.getInstance().getSortType());
    }

    /**
     * The sort type of a cell.
     */
    public static int toSortType(int position) {
        // For example, position 5 (second row, second column) gives (5 % 4) * 2 + 5 / 4 = 3, type
        // descending.
        return (position % COLUMNS) * 2 + position / COLUMNS;
    }

    public static int toPosition(int sortType) {
        // The inverse of toSortType: for example, sort type 3 gives 3 / 2 + (3 % 2) * 4 = 5. Only
        // types 0 to 7 map to a cell.
        return (sortType / 2) + (sortType % 2) * COLUMNS;
    }

    public void setHighlightPosition(int position) {
        // Affects only cells bound after this call; cells already drawn keep their old look until
        // they are bound again.
        highlightPosition = position;
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        // Gives the sort type, not the position, so a click listener can use it directly.
        return toSortType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindCell(context, convertView, ThemeManager.getInstance().getDrawable(ICONS[position]),
                context.getString(LABELS[position % COLUMNS]), position == highlightPosition);
    }

    /**
     * Fills a cell of the view dialogs (the given view, or a new one): its icon, its label, and
     * the highlight of the chosen cell.
     */
    static View bindCell(Context context, View convertView, Drawable icon, CharSequence label, boolean chosen) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = WrappedLayoutInflater.wrap(context);
            v = inflater.inflate(R.layout.item_context_menu, null);
        }
        ((ImageView) v.findViewById(R.id.icon)).setImageDrawable(icon);
        ((TextView) v.findViewById(R.id.label)).setText(label);
        // The background is set on every bind because recycled views may still carry the highlight
        // of another cell.
        v.setBackgroundResource(chosen ? R.drawable.popupbox_content_selected
                : R.drawable.popupbox_listview_selector);
        return v;
    }
}
