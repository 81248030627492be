/*
 * Fragment that lists video files for selection through a VideoFileAdapter, adding themed dividers
 * between rows and a video-specific empty-state image.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.ui.recycler.ColorDividerDecoration;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

public class VideoFileFragment extends FileSelectFragment {
    private String logTag = "tag";

    @Override
    protected void setupAdapter(Bundle bundle, FragmentHandler handler) {
        // Unlike the local file list, this fragment keeps no saved state, so the bundle is
        // ignored.
        adapter = new VideoFileAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        addDividerDecoration();
    }

    @Override
    public void onItemClick(View view, int position) {
        // After the base class handles the click, the listener gets the same fixed value the local
        // file list sends.
        super.onItemClick(view, position);
        AppLog.logVerbose(logTag, "AppFragment onItem click");
        if (listener != null) {
            listener.onPositionSelected(24);
        }
    }

    protected void addDividerDecoration() {
        ColorDividerDecoration dividerDecoration = new ColorDividerDecoration(getActivity());
        // The divider has height 1 in the decoration's units and takes its color from the theme
        // manager's value for the divider color resource when it is created.
        dividerDecoration.setDividerHeight(1);
        int color = ThemeManager.getInstance().getColor(R.color.analysis_result_detail_divider_color);
        dividerDecoration.setDividerColor(color);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.none_video;
    }


}
