/*
 * Shows the battery permission groups of the analysed apps as a read-only list. loadItems fetches
 * the analysis result for the current path, category and sort order, then runs the grouping with
 * type 1. showItems then hands the groups to the adapter. The selection, delete, move and menu
 * hooks are left empty, so nothing can be chosen or changed.
 */
package app.analysis;

import android.view.View;

import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The battery page of the app analysis: each battery-draining permission that the listed apps
 * request, with its texts, and under it the apps that request it. Nothing is deleted or moved
 * here.
 */
public class SensitivePermissionFragment extends AnalysisData {
    private static final int TYPE_BATTERY = 1;

    private SensitivePermissionAdapter adapter;
    private Map<SensitivePermissionAnalysis.AnalysisItem, List<AnalysisChild>> groups =
            new LinkedHashMap<SensitivePermissionAnalysis.AnalysisItem, List<AnalysisChild>>();

    @Override
    protected void initAdapter() {
        adapter = new SensitivePermissionAdapter(getActivity(), null);
        adapter.setSelectable(false);
        recyclerView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void loadItems() {
        AnalysisResult result = AnalysisCtrl.getResult(currentPath, category, sortOrder);
        // A missing result passes null, which the analysis turns into an empty map, so groups is
        // never null after loading.
        groups = SensitivePermissionAnalysis.analyze(result == null ? null : result.getCollection(), TYPE_BATTERY);
    }

    @Override
    protected void showItems() {
        adapter.setData(groups, null);
        setEmptyVisible(!groups.isEmpty());
    }

    @Override
    protected void onDelete() {
    }

    @Override
    protected void onMoveClicked() {
    }

    @Override
    public void selectAll() {
    }

    @Override
    public void selectNone() {
    }

    @Override
    public void selectInterval() {
    }

    @Override
    public void createMenuItems(List<ActionMenuItem> menuItems) {
    }
}
