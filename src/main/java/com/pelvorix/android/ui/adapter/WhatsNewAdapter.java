/*
 * Drives an expandable what's-new list: each group shows an icon and title resource, and each
 * child shows a description string. When forceRecommend is set, group 0 is a header with its own
 * layout and no children, and group n reads children.get(n-1); otherwise group n reads
 * children.get(n). The header layout may route its click through the UnlockController for the
 * summer theme lock, and that click is reported to EventReporter.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.unlock.UnlockController;
import com.pelvorix.android.pop.app.unlock.UnlockUtils;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.file.android.filemanaget.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WhatsNewAdapter extends BaseExpandableListAdapter {

    public Context context;
    public LayoutInflater inflater;
    public boolean forceRecommend;

    public List<WhatsNewGroup> groups;

    /**
     * Indexed per group; in forced mode an entry is needed for each group from position 1, since
     * group 0 has none.
     */
    public List<List<String>> children;

    public WhatsNewAdapter(Context ctx, boolean forceR, List<WhatsNewGroup> g, List<List<String>> c) {
        context = ctx;
        forceRecommend = forceR;
        groups = g;
        children = c;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (forceRecommend) {
            // With 4 groups, group 0 and any out-of-range position report 0 children, while groups
            // 1 to 3 use lists 0 to 2.
            if (groupPosition < 1 || groupPosition > groups.size() - 1) {
                return 0;
            }
            return children.get(groupPosition - 1).size();
        } else {
            return children.get(groupPosition).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The index is used exactly as given; in forced mode callers pass groupPosition - 1
        // themselves, as getChildView does.
        return children.get(groupPosition).get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int type = getGroupType(groupPosition);
        WhatsNewGroup data = (WhatsNewGroup) getGroup(groupPosition);

        if (convertView == null) {
            // Inflation branches on the type from getGroupType, so a recycled view is only handed
            // back for a group of the same type.
            if (type == 0) {
                convertView = inflater.inflate(R.layout.what_is_new_force_recom_group_item, null);
                // The click is bound only when a header view is first inflated, and a recycled
                // header keeps that listener.
                bindSummerThemeClick(convertView);
            } else {
                convertView = inflater.inflate(R.layout.what_is_new_normal_group_item, null);
            }
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.what_is_new_group_img);
        icon.setImageResource(data.iconRes);

        TextView title = (TextView) convertView.findViewById(R.id.what_is_new_group_title);
        title.setText(data.titleRes);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.what_is_new_normal_child_item, null);
        }

        TextView desc = (TextView) convertView.findViewById(R.id.what_is_new_child_desc);
        if (forceRecommend) {
            // Positions outside the shifted range leave the recycled text unchanged.
            if (groupPosition >= 1 && groupPosition <= groups.size() - 1) {
                desc.setText((String) getChild(groupPosition - 1, childPosition));
            }

        } else {
            desc.setText((String) getChild(groupPosition, childPosition));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        // getGroupType only returns 0 or 1 here.
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {
        if (forceRecommend) {
            if (groupPosition == 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * When the summer theme lock is reported as remote, the view's click runs through a
     * controller-built listener whose payload reports the click; otherwise no listener is set
     * here.
     */
    private void bindSummerThemeClick(View convertView) {
        boolean isLockRemote = UnlockUtils.isLockRemote("lock_summer_theme", true);
        if (isLockRemote) {
            UnlockController.UnlockRequest unlockRequest = new UnlockController.UnlockRequest<>();
            unlockRequest.setContext(context).setLockId("lock_summer_theme")
                    .setRoute(TraceRoute.create("updateMsg", "lock_summer_theme")).setFrom("updateMsg").setPayload(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportSummerThemeClick();
                }
            });
            unlockRequest.setInvokeOriginal(true);
            final View.OnClickListener onUnlockClick = (View.OnClickListener) UnlockController.getInstance()
                    .dispatch(unlockRequest);
            convertView.setOnClickListener(onUnlockClick);
        }
    }

    /**
     * Logs a whatsnew_click event with function=summer_theme, and a JSONException is only printed.
     */
    private void reportSummerThemeClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("function", "summer_theme");
            EventReporter.getInstance().logEventDirect("whatsnew_click", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
