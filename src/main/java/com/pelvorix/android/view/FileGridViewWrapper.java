/*
 * Shows a folder's entries in a grid on top of BaseViewPage's loading. When data arrives,
 * onDataLoaded moves the loaded fileList into the adapter through updateFileList, with any
 * headerItems first. It then tells the path listener the current path and whether going up is
 * enabled. The inner adapter picks one of two item layouts by whether an entry is a directory, so
 * a subclass changes the look by overriding getFolderItemLayout and getFileItemLayout. Directories
 * get a fixed folder icon, and files are loaded as images from their own path.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.DirectoryState;
import app.analysis.ImageLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder's files as a grid inside a dialog: folders and files get the item layouts of
 * getFolderItemLayout and getFileItemLayout (a picture with the id view, the name with the id
 * message), a listing goes through updateFileList after headerItems, and the path listener hears
 * each folder shown.
 */
public class FileGridViewWrapper extends BaseViewPage {
    protected int viewMode;
    /**
     * Entries put before every listing; null means there are none.
     */
    protected List<FileSystemEntry> headerItems;
    /**
     * Zero leaves the layout's own name color. Any other value is applied to the name on every
     * bind.
     */
    private int textColor;
    /**
     * Handed to the path listener after each load; it stays false until setUpEnabled is called.
     */
    private boolean upEnabled;

    public FileGridViewWrapper(Activity activity, DirectoryState state, PageConfig config, boolean draggable) {
        super(activity, state, config, draggable);
    }

    @Override
    protected void initViews() {
        // The base setup runs first so the adapter is attached to the page's recyclerView.
        super.initViews();
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    protected int getFolderItemLayout() {
        return R.layout.grid_view_image_folder_item;
    }

    protected int getFileItemLayout() {
        return R.layout.grid_view_image_file_item;
    }

    @Override
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setTextColor(int color) {
        textColor = color;
        // Rebinds every item so the new color also reaches items already on screen.
        adapter.notifyDataSetChanged();
    }

    /** Lists the entries of a folder after the header items. */
    public void updateFileList(List list) {
        // On each call the header items go to the adapter ahead of the given list.
        if (headerItems != null) {
            adapter.add(headerItems);
        }
        adapter.add(list);
    }

    @Override
    public void onDataLoaded(boolean firstLoad) {
        // The loaded entries are copied out and fileList is emptied before they go to the adapter,
        // so fileList is left empty once the adapter holds them. The base class finishes its own
        // load handling next, and the listener hears the path only after that.
        List<FileSystemEntry> listed = new ArrayList<>(fileList);
        fileList.clear();
        updateFileList(listed);
        super.onDataLoaded(firstLoad);
        if (pathListener != null) {
            pathListener.onPathChanged(getPath(), true, upEnabled);
        }
    }

    /** "name (count)". */
    public String formatNameWithCount(String name, Object count) {
        return name + " (" + count + ")";
    }

    public boolean isRoot() {
        return isAtRoot();
    }

    public void setUpEnabled(boolean upEnabled) {
        this.upEnabled = upEnabled;
    }

    public void reload(boolean keepPosition) {
        reload();
    }

    /** The bar under the grid; the grid has none. */
    public View getBottomView() {
        return null;
    }

    public void release() {
        // Keeps onDestroy from running again on a page that is already closed.
        if (!isClosed()) {
            onDestroy();
        }
    }

    private class ItemAdapter extends GridAdapter<FileSystemEntry> {

        @Override
        public int getItemViewType(int position) {
            // View type 1 marks a directory and 0 a file; createGridViewHolder reads the same
            // numbers to pick the layout.
            return getItem(position).isDirectory() ? 1 : 0;
        }

        @Override
        public GridViewHolder<FileSystemEntry> createGridViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(viewType == 1 ? getFolderItemLayout() : getFileItemLayout(), parent, false);
            return new GridViewHolder<FileSystemEntry>(item);
        }

        @Override
        public void bindGridViewHolder(final GridViewHolder<FileSystemEntry> holder, int position) {
            final FileSystemEntry file = getItem(position);
            TextView name = (TextView) holder.itemView.findViewById(R.id.message);
            name.setText(file.getName());
            if (textColor != 0) {
                name.setTextColor(textColor);
            }
            ImageView picture = (ImageView) holder.itemView.findViewById(R.id.view);
            if (file.isDirectory()) {
                picture.setImageResource(R.drawable.format_folder);
            } else {
                ImageLoading.displayImage(picture, "file://" + file.getFullPath(), R.drawable.format_unkown);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read from the holder at click time rather than taken
                        // from the bind, so it stays right after items move.
                        itemClickListener.onItemClick(recyclerView, v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }
}
