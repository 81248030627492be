/*
 * A RecyclerView holder that builds its own vertical LinearLayout and fills it with one TextView
 * per device name. It keeps its own copy of the device list, and each onSearchStopped call
 * rebuilds every row from that copy and sets the panel's visibility.
 */
package com.pelvorix.android.ui.dlna;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analysis.DlnaDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Home feed row listing the DLNA devices found by the last search, one name per line. The row is
 * hidden while no device is known.
 */
public class DlnaDevicePanel extends RecyclerView.ViewHolder {
    private final LinearLayout listView;
    /**
     * Copy of the last non-null search result; starts empty.
     */
    private final List<DlnaDevice> devices = new ArrayList<>();

    public DlnaDevicePanel(Context context) {
        super(new LinearLayout(context));
        listView = (LinearLayout) itemView;
        listView.setOrientation(LinearLayout.VERTICAL);
        // Full width, with the height wrapping the rows, so before the first onSearchStopped call
        // the empty layout takes no space.
        listView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Ends a search: found replaces the devices shown; null keeps the devices of the last search.
     */
    public void onSearchStopped(List<DlnaDevice> found) {
        if (found != null) {
            // An empty list clears the devices and, through the check below, hides the panel.
            devices.clear();
            devices.addAll(found);
        }
        // Rows are rebuilt on every call, also when found is null, so each name is read again from
        // getFriendlyName.
        listView.removeAllViews();
        for (DlnaDevice device : devices) {
            TextView name = new TextView(listView.getContext());
            name.setText(device.getFriendlyName());
            listView.addView(name);
        }
        itemView.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
