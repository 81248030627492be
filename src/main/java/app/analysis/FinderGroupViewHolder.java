/*
 * Renders one finder filter group as a title followed by a grid of item views. Each row of the
 * grid holds group.order items. bindGroup stores the group and its adapter position, and the click
 * callbacks later use both to toggle the tapped item and report the change to the listener.
 * Additional groups are drawn as checkboxes, AppCreated groups as image items with a checkbox, and
 * every other type as text.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.finder.data.FinderItemData;
import com.pelvorix.android.pop.app.finder.data.FinderKeyedData;
import com.pelvorix.android.util.ViewUtils;
import com.file.android.filemanaget.R;

import java.util.Collection;

public class FinderGroupViewHolder extends RecyclerView.ViewHolder{

    private Context context;
    private TextView titleView;
    private LinearLayout contentLayout;
    private int margin;
    private int textSize;
    private FinderGroupData group;
    private FinderGroupAdapter.GroupChangeListener listener;
    private int position;

    public FinderGroupViewHolder(Context c, View itemView) {
        super(itemView);
        context = c;
        initViews();
    }

    public void setListener(FinderGroupAdapter.GroupChangeListener l) {
        listener = l;
    }

    public String getStringRes(int id) {
        return context.getString(id);
    }

    public int getDimensionPx(int id) {
        return context.getResources().getDimensionPixelOffset(id);
    }

    /**
     * The margin is resolved to pixels once per holder and then reused for every item and filler
     * view.
     */
    public void initViews() {
        titleView = ViewUtils.findViewById(itemView, R.id.finder_popview_item_title_tv);
        contentLayout = ViewUtils.findViewById(itemView, R.id.finder_popview_content_root_ll);
        margin = getDimensionPx(R.dimen.dp_5);
        textSize = getDimensionPx(R.dimen.dp_13);
    }

    /**
     * A non-null stringKey is used as the label as-is. Otherwise numericKey is treated as a string
     * resource id.
     */
    public String getItemText(FinderKeyedData item) {
        if (item.stringKey != null) {
            return item.stringKey;
        }

        return getStringRes(item.numericKey);
    }

    public void bindGroup(FinderGroupData data, int pos) {
        group = data;
        position = pos;
        titleView.setText(getItemText(data));
        fillContent(group.getItems(), group.order, group.groupType);
    }

    /**
     * The item is toggled only when a listener is set, so without one a tap changes neither the
     * data nor the view.
     */
    private void notifyItemClicked(FinderItemData item) {
        if (listener != null) {
            group.toggleItem(item);
            listener.onGroupChanged(group, position);
        }
    }


    /**
     * hlength is the number of items per row and must be at least 1, because it is used as a
     * modulo divisor. Example: with 5 items and hlength 3, new rows start at counts 0 and 3. The
     * second row gets items 3 and 4, then one filler view when the last item is reached. An empty
     * collection leaves the content area empty.
     */
    private void fillContent(Collection<FinderItemData> items, int hlength, FinderGroupData.GroupType groupType) {
        int count = 0;
        LinearLayout subLayout = null;
        boolean newRow = false;
        // The holder is recycled, so rows from a previous bind are cleared first; otherwise they
        // would stack under the new ones.
        contentLayout.removeAllViews();

        for(FinderItemData item : items) {
            newRow = count % hlength == 0 ? true : false;
            if (newRow) {
                subLayout = new LinearLayout(context);
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
            }

            if (groupType == FinderGroupData.GroupType.Type) {
                addTextItem(item, subLayout);
            } else if (groupType == FinderGroupData.GroupType.Additional) {
                addCheckBoxItem(item, subLayout);
            } else if (groupType == FinderGroupData.GroupType.AppCreated) {
                addImageItem(item, subLayout);
            } else if (groupType == FinderGroupData.GroupType.Size || groupType == FinderGroupData.GroupType.Time) {
                addTextItem(item, subLayout);
            } else {
                addTextItem(item, subLayout);
            }

            // Padding runs on the last item only, so that only the final, possibly short, row gets
            // filler views.
            if (count == items.size() - 1) {
                padRow(subLayout, hlength);
            }

            // A row is attached when it is created, not when it is full. Later items in that row
            // are added to a layout that is already attached.
            if (newRow) {
                LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(subLayout, subParam);
            }
            count++;
        }
    }

    // fills an incomplete last row with empty weighted views so items keep equal widths
    private void padRow(LinearLayout subLayout, int hLength) {
        // A filler view uses weight 1 and the same margins as a real item, so it takes exactly one
        // column's share of the width.
        int childCount = subLayout.getChildCount();
        // A single-column row is never short, so it needs no padding.
        if (hLength == 1) {
            return;
        }

        if (childCount >= hLength) {
            return;
        }

        int delta = hLength - childCount;
        for (int i = 0; i < delta; i++) {
            View v = new View(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            param.setMargins(margin, margin, margin, margin);
            subLayout.addView(v, param);
        }
    }


    private void addCheckBoxItem(final FinderItemData item, LinearLayout subLayout) {
        View itemView = View.inflate(context, R.layout.finder_popview_content_item_radiobtn, null);
        AppCompatCheckBox checkbox = ViewUtils.findViewById(itemView, R.id.finder_popview_content_item_acb);
        checkbox.setText(getItemText(item));
        // A width of 0 with weight 1 gives every item in a row an equal share of its width. The
        // params are applied to the inflated root, not to the checkbox itself.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        param.setMargins(margin, margin, margin, margin);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClicked(item);
            }
        });
        // Disabled items are still added to the row; they just cannot be toggled.
        checkbox.setEnabled(item.isEnabled());
        checkbox.setChecked(item.isSelected());
        subLayout.addView(itemView, param);
    }

    private void addTextItem(final FinderItemData item, LinearLayout subLayout) {
        View itemView = View.inflate(context, R.layout.finder_popview_content_item_textview, null);
        TextView textview = ViewUtils.findViewById(itemView, R.id.finder_popview_content_item_tv);
        textview.setText(getItemText(item));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        param.setMargins(margin, margin, margin, margin);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClicked(item);
            }
        });
        textview.setEnabled(item.isEnabled());
        // Text items show their state through setSelected rather than a checked state, so the
        // layout's selected-state styling marks the chosen entry.
        textview.setSelected(item.isSelected());
        subLayout.addView(itemView, param);
    }

    private void addImageItem(final FinderItemData item, LinearLayout subLayout) {
        View itemView = View.inflate(context, R.layout.finder_popview_content_item_imageview, null);
        AppCompatCheckBox imgCheckboxIV = ViewUtils.findViewById(itemView, R.id.finder_popview_content_item_image_checkbox);
        ImageView faviconIV = ViewUtils.findViewById(itemView, R.id.finder_popview_content_item_image_icon_iv);
        TextView msgTV = ViewUtils.findViewById(itemView, R.id.finder_popview_content_item_image_message);
        msgTV.setText(getItemText(item));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        param.setMargins(margin, margin, margin, margin);
        // Only the checkbox reacts to taps; the icon and the message are not wired to any click.
        imgCheckboxIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClicked(item);
            }
        });
        // Availability is controlled through setClickable rather than setEnabled.
        imgCheckboxIV.setClickable(item.isEnabled());
        imgCheckboxIV.setChecked(item.isSelected());
        subLayout.addView(itemView, param);
    }

}
