/*
 * Adds content to the SwipeActionBar's root view, each added view stretched to match the parent in
 * both width and height.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FullSizePanel extends SwipeActionBar {
    /**
     * 创建面板对象
     *
     * @param context   Context
     * @param darkTheme 浅色主题还是深色主题
     */
    public FullSizePanel(Context context, boolean darkTheme) {
        super(context, darkTheme);
    }

    public void addContentView(View view) {
        rootView.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
