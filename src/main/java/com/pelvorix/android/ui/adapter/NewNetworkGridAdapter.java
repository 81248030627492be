/*
 * The constructor filters the cloud_drive_types and cloud_drive_names resource arrays once and
 * fills three parallel lists: type, display name and original index. Every other method reads
 * those lists by grid position. The lists never change afterwards, so whether PCS is shown is
 * fixed when the adapter is built.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.utils.FeatureCheck;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud drives of the cloud chooser's grid, by name; the PCS disk only where it is enabled.
 */
public class NewNetworkGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> types = new ArrayList<String>();
    private final List<String> names = new ArrayList<String>();
    /**
     * Holds each kept drive's index in the full arrays. For example, if "pcs" sits at index 2 and
     * is left out, the drive at index 3 appears at position 2 with id 3.
     */
    private final List<Integer> ids = new ArrayList<Integer>();

    public NewNetworkGridAdapter(Context context) {
        this.context = context;
        String[] allTypes = context.getResources().getStringArray(R.array.cloud_drive_types);
        String[] allNames = context.getResources().getStringArray(R.array.cloud_drive_names);
        for (int i = 0; i < allTypes.length; i++) {
            // Only the "pcs" entry depends on the feature check, which is read once here. Names
            // are taken by the same index, so cloud_drive_names must be at least as long as
            // cloud_drive_types.
            if (!"pcs".equals(allTypes[i]) || FeatureCheck.isPcsEnabled()) {
                types.add(allTypes[i]);
                names.add(allNames[i]);
                ids.add(i);
            }
        }
    }

    public String getNetType(int position) {
        return types.get(position);
    }

    public String getNetTypeName(int position) {
        return names.get(position);
    }

    /** The drive's connection id: its place in the list of all drives. */
    public int getNetId(int position) {
        return ids.get(position);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the original array index, not the grid position.
        return ids.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a TextView is reused; any other kind of recycled view is replaced by a new
        // TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Padding and gravity are set again on every bind, so reused and new views look the same.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.customDialogPadding);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(names.get(position));
        return view;
    }
}
