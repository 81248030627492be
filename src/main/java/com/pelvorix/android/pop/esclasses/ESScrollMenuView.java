/*
 * Holds a PopupMenuList inside a scroll view and appends action items to it one at a time. The
 * list is created on the first showMenu call and placed into the child found by panelViewId, or
 * into this view when no such child exists. clearMenu drops the list, so the next showMenu builds
 * a fresh one.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.file.android.filemanaget.R;

import app.analysis.ActionMenuItem;
import app.analysis.PopupMenuList;

public class ESScrollMenuView extends ESScrollView {
    private Context context;
    private boolean showIcon;
    private int panelViewId = R.id.extra_edit_panel;
	PopupMenuList menu;

    public ESScrollMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setPanelViewId(int id) {
        panelViewId = id;
    }

    /**
     * Read only when the menu list is created, so it must be set before the first showMenu after
     * construction or after clearMenu.
     */
    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }
	
	
	public void showMenu(ActionMenuItem item, MenuItem.OnMenuItemClickListener listener) {
		if (menu == null) {
			menu = new PopupMenuList(context, true);
			menu.setShowIcons(showIcon);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
			View panel = findViewById(panelViewId);
			if (panel != null) {
				((LinearLayout) panel).addView(menu.getView(), params);
			} else {
				addView(menu.getView(), params);
			}

		}

		// Each call adds one item with the given listener attached; repeated calls keep adding to
		// the same list.
		menu.addMenuItemOrdered(item.withClickListener(listener), true);
	}
	
	
	
	public void clearMenu() {
		if (menu != null) {
			menu.clearItems();
		}
		menu = null;
	}
	

}
