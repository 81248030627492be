/*
 * Supplies the rows of a sort menu. Each row shows only an icon, and the row matching the stored
 * sort setting gets a selected background. The selected row comes from AppSettings through the
 * (index, type) pairs in SortTypeDialog.sortOptions. The icons are loaded once from ThemeManager
 * when the adapter is created.
 */
package com.pelvorix.android.ui.dialog;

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
import android.util.Pair;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;

class SortMenuAdapter extends BaseAdapter {

	private Drawable[] icons;
	private Context context;
	private int selectedIndex;
	/**
	 * getCount returns this fixed value. The constructor sizes icons from it and fills indexes 0
	 * to 5.
	 */
	private int count = 8;
	private ThemeManager theme;
	
	public SortMenuAdapter(Context context) {
		this.context = context;
		theme = ThemeManager.getInstance();
		// Field initialisers run before this body, so getCount already returns 8 here.
		icons = new Drawable[getCount()];
		icons[0] = theme.getDrawable(R.drawable.toolbar_sort_name_ascending);
		icons[1] = theme.getDrawable(R.drawable.toolbar_sort_type_ascending);
		icons[2] = theme.getDrawable(R.drawable.toolbar_sort_size_ascending);
		icons[3] = theme.getDrawable(R.drawable.toolbar_sort_name_descending);
		icons[4] = theme.getDrawable(R.drawable.toolbar_sort_type_descending);
		icons[5] = theme.getDrawable(R.drawable.toolbar_sort_size_descending);
		selectCurrentSort();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Maps the stored sort type to its row index through SortTypeDialog.sortOptions pairs (index,
	 * type). If nothing matches, the previous selectedIndex is kept.
	 */
	public void selectCurrentSort() {
		int option = AppSettings.getInstance().getSortType();
		// Each Pair's first must be an Integer row index and its second the sort type. If no pair
		// matches on the first call, selectedIndex keeps its default of 0.
		for (Pair s : SortTypeDialog.sortOptions) {
			if (((Integer) s.second).intValue() == option) {
				selectedIndex = (Integer) s.first;
				break;
			}
		}
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = WrappedLayoutInflater.wrap(context);
			v = inflater.inflate(R.layout.item_context_menu, null);
		}
		
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		icon.setImageDrawable(icons[position]);
		// 6dp of top and bottom padding is converted for screen density. At density 2.0 that is
		// 12px.
		icon.setPadding(0, DensityUtils.dipToPx(context, 6.0F), 0, DensityUtils.dipToPx(context, 6.0F));
		TextView label = (TextView) v.findViewById(R.id.label);
		// The label is hidden on every row, recycled ones included, so only the icon shows.
		label.setVisibility(View.GONE);
		// Both branches set a background, so a recycled view never keeps an old highlight.
		if (position == selectedIndex) {
			v.setBackgroundResource(R.drawable.popupbox_content_selected);
		} else {
			v.setBackgroundResource(R.drawable.popupbox_listview_selector);
		}
		return v;
	}

}
