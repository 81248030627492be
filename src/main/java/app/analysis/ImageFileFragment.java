/*
 * Selection page that shows images through an ImageGridAdapter in the inherited four-column grid,
 * with its own empty-state image and log tag.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

public class ImageFileFragment extends FileSelectFragment {
    private String tag = "tag";

    @Override
    protected void setupAdapter(Bundle savedInstanceState, FragmentHandler handler) {
        adapter = new ImageGridAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());
    }

    @Override
    public void onItemClick(View v, int position) {
        super.onItemClick(v, position);
        AppLog.logVerbose(tag, "ImageFragment onItem click");
        if (listener != null) {
            listener.onPositionSelected(24);
        }
    }

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.none_image;
    }
}
