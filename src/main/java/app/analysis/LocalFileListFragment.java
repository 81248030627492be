/*
 * Local storage file list for selection, built on FileSelectFragment with an
 * SdcardFileSelectAdapter. setupAdapter restores the root path that onSaveInstanceState saved,
 * wires the adapter and address bar, then adds row dividers. Each finished load refreshes the list
 * and rebuilds the address bar from the adapter's current path; clicking an earlier segment of
 * that path navigates back to it.
 */
package app.analysis;

import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.recycler.ColorDividerDecoration;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalFileListFragment extends FileSelectFragment {
    public String rootPath;
    public String parentPath;
    public String grandParentPath;
    public List<String> pathList = new ArrayList<>();
    private String logTag = "tag";
    private boolean transferPending = false;

    @Override
    protected void setupAdapter(Bundle bundle, FragmentHandler handler) {
        // A fresh fragment has no bundle and keeps whatever setRootPath set; a recreated one reads
        // the value saved under "root_path".
        if (bundle != null) {
            String rootPath = bundle.getString("root_path");
            setRootPath(rootPath);
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        adapter = new SdcardFileSelectAdapter(getActivity(), handler, rootPath);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setupAddressBar();
        showAddressBar();
        resolveRootPaths();
        addDividerDecoration();
    }

    @Override
    protected void updateSearchState() {
        // With a filter active the bar shows just the search title, and the click listener set by
        // an earlier call stays installed.
        if (adapter.hasFilter()) {
            addressBar.setDisplayPaths(getString(R.string.window_name_search));
            return;
        }
        ArrayList<String> pathList = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        String path = adapter.getTitle();
        // splitPath fills names with one display label per path segment; only names reach the bar.
        PathSplitter.splitPath(getActivity(), path, pathList, names);
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View view, int index, int length) {
                // The last segment is the folder already shown, so clicks on it are ignored; with
                // three segments only indices 0 and 1 call goBackTo.
                if (index < length - 1) {
                    ((SdcardFileSelectAdapter) adapter).goBackTo(index);
                }
            }
        });
        String[] displayPaths = names.toArray(new String[names.size()]);
        addressBar.setDisplayPaths(displayPaths);
    }

    protected void addDividerDecoration() {
        ColorDividerDecoration dividerDecoration = new ColorDividerDecoration(getActivity());
        dividerDecoration.setDividerHeight(1);
        int color = ThemeManager.getInstance().getColor(R.color.analysis_result_detail_divider_color);
        dividerDecoration.setDividerColor(color);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * Acts only when no root path was set: it defaults the root to "/" and records its parent and
     * grandparent where they exist. An explicit root path leaves all three fields untouched, and
     * exceptions are printed and swallowed.
     */
    public void resolveRootPaths() {
        try {
            if (rootPath == null) {
                rootPath = "/";
                File file = new File(rootPath);
                if (file.getParentFile() != null) {
                    parentPath = file.getParentFile().getAbsolutePath();
                }
                if (file.getParentFile() != null && file.getParentFile().getParentFile() != null) {
                    grandParentPath = file.getParentFile().getParentFile().getAbsolutePath();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("root_path", rootPath);
        super.onSaveInstanceState(outState);
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }


    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        AppLog.logVerbose(logTag, "AppFragment onItem click");
        // The listener receives a fixed value, not the clicked position.
        if (listener != null) {
            listener.onPositionSelected(24);
        }
    }

    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(logTag, "SdcardFileFragment onBackPressed");
        // Returns true when the base class consumed the press or there is no adapter; otherwise
        // restoreSelection's result says whether the press was handled.
        if (!super.onBackPressed()) {
            if (adapter != null) {
                return ((SdcardFileSelectAdapter) adapter).restoreSelection();

            }
        }
        return true;
    }

    @Override
    protected void onLoadFinished() {
        adapter.notifyDataSetChanged();
        ((SdcardFileSelectAdapter) adapter).getSelectionRange();
        hideLoading();
        updateSearchState();
        // The flag is cleared after every load, so one pending request triggers at most one
        // refresh.
        if (transferPending) {
            returnToTransferActivity();
        }
        transferPending = false;
    }

    private void returnToTransferActivity() {
        if (getActivity() instanceof TransferFileSelectActivity) {
            ((TransferFileSelectActivity) getActivity()).refreshAll();
        }
    }
}
