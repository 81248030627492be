/*
 * Backs an expandable list of app groups in which each child row is a check box tied to one
 * LogChooseFileTypeItem, and a click writes the new state straight into that item's isChecked
 * field. The constructor checks every item of the first group and clears the rest. It records
 * those starting flags by item identity, and restoreSelection later writes them back. selectAll
 * and each check box click change the flags and then report the new checked total to the listener.
 * getSelectedItems and getAllItems read the same flags across all groups in group order.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups of apps (selected, unselected) with a check box per app. The checked flags live on the
 * items; restoreSelection puts back the flags they had when the adapter was made.
 */
public class ApkChooseAdapter extends BaseExpandableListAdapter {

    /**
     * Told the number of checked apps after every change.
     */
    public interface OnCheckCountChangedListener {
        void onCheckCountChanged(int selectedCount);
    }

    private final Context context;
    private final List<LogChooseApkGroupInfo> groups;
    private final OnCheckCountChangedListener listener;
    /**
     * Keyed by object identity, so two items that compare equal are still restored separately. It
     * holds only the items present at construction, so items added to a group later keep whatever
     * flag they have on restore.
     */
    private final Map<LogChooseFileTypeItem, Boolean> initialState = new IdentityHashMap<>();

    public ApkChooseAdapter(Context context, List<LogChooseApkGroupInfo> groups, OnCheckCountChangedListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        // Apps in the first (selected) group start checked, the others unchecked.
        for (int g = 0; g < groups.size(); g++) {
            for (LogChooseFileTypeItem item : children(g)) {
                item.isChecked = g == 0;
                initialState.put(item, item.isChecked);
            }
        }
    }

    /**
     * A group whose children list is null reads as a fresh empty list each time, so it shows zero
     * rows and adding to the returned list changes nothing.
     */
    private List<LogChooseFileTypeItem> children(int group) {
        List<LogChooseFileTypeItem> list = groups.get(group).children;
        return list != null ? list : new ArrayList<LogChooseFileTypeItem>();
    }

    /**
     * Sets every item in every group, then reports the count, which is either the total number of
     * items or zero.
     */
    public void selectAll(boolean checked) {
        for (LogChooseFileTypeItem item : getAllItems()) {
            item.isChecked = checked;
        }
        notifyCount();
    }

    /**
     * Undoes every change made since the adapter was created.
     */
    public void restoreSelection() {
        // Only the item flags and the rows are refreshed here; the count listener is not called.
        for (Map.Entry<LogChooseFileTypeItem, Boolean> e : initialState.entrySet()) {
            e.getKey().isChecked = e.getValue();
        }
        notifyDataSetChanged();
    }

    public List<LogChooseFileTypeItem> getSelectedItems() {
        List<LogChooseFileTypeItem> selected = new ArrayList<>();
        for (LogChooseFileTypeItem item : getAllItems()) {
            if (item.isChecked) {
                selected.add(item);
            }
        }
        return selected;
    }

    /**
     * Every app of every group, in group order.
     */
    public List<LogChooseFileTypeItem> getAllItems() {
        List<LogChooseFileTypeItem> all = new ArrayList<>();
        for (int g = 0; g < groups.size(); g++) {
            all.addAll(children(g));
        }
        return all;
    }

    /**
     * Recounts all groups on each call, so every click costs a pass over every item; with a null
     * listener nothing happens.
     */
    private void notifyCount() {
        if (listener != null) {
            listener.onCheckCountChanged(getSelectedItems().size());
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    /**
     * Ids come from positions and repeat across groups (child 0 of each group has id 0), which is
     * why hasStableIds reports false.
     */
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. A group named X with three apps
        // shows "X (3)".
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        LogChooseApkGroupInfo group = groups.get(groupPosition);
        view.setText(group.name + " (" + getChildrenCount(groupPosition) + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        final LogChooseFileTypeItem item = children(groupPosition).get(childPosition);
        // The listener is cleared first so recycling a row does not change another item.
        box.setOnCheckedChangeListener(null);
        box.setText(item.textId);
        // The app icon is drawn to the right of the label, at its own size.
        box.setCompoundDrawablesWithIntrinsicBounds(null, null, item.appIcon, null);
        // Runs while no listener is attached, so setting the recycled box to this item's state
        // neither writes back into an item nor triggers a count report.
        box.setChecked(item.isChecked);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state goes to the item captured for this row, not to a row position.
                // Once the box is rebound and its listener replaced, clicks no longer reach this
                // item.
                item.isChecked = isChecked;
                notifyCount();
            }
        });
        return box;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
