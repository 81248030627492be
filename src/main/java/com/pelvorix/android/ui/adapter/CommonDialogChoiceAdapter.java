/*
 * Renders a single-choice dialog list from parallel arrays of icons and labels, and checks the
 * radio button of the row whose position equals the preselected index. The label array alone sets
 * the row count, so a non-null icon array is indexed by the same positions and needs at least as
 * many entries as there are labels.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.file.android.filemanaget.R;

public class CommonDialogChoiceAdapter extends BaseAdapter {
	
	private Context context;
	private Drawable[] icons;
	private CharSequence[] labels;
	private int selectedIndex;
	private boolean showRadio;
	
	public CommonDialogChoiceAdapter(Context context, Drawable[] icons,
			CharSequence[] labels, int selectedIndex, boolean showRadio) {
		this.context = context;
		this.icons = icons;
		this.labels = labels;
		this.selectedIndex = selectedIndex;
		this.showRadio = showRadio;
	}
	
	@Override
	public int getCount() {
		// Null labels give an empty list.
		return labels == null ? 0 : labels.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_common_dialog_choice, null);
		}
		
		ImageView iconImageView = (ImageView)convertView.findViewById(R.id.common_dialog_item_icon);
		// A null icon array hides the icon on every row instead of leaving blank space.
		if (this.icons == null) {
			iconImageView.setVisibility(View.GONE);
		} else {
			iconImageView.setVisibility(View.VISIBLE);
			iconImageView.setImageDrawable(this.icons[position]);
		}
		TextView textView = (TextView)convertView.findViewById(R.id.common_dialog_item_text);
		textView.setText(labels[position]);
		
		RadioButton radioButton = (RadioButton)convertView.findViewById(R.id.common_dialog_item_radio);
		if (!showRadio) {
			radioButton.setVisibility(View.GONE);
		}
		// The checked state is set even when the radio is hidden, so a recycled row never keeps an
		// earlier row's check.
		radioButton.setChecked(selectedIndex == position);
		return convertView;
	}
	
}
