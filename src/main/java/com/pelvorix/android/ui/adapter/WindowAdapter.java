/*
 * Feeds a two-group expandable list: group 0 is only a header with the folder title and no
 * children, and group 1 holds one row per favourite name. Names are copied once from the key set
 * of the favourite map at construction, in that map's iteration order. Paths and icons are looked
 * up in the given maps each time a row is bound. A tap on a row sends a message with what 2 and
 * the row's path to the handler.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Where a window opened at start can show: group 0 picks a folder (in a folder chooser), group 1
 * lists the favourite places (name to path, with their icons). A tap on a place hands its path to
 * the handler (what 2, obj the path); refresh() draws the list again.
 */
public class WindowAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final Handler handler;
    private final List<String> names;
    private final Map<String, String> paths;
    private final Map<String, Integer> icons;

    public WindowAdapter(Context context, Handler handler, Map<String, String> favoriteTypes,
                         Map<String, Integer> favoriteIcons) {
        this.context = context;
        this.handler = handler;
        this.paths = favoriteTypes;
        this.icons = favoriteIcons;
        // A snapshot: refresh() redraws but does not re-read the keys, so names added to the map
        // later do not appear.
        this.names = new ArrayList<String>(favoriteTypes.keySet());
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 never expands into rows; every other group position reports all names.
        return groupPosition == 0 ? 0 : names.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(groupPosition == 0 ? R.string.open_folder_title : R.string.window_group_favorites);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group position is ignored, so children are looked up by child position alone.
        return paths.get(names.get(childPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : WrappedLayoutInflater.wrap(context).inflate(android.R.layout.simple_expandable_list_item_1, null);
        ((TextView) v.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String name = names.get(childPosition);
        // A reused view is cast straight to TextView, which holds because every child row is
        // inflated from simple_list_item_1.
        TextView v = (TextView) (convertView != null ? convertView
                : WrappedLayoutInflater.wrap(context).inflate(android.R.layout.simple_list_item_1, null));
        v.setText(name);
        // The icon map may be null and a name may lack an entry; either way 0 clears the start
        // drawable, so a recycled row keeps no old icon.
        Integer icon = icons == null ? null : icons.get(name);
        v.setCompoundDrawablesWithIntrinsicBounds(icon == null ? 0 : icon, 0, 0, 0);
        // The listener is set again on every bind so a recycled row reports the name it shows now,
        // not the one it was made for.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.obtainMessage(2, paths.get(name)).sendToTarget();
            }
        });
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
