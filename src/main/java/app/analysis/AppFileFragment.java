/*
 * Selection page built on FileSelectFragment that plugs an AppListAdapter into the inherited
 * recycler view with the shared four-column grid, and supplies its own empty-state image.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

public class AppFileFragment extends FileSelectFragment {
    private static final String TAG = "od";

    @Override
    protected void setupAdapter(Bundle savedInstanceState, FragmentHandler handler) {
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new AppListAdapter(getActivity(), handler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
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
        return R.drawable.none_app;
    }

}
