/*
 * Builds a title-less dialog holding a ListView whose rows are drawn from ActionMenuItems, and
 * lets a subclass choose which items fill it by key. The constructor wires the adapter, list and
 * dialog once. show() reloads every item from getItems() before opening, while showNames and
 * addNames pick items by key and skip unknown names. Row text colour is one shared field read at
 * bind time, so setTextColor repaints every row.
 */
package app.analysis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of menu items shown over an activity: a row each, with the item's title and icon; a tap
 * runs the item's click and closes the list. The subclass makes its presenter (initPresenter, from
 * this constructor) and hands the items in order (getItems).
 */
public abstract class BaseListPanel {
    protected final Context context;
    protected final boolean darkTheme;
    private final Dialog dialog;
    private final ArrayAdapter<ActionMenuItem> adapter;
    private int textColor;

    public BaseListPanel(Activity activity, boolean darkTheme) {
        this(activity, darkTheme, false);
    }

    /**
     * customActionBarStartIcon tells that the caller's action bar carries its own start icon; the
     * list, a dialog over it, shows none either way.
     */
    public BaseListPanel(Activity activity, boolean darkTheme, boolean customActionBarStartIcon) {
        this.context = activity;
        this.darkTheme = darkTheme;
        // Runs before adapter, dialog and textColor are set and before the subclass's own field
        // initializers run, so initPresenter must not touch the list or rely on those fields.
        initPresenter();
        adapter = new ArrayAdapter<ActionMenuItem>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 is a single TextView, which makes the cast hold; the item's
                // icon is drawn at the text's start.
                TextView row = (TextView) super.getView(position, convertView, parent);
                ActionMenuItem item = getItem(position);
                row.setText(item.getTitle());
                // Read on each bind, so a later setTextColor reaches every row once
                // notifyDataSetChanged redraws them.
                row.setTextColor(textColor);
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                return row;
            }
        };
        ListView list = new ListView(activity);
        list.setBackgroundColor(darkTheme ? Color.rgb(38, 50, 56) : Color.WHITE);
        textColor = darkTheme ? Color.WHITE : Color.BLACK;
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the click runs, so the item's action starts with the
                // list already gone.
                dialog.dismiss();
                adapter.getItem(position).performClick();
            }
        });
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(list);
    }

    /** Makes what gives the items; runs in the constructor, before the list exists. */
    protected abstract void initPresenter();

    /** The items, in the order they are listed. */
    protected abstract Map<String, ActionMenuItem> getItems();

    /** The colour (a resource) of the rows' text. */
    protected void setTextColor(int colorRes) {
        textColor = context.getResources().getColor(colorRes);
        adapter.notifyDataSetChanged();
    }

    /** Lists items in place of those shown. */
    protected void showItems(List<ActionMenuItem> items) {
        // ArrayAdapter notifies the list on clear and addAll by default, so no explicit refresh is
        // needed.
        adapter.clear();
        adapter.addAll(items);
    }

    /** Lists the items of getItems() named (its keys) in place of those shown. */
    protected void showNames(String[] names) {
        showItems(itemsNamed(names));
    }

    /** Adds the items of getItems() named (its keys) after those shown. */
    protected void addNames(String[] names) {
        adapter.addAll(itemsNamed(names));
    }

    private List<ActionMenuItem> itemsNamed(String[] names) {
        List<ActionMenuItem> items = new ArrayList<ActionMenuItem>();
        Map<String, ActionMenuItem> map = getItems();
        for (String name : names) {
            // Names missing from the map, or mapped to null, are skipped; a name given twice adds
            // the same item twice.
            if (map.get(name) != null) {
                items.add(map.get(name));
            }
        }
        return items;
    }

    /** Opens the list with the items as they are now. */
    public void show() {
        // Copies the map's values in its iteration order, so getItems needs an ordered map for a
        // fixed row order.
        showItems(new ArrayList<ActionMenuItem>(getItems().values()));
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
