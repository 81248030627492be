/*
 * An adapter for a fixed list of three app categories, each pairing a path with a label from
 * resources. The constructor builds the items once from two parallel arrays. getView fills a popup
 * row with the label, and callers read the path of the chosen row through getItem.
 */
package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app page's categories, as its category popup lists them: the apps the user installed, the
 * system's apps and the APK files on the storage.
 */
public class CategoryListAdapter extends BaseAdapter {
    /**
     * PATHS and LABELS are matched by index, so they must keep the same length and order; the
     * constructor walks PATHS and uses the same index into LABELS.
     */
    private static final String[] PATHS = {"app://user", "app://system", "apk://"};
    private static final int[] LABELS = {R.string.app_manager_category_user, R.string.app_manager_category_system,
            R.string.app_manager_category_all_apk};

    private final Context context;
    private final List<CategoryItem> items = new ArrayList<>();

    public CategoryListAdapter(Context context) {
        this.context = context;
        for (int i = 0; i < PATHS.length; i++) {
            items.add(new CategoryItem(PATHS[i], context.getString(LABELS[i])));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is reset; otherwise a new row is inflated
        // without attaching it, because the list attaches it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_catgory_pop_item, parent, false);
        ((TextView) view.findViewById(R.id.item_text)).setText(items.get(position).label);
        return view;
    }

    /** A category: the path that lists it and its name. */
    public static class CategoryItem {
        public final String path;
        public final String label;

        CategoryItem(String path, String label) {
            this.path = path;
            this.label = label;
        }
    }
}
