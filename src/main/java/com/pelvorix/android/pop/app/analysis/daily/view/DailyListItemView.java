/*
 * Builds one report row from an inflated layout that shows a rank, a label, a size and a folder
 * icon. The icons and text colors for both states are resolved once at construction. select and
 * deselect swap them and set the view's selected state, which drives the row's background
 * selector. bind resets the row to the deselected look before filling its texts, so any select
 * must come after bind.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

import app.analysis.FileGroup;

public class DailyListItemView extends RelativeLayout {
    TextView indexView;
    TextView nameView;
    TextView sizeView;
    ImageView iconView;
    Drawable selectedIcon;
    Drawable normalIcon;
    int normalIndexColor;
    int selectedIndexColor;
    int normalNameColor;
    int selectedNameColor;

    public DailyListItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.newfile_daily_list_item, this);
        setBackgroundResource(R.drawable.newfile_daily_list_item_bg_selector);
        int paddingX = getResources().getDimensionPixelOffset(R.dimen.dp_15);
        int paddingY = getResources().getDimensionPixelOffset(R.dimen.dp_5);
        setPadding(paddingX, paddingY, paddingX, paddingY);
        iconView = findViewById(R.id.daily_item_icon_iv);
        indexView = findViewById(R.id.daily_item_index_tv);
        nameView = findViewById(R.id.daily_item_name_tv);
        sizeView = findViewById(R.id.daily_item_size_tv);
        // The same folder drawable is tinted with two different colors, one for each state.
        selectedIcon = ThemeManager.getInstance().getTintedDrawable(R.drawable.format_folder, R.color.c_9ccc66);
        normalIcon = ThemeManager.getInstance().getTintedDrawable(R.drawable.format_folder, R.color.c_999ccc66);
        selectedIndexColor = getResources().getColor(R.color.c_99ffffff);
        normalIndexColor = getResources().getColor(R.color.c_66ffffff);
        selectedNameColor = getResources().getColor(R.color.white);
        normalNameColor = getResources().getColor(R.color.c_ccffffff);
    }

    public void bind(FileGroup item) {
        deselect();
        indexView.setText(item.rankText());
        nameView.setText(item.label);
        // The size text keeps one color in both states, since select and deselect do not touch it.
        sizeView.setText(item.sizeText());
    }

    public void select() {
        setSelected(true);
        iconView.setImageDrawable(selectedIcon);
        indexView.setTextColor(selectedIndexColor);
        nameView.setTextColor(selectedNameColor);
    }

    public void deselect() {
        setSelected(false);
        iconView.setImageDrawable(normalIcon);
        indexView.setTextColor(normalIndexColor);
        nameView.setTextColor(normalNameColor);
    }
}
