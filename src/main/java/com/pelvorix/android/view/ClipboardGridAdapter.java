/*
 * Supplies grid cells, built in code, that show an icon above a one-line name for a list of file
 * entries owned by the caller. getView reuses a recycled two-child cell or builds a new one, then
 * binds the name, icon, click handler and selected state for that position. Taps and every
 * data-change notice go to an optional Callback and are dropped if none is set. Changes to the
 * shared list show up only after notifyDataSetChanged.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;
import app.analysis.ThumbnailLoader;

import java.util.List;
import java.util.Locale;

/**
 * Cells of a clipboard entry's grid: the icon and name of each file. A tap on a cell goes to the
 * callback with its position; every notifyDataSetChanged tells the callback too, so the owner
 * can rebuild its grid.
 */
public class ClipboardGridAdapter extends BaseAdapter {

    public interface Callback {
        void onDataChanged();

        void onItemClick(int position);
    }

    /**
     * Icon edge in dp, converted to pixels for each new cell, so it is 80 px square at density
     * 2.0.
     */
    private static final float ICON_DP = 40f;

    private final Context context;
    /** The owner's list, shared and not copied. */
    private final List<FileSystemEntry> files;
    /**
     * May stay null; every use checks it, so taps and change notices are then ignored.
     */
    private Callback callback;
    /**
     * Applied to every cell at bind time, so it takes effect only on the next redraw, for example
     * after notifyDataSetChanged.
     */
    private boolean largeSelection;

    public ClipboardGridAdapter(Context context, List<FileSystemEntry> files) {
        this.context = context;
        this.files = files;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * With a large selection a tap pastes the whole group, so every cell is shown selected.
     */
    public void setLargeSelection(boolean largeSelection) {
        this.largeSelection = largeSelection;
    }

    @Override
    public void notifyDataSetChanged() {
        // The base adapter notifies its observers first, so the grid has the new data before the
        // owner rebuilds.
        super.notifyDataSetChanged();
        if (callback != null) {
            callback.onDataChanged();
        }
    }

    @Override
    public int getCount() {
        // Reads the owner's list live, so removing an entry without notifying can leave the grid
        // asking for a position that no longer exists.
        return files.size();
    }

    @Override
    public FileSystemEntry getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across insertions or removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout cell;
        ImageView icon;
        TextView name;
        // Only a LinearLayout with exactly two children matches the cell built below; any other
        // recycled view is dropped and a fresh cell is made.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
            cell = (LinearLayout) convertView;
            icon = (ImageView) cell.getChildAt(0);
            name = (TextView) cell.getChildAt(1);
        } else {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = DensityUtils.dpToPx(context, ICON_DP);
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(icon, new LinearLayout.LayoutParams(size, size));
            name = new TextView(context);
            name.setSingleLine(true);
            // Eliding the middle keeps both the start of the name and its extension visible in a
            // narrow cell.
            name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FileSystemEntry file = files.get(position);
        name.setText(file.getName());
        // Runs on every bind, reused cells included, so a recycled cell never keeps the previous
        // file's icon.
        showIcon(file, icon);
        cell.setClickable(true);
        // The listener is replaced on each bind because it captures this call's position; a reused
        // cell would otherwise report the old position.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClick(position);
                }
            }
        });
        // Set on every bind, in both directions, so a recycled cell does not keep a stale selected
        // state.
        cell.setSelected(largeSelection);
        return cell;
    }

    /**
     * Pictures show their thumbnail; other files the icon of their kind.
     */
    private void showIcon(FileSystemEntry file, ImageView icon) {
        if (file.isDirectory()) {
            // A folder is checked before the extension, so a folder named "x.jpg" still shows the
            // folder icon.
            icon.setImageResource(R.drawable.format_folder);
            return;
        }
        String mime = getMimeType(file.getName());
        if (mime.startsWith("image/")) {
            // The generic picture icon is set first as a placeholder, in case the thumbnail loads
            // later or not at all.
            icon.setImageResource(R.drawable.format_picture);
            ThumbnailLoader.load(file.getFullPath(), icon, null);
        } else if (mime.startsWith("audio/")) {
            icon.setImageResource(R.drawable.format_music);
        } else if ("application/vnd.android.package-archive".equals(mime)) {
            icon.setImageResource(R.drawable.format_apk);
        } else {
            icon.setImageResource(R.drawable.format_unkown);
        }
    }

    private static String getMimeType(String name) {
        // A null name gets the same result as a name without a dot: an empty type, which leads to
        // the unknown-file icon.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        // The extension is lowercased with Locale.US, so "PHOTO.JPG" looks up "jpg" and device
        // locale rules cannot change the letters.
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        // The apk type is fixed here so package files are recognised even when MimeTypeMap has no
        // entry for them.
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // An empty string instead of null lets showIcon call startsWith without a null check.
        return mime == null ? "" : mime;
    }
}
