/*
 * Feeds a list widget with app categories. Position 0 always shows the store's all-category entry,
 * and positions 1 onward map to the category list the store returned when the adapter was built.
 * Rows reuse a recycled view through a tag holder and show a category's label, or its name when
 * the label is null.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.file.android.filemanaget.R;

import app.analysis.AppCategory;
import app.analysis.AppCategoryStore;

import java.util.List;

public class AppCategoryAdapter extends BaseAdapter {
    /**
     * Read once in the constructor and may be null; with a null list only the all-category row
     * exists.
     */
    private List<AppCategory> categories;
    Context context;

    public AppCategoryAdapter(Context context){
        super();
        this.context = context;
        this.categories = AppCategoryStore.getInstance().getCategories();
    }
    @Override
    public int getCount() {
        // One extra row for the all-category entry, so 4 categories give 5 rows and a null list
        // still gives 1.
        return categories != null ? 1 + categories.size() :1;
    }

    @Override
    public Object getItem(int i) {
        if(i == 0){
            return AppCategoryStore.getInstance().getAllCategory();
        }
        // Shifted by one because position 0 holds the all-category entry, so position 3 returns
        // categories.get(2).
        return categories != null ? categories.get(i -1) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = null;
        CategoryViewHolder holder;
        if (view == null) {
            holder = new CategoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.app_catgory_pop_item, null);

            holder.label = (TextView) convertView.findViewById(R.id.item_text);

            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (CategoryViewHolder) convertView.getTag();
        }
        AppCategory category = (AppCategory) getItem(i);
        // A null item leaves a reused row showing whatever text it last had.
        if(category==null){
            return convertView;
        }
        String label = category.getLabel();
        if(label==null){
            holder.label.setText(category.getName());
        }else{
            holder.label.setText(label);
        }

        return convertView;
    }

    static class CategoryViewHolder {
        TextView label;
    }
}
