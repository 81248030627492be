/*
 * Always shows two groups. Group 0 has no children, so it is a single row that an outside click
 * handler has to act on. Group 1's children come from two string resource arrays read once in the
 * constructor and indexed by childPosition. The handler is the only link back to the owner, and it
 * is told only when a group collapses.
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

/**
 * The actions a gesture can be given: group 0 opens a folder (chosen in a folder chooser), group
 * 1 holds the other actions of gesture_action_names / gesture_action_keys. Closing a group
 * tells the handler (what 1, arg1 the group, arg2 0).
 */
public class GestureActionAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final Handler handler;
    /**
     * Parallel to keys: names[i] is the label of keys[i]. keys.length sets the child count, so
     * names must be at least as long as keys.
     */
    private final String[] names;
    private final String[] keys;

    /**
     * Pairs an action key with its label for whoever handles a child click.
     */
    public static class ActionItem {
        public final String action;
        public final String name;

        ActionItem(String action, String name) {
            this.action = action;
            this.name = name;
        }
    }

    public GestureActionAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        names = context.getResources().getStringArray(R.array.gesture_action_names);
        keys = context.getResources().getStringArray(R.array.gesture_action_keys);
    }

    public ActionItem getActionItem(int groupPosition, int childPosition) {
        // groupPosition is not read, and a new item is built on every call.
        return new ActionItem(keys[childPosition], names[childPosition]);
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 reports no children, so expanding it shows nothing beneath it.
        return groupPosition == 0 ? 0 : keys.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(groupPosition == 0 ? R.string.open_folder_title : R.string.gesture_group_actions);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getActionItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and they stay stable because the arrays never change after
        // construction.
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
        // Group rows use the platform's expandable-list layout; child rows use its simple list
        // layout.
        return row(convertView, android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, android.R.layout.simple_list_item_1, names[childPosition]);
    }

    private View row(View convertView, int layout, String text) {
        // A recycled view is reused as is; a new one is inflated with no parent, so the parent's
        // layout params are not applied.
        View v = convertView != null ? convertView : WrappedLayoutInflater.wrap(context).inflate(layout, null);
        ((TextView) v.findViewById(android.R.id.text1)).setText(text);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Sends what 1, arg1 the group and arg2 0 to the handler, which receives it on its own
        // looper's thread.
        handler.obtainMessage(1, groupPosition, 0).sendToTarget();
    }
}
