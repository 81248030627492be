/*
 * Feeds a RecyclerView of clean results. setItems replaces the list and resets the flags. Each row
 * binds a title, a formatted size, an icon and a result text, and one extra invisible row closes
 * the list. The footer has its own view type, -1, but both kinds share JunkCleanItemViewHolder, so
 * the casts in the bind and recycle overrides hold. Row colors come from ThemeManager when a
 * holder is created, not when it is bound, so a theme change only reaches holders created after
 * it.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analysis.CleanItem;
import app.analysis.JunkCleanItemViewHolder;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows clean items followed by one invisible footer row, footerHeight pixels tall.
 */
public class CleanResultAdapter extends RecyclerView.Adapter {

	private final int footerViewType = -1;
	private final int itemLimit = 6;
	private Context context;
	private List<CleanItem> items;
	private boolean[] checked;
	private Handler handler;
	private int footerHeight;
		
	public CleanResultAdapter(Context context, int footerHeight) {
		this.context = context;
		this.footerHeight = footerHeight;
		handler = new Handler();
		// A copy-on-write list: every clear or add copies the backing array, so reads never see a
		// half-modified array.
		items = new CopyOnWriteArrayList<>();
	}
	
	public void setItems(List<CleanItem> items) {
		this.items.clear();
		// The elements are copied into the adapter's own list, so later changes to the caller's
		// list don't reach the adapter.
		this.items.addAll(items);
		// The checked flags are resized to the new list, all false.
		checked = new boolean[items.size()];
		Arrays.fill(checked, false);
		// A full refresh, since both the count and the footer position may change.
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemHolder((JunkCleanItemViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		recycleHolder((JunkCleanItemViewHolder) holder);
	}

	public JunkCleanItemViewHolder createItemHolder(
			ViewGroup parent, int viewType) {
		if (viewType == footerViewType) {
			TextView footer = new TextView(parent.getContext());
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(300,
                    footerHeight);
			footer.setLayoutParams(params);
			// INVISIBLE rather than GONE keeps the footer's space in the layout.
			footer.setVisibility(View.INVISIBLE);
			// bindItemHolder returns early for the footer type, so none of the holder's row views
			// are touched for this bare TextView.
			return new JunkCleanItemViewHolder(footer);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.junk_clean_item, parent, false);
		JunkCleanItemViewHolder holder = new JunkCleanItemViewHolder(v);
		holder.name.setTextColor(ThemeManager.getInstance().getColor(R.color.cleaner_item_title_text));
		holder.size.setTextColor(ThemeManager.getInstance().getColor(R.color.cleaner_item_hint_text));
		holder.advance.setTextColor(resolveThemeColor(R.color.cleaner_item_hint_text));
		holder.advanceResult.setTextColor(resolveThemeColor(R.color.cleaner_item_hint_text));
		// The checkbox is hidden on every item row.
		holder.checkboxWrap.setVisibility(View.GONE);
		return holder;
	}

	public void bindItemHolder(JunkCleanItemViewHolder holder,
			final int position) {
		// The footer position has no item, so it is checked before getItem.
		if (getItemViewType(position) == footerViewType) {
			return;
		}

		final CleanItem item = getItem(position);
		// A position past the items yields null, and nothing is bound.
		if (item == null) {
			return;
		}
		holder.name.setText(item.getTitle());
		holder.size.setText(FormatUtils.formatSize(item.getSize()));
		item.loadIcon(holder.icon);
		holder.advanceResult.setText(item.getResultText());
	}

	@Override
	public int getItemViewType(final int position) {
		// The last position is always the footer. For example, 3 items give a count of 4, and
		// position 3 is the footer.
		if (position >= getItemCount() - 1) {
			return footerViewType;
		}

        return 0;
	}

	@Override
	public int getItemCount() {
		if (items == null || items.isEmpty()) {
			return 0;
		}
		// One extra for the footer. An empty list shows no rows at all, not even the footer.
		return items.size() + 1;
	}

	public void recycleHolder(JunkCleanItemViewHolder holder) {
        // Calls RecyclerView.Adapter's own onViewRecycled, not this class's override, which would
        // call back into this method.
        super.onViewRecycled(holder);
	}

	private CleanItem getItem(int position) {
		if (items == null) {
			return null;
		}
		// Out-of-range positions, such as the footer or a stale position, give null here instead
		// of throwing.
		if (position < items.size() && position >= 0) {
			return items.get(position);
		}
        return null;
	}

	private int resolveThemeColor(final int resId) {
		return ThemeManager.getInstance().getColor(resId);
	}
}
