/*
 * Card whose ExpandableLayout shows a list of views, with a switch row that toggles expansion and
 * an icon the layout updates. bindItemView finds these views during the base constructor, then
 * applyViews passes in the list and sets up the switch.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvorix.android.ui.topclassify.ExpandableLayout;
import com.file.android.filemanaget.R;

import java.util.List;

/**
 * 可展开的入口卡片
 */
public class ExpandableCardHolder extends BaseCardHolder {

    /**
     * Assigned by bindItemView inside the super constructor. These fields have no initializers, so
     * the values survive; adding an initializer would reset them to null.
     */
    ExpandableLayout expandableLayout;
    ImageView switchIcon;
    LinearLayout switchLayout;

    public ExpandableCardHolder(Context context, List<View> views) {
        super(context, R.layout.home_function_entry);
        applyViews(views);
    }

    @Override
    protected void bindItemView(View itemView) {
        switchLayout = (LinearLayout) itemView.findViewById(R.id.layout_switch);
        switchLayout.setFocusable(true);
        switchLayout.setBackgroundResource(R.drawable.background_content_grid);
        expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.exlayout);
        switchIcon = (ImageView) itemView.findViewById(R.id.iv_switch);
        expandableLayout.setSwitcher(switchIcon);
    }

    public void bindData(Object object) {
        // Unchecked cast: callers must pass a List of View.
        List<View> views = (List<View>) object;
        applyViews(views);
    }

    public void applyViews(List<View> views) {
        expandableLayout.setShowViews(views);
        // The switch shows only when there are more than two views, for example 3. With two or
        // fewer it is gone.
        if (views.size() <= 2) {
            switchLayout.setVisibility(View.GONE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
        }

        // Each call replaces the previous click listener.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandableLayout.toggle();
            }
        });
    }

}
