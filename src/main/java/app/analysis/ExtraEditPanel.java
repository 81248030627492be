/*
 * Builds the extra edit bottom area: a PopupMenuList placed inside a scroll view, plus top and
 * bottom indicator views that mark whether more menu content lies above or below. show resets both
 * indicators and the scrollable flag; updateScrollIndicators then sets the flag from measured
 * heights, so it only gives a right answer after layout has measured the panel. The scroll
 * listener changes the indicators only while that flag is set.
 */
package app.analysis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.esclasses.ESScrollView;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

public class ExtraEditPanel {
    private BottomToolbarMenu menu;
    private Context context;
    private LinearLayout rootView;
    private View bottomIndicator;
    private View topIndicator;
    private ESScrollView scrollView;
    private LinearLayout panel;
    /**
     * Gates every indicator change in the scroll listener; set only by show and
     * updateScrollIndicators.
     */
    boolean scrollable = false;
    private ThemeManager theme;
    private Drawable background;
    private boolean editMode;

    public ExtraEditPanel(Context context, boolean editMode) {
        this.context = context;
        this.editMode = editMode;

        rootView = (LinearLayout) WrappedLayoutInflater.wrap(this.context).inflate(R.layout.extra_edit_bottom, null);
        initViews();
    }

    private void initViews() {
        theme = ThemeManager.getInstance();
        background = theme.getDrawable(R.drawable.toolbar_edit_more_bg);
        menu = new PopupMenuList(context,editMode);

        scrollView = (ESScrollView) rootView.findViewById(R.id.extra_edit_scroll);

        topIndicator = rootView.findViewById(R.id.point_top);
        bottomIndicator = rootView.findViewById(R.id.point_bottom);

        scrollView.getView();

        scrollView.setOnScrollListener(new ESScrollView.ScrollBoundaryListener() {
            @Override
            public void onTopReached() {

                if (scrollable) {
                    topIndicator.setVisibility(View.INVISIBLE);
                    bottomIndicator.setVisibility(View.VISIBLE);
                    scrollView.scrollTo(0, 1);

                }
            }


            @Override
            public void onMiddleScroll() {
                if (scrollable) {
                    topIndicator.setVisibility(View.VISIBLE);
                    bottomIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBottomReached() {
                if (scrollable) {
                    topIndicator.setVisibility(View.VISIBLE);
                    bottomIndicator.setVisibility(View.INVISIBLE);
                }
            }
        });

        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panel = (LinearLayout) rootView.findViewById(R.id.extra_edit_panel);
        // When the layout has no extra_edit_panel view, the menu goes straight into the root
        // layout.
        if (panel != null) {
            panel.addView(menu.getView(), menuParams);
        } else {
            rootView.addView(menu.getView(), menuParams);
        }
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);


        ESScrollView.alignBottom(scrollView, panel);



        // Indicators start hidden and the flag cleared until updateScrollIndicators measures the
        // content.
        topIndicator.setVisibility(View.INVISIBLE);
        bottomIndicator.setVisibility(View.INVISIBLE);
        scrollable = false;
    }

    public void updateScrollIndicators(Animation inAnimation) {
        // Scrollable only when the panel is taller than the scroll view, e.g. 600 px of content in
        // a 400 px view; equal heights count as not scrollable.
        if (panel.getMeasuredHeight() - scrollView.getHeight() > 0) {
            scrollable = true;
        } else {
            scrollable = false;
        }
        if (scrollable) {
            // Only the top indicator is turned on here; the bottom one keeps whatever state it
            // had.
            topIndicator.setVisibility(View.VISIBLE);
        }
    }

    public BottomToolbarMenu getMenu() {
        return menu;
    }

    public View getView() {
        return rootView;
    }
}
