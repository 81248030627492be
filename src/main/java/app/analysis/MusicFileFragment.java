/*
 * Selection page listing music through a MusicListAdapter in a vertical linear list instead of the
 * base grid. It draws a thin themed divider between rows and sets its own empty-state image.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.ui.recycler.ColorDividerDecoration;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

public class MusicFileFragment extends FileSelectFragment {
    private static final String TAG = "og";

    @Override
    protected void setupAdapter(Bundle savedInstanceState, FragmentHandler handler) {
        adapter = new MusicListAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Replaces the base four-column grid, so this page is a single-column list.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        initDivider();
    }

    /**
     * Adds a divider decoration of height 1 in the theme's divider colour; each call adds one more
     * decoration to the recycler view.
     */
    protected void initDivider() {
        ColorDividerDecoration decor = new ColorDividerDecoration(getActivity());
        decor.setDividerHeight(1);
        decor.setDividerColor(ThemeManager.getInstance().getColor(R.color.analysis_result_detail_divider_color));
        recyclerView.addItemDecoration(decor);
    }

    @Override
    public void onItemClick(View v, int position) {
        super.onItemClick(v, position);
        AppLog.logVerbose(TAG, "AppFragment onItem click");
        if (listener != null) {
            listener.onPositionSelected(24);
        }
    }

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.none_music;
    }
}
