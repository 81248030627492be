/*
 * Shows the categories from AppCategoryStore as playlist rows, with the store's default category
 * as a fixed first row ahead of the stored list. Position 0 maps to the default category, and
 * position n maps to tracks entry n - 1, both in getItem and in the click handler. Rows are styled
 * by comparing each category by identity with the store's current and default categories. A click
 * passes the selected category to the listener given to setPlaylistListener. The constructor also
 * makes sure HistoryManager is loaded and only logs a failure.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.HistoryManager;
import com.file.android.filemanaget.R;

import app.analysis.AppCategory;
import app.analysis.AppCategoryStore;
import app.analysis.DensityUtils;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * This is a reference obtained from the store, replaced on each notifyDataSetChanged.
	 */
	private List<AppCategory> tracks;
	PopAudioPlayer.PlaylistListener playbackListener;
	private Context context;

	public PlaylistAdapter(Context context, boolean activeHiddenMenu) {
		this.context = context;
		try {
			if (!HistoryManager.getInstance().isLoaded()) {
				HistoryManager.getInstance().load();
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}

		tracks = AppCategoryStore.getInstance().getCategories();
	}

	public void setPlaylistListener(PopAudioPlayer.PlaylistListener listener) {
		playbackListener = listener;
	}

	public void notifyDataSetChanged() {
		// The category list is fetched again before the base notification, so the rebuilt rows
		// read it.
		tracks = AppCategoryStore.getInstance().getCategories();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count starts at 1 for the default row, so a null list still yields one row.
		int count = 1;
		if (tracks != null) {
			count += tracks.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// the first row is always the default category
		if (position == 0) {
			return AppCategoryStore.getInstance().getDefaultCategory();
		}
		
		if (null != tracks) {
			// Positions are offset by the default row, so position 1 reads tracks.get(0).
			return tracks.get(position - 1);
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = WrappedLayoutInflater.wrap(context).inflate(R.layout.item_listview_history, null);
		}

		ImageView leftImage = (ImageView) convertView.findViewById(R.id.image_item_listview_history);
		// The plain playlist icon is set before any other styling, so a recycled row never keeps
		// the play or music icon from a previous binding.
		leftImage.setImageDrawable(DensityUtils.tintDrawable(ThemeManager.getInstance().getDrawable(R.drawable.toolbar_playlist),
				ThemeManager.getInstance().getColor(R.color.tint_popupbox_content_icon)));

		AppCategory category = (AppCategory) getItem(position);
		if (category == null) {
			return convertView;
		}

		// The current category is tested first, so a default category that is also current gets
		// the play icon and the normal selector.
		if (category == AppCategoryStore.getInstance().getCurrentCategory()) {
			leftImage.setImageDrawable(DensityUtils.tintDrawable(ThemeManager.getInstance().getDrawable(R.drawable.toolbar_play),
					ThemeManager.getInstance().getColor(R.color.tint_popupbox_content_icon)));
			convertView.setBackgroundResource(R.drawable.popupbox_listview_selector);
		} else if (category == AppCategoryStore.getInstance().getDefaultCategory()) {
			leftImage.setImageDrawable(DensityUtils.tintDrawable(ThemeManager.getInstance().getDrawable(R.drawable.toolbar_music),
					ThemeManager.getInstance().getColor(R.color.tint_popupbox_path_icon)));
			convertView.setBackgroundResource(R.drawable.background_history_category);
		} else {
			convertView.setBackgroundResource(R.drawable.popupbox_listview_selector);
		}

		TextView mTextView = (TextView) convertView.findViewById(R.id.text_listview_history);
		TextView path = (TextView) convertView.findViewById(R.id.path_item_listview_history);
		String listName = category.getName();
		// A category without a name shows its default name instead.
		if (listName == null) {
			path.setText(category.getDefaultName());
		} else {
			path.setText(listName);
		}

		// Only the path text line is used for playlist rows; the title line is hidden.
		path.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This is null only when the default category is null, or when a later position is clicked
		// while the list is null.
		AppCategory category = (AppCategory) getItem(position);

		if (category == null)
			return;

		// setPlaylistListener must have been called before clicks arrive.
		playbackListener.onSelect(category);
	}

}
