/*
 * List adapter for the analysis page's category popup. The constructor builds a fixed list in this
 * order: all files, each storage root from PathUtils, then the photo, music, video, document and
 * app libraries. getView marks the row whose path matches the one set through setSelectedPath.
 */
package app.analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvorix.android.util.PathUtils;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The places the analysis page can analyze instead, for its category popup: all storages, each
 * storage, the photo, music, video and document libraries and the apps. The one analyzed now is
 * marked.
 */
public class AnalysisPopupAdapter extends BaseAdapter {
    private final Context context;
    private final List<PopupItem> items = new ArrayList<PopupItem>();
    private String selectedPath;

    public static class PopupItem {
        public final String path;
        public final String name;

        PopupItem(String path, String name) {
            this.path = path;
            this.name = name;
        }
    }

    public AnalysisPopupAdapter(Context context) {
        this.context = context;
        items.add(new PopupItem("file://", context.getString(R.string.analysis_all)));
        // One row per storage root, in the order PathUtils returns them, with the name PathUtils
        // gives that root.
        for (String root : PathUtils.getStorageRoots()) {
            items.add(new PopupItem(root, PathUtils.getStorageName(root)));
        }
        items.add(new PopupItem("pic://", context.getString(R.string.analysis_photos)));
        items.add(new PopupItem("music://", context.getString(R.string.analysis_music)));
        items.add(new PopupItem("video://", context.getString(R.string.analysis_video)));
        items.add(new PopupItem("book://", context.getString(R.string.analysis_document)));
        items.add(new PopupItem("app://", context.getString(R.string.analysis_app)));
    }

    public void setSelectedPath(String path) {
        selectedPath = path;
        // The mark is drawn in getView, so visible rows must redraw to move it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PopupItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, which is sound because the list never changes after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The item layout's root must be a TextView, or this
        // cast fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.analysis_pop_item, parent, false));
        PopupItem item = items.get(position);
        view.setText(item.name);
        // The row is marked when its path matches selectedPath by PathUtils.isSamePath. Each bind
        // resets the mark, so a recycled row never keeps it.
        view.setSelected(PathUtils.isSamePath(item.path, selectedPath));
        return view;
    }
}
