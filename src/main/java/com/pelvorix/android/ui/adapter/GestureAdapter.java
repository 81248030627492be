/*
 * Shows each gesture saved in the static GestureManager store as a row with a drawn thumbnail, a
 * display name, and delete and edit buttons. The constructor loads the store once, so the later
 * name and gesture lookups find data. The adapter keeps no copy of the names. getCount and
 * getGestureName read the live list on every call, so a call to notifyDataSetChanged after a
 * delete, an edit or an enable toggle is enough to redraw the rows from the store's current
 * contents.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.GestureEditDialog;
import com.pelvorix.android.ui.guesture.GestureManager;
import com.pelvorix.android.ui.guesture.GestureUtils;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;

import java.util.List;

public class GestureAdapter extends BaseAdapter {
	private Context context;
	/**
	 * When false, getCount reports zero, so the list shows no rows whatever the store holds.
	 */
	private boolean enabled = true;

	public GestureAdapter(Context context) {
		this.context = context;
		if (!GestureManager.isLoaded()) {
			GestureManager.load();
		}
	}

	@Override
	public int getCount() {
		List<String> names = GestureManager.getGestureNames();
		// A null name list is treated as an empty one.
		if (names != null && isEnabled()) {
			return names.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return getGestureName(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * There is no bounds or null check here, so callers must pass a position below getCount.
	 */
	public String getGestureName(int position) {
		return (String) GestureManager.getGestureNames().get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound as it is; a new layout is inflated only when none is supplied.
		if (convertView == null) {
			convertView = WrappedLayoutInflater.wrap(context).inflate(R.layout.item_gesture_manage, null);
		}

		final String name = getGestureName(position);
		Gesture gesture = GestureManager.getGesture(name);

		ImageView image = (ImageView) convertView.findViewById(R.id.thumbnails);
		image.setImageBitmap(createThumbnail(gesture));

		TextView text = (TextView) convertView.findViewById(R.id.name);
		text.setText(GestureUtils.getDisplayName(context, name));

		((Button) convertView.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View convertView) {
				// The name is looked up again at click time from the position bound to the row.
				// The list is refreshed whether or not the removal succeeded, and a failure also
				// shows a toast first.
				if (GestureManager.removeGesture(getGestureName(position))) {
					notifyDataSetChanged();
				} else {
					Toaster.showText(context, context.getString(R.string.toast_gesture_save_failed), Toast.LENGTH_SHORT);
					notifyDataSetChanged();
				}
				
			}
		});

		((Button) convertView.findViewById(R.id.edit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View convertView) {
				final String name = getGestureName(position);
				GestureEditDialog guestureDialog = new GestureEditDialog(context, name);

				// Refreshing on dismiss redraws the row, so a changed gesture gets a new thumbnail
				// and name.
				guestureDialog.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						notifyDataSetChanged();
					}
				});
				guestureDialog.showDialog();
			}
		});

		return convertView;
	}

	private Bitmap createThumbnail(Gesture gesture) {
		// The thumbnail is a square of 56 dp with a 4 dp inset, converted to pixels so it keeps
		// the same physical size on any screen density.
		final int size = DensityUtils.dipToPx(context, 56.0F);
		final int padding = DensityUtils.dipToPx(context, 4.0F);
		final int color = 1493211874;
		Bitmap bitmap = GestureUtils.createBitmap(gesture, size, size, padding, color);
		return bitmap;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		// The refresh makes the list query getCount again, so toggling hides or restores every row
		// at once.
		this.enabled = enabled;
		notifyDataSetChanged();
	}
}
