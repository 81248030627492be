package app.analysis;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

public class ImageGridAdapter extends FileListAdapter {

    /**
     * The edge length of one cell in pixels; it is 0 until getSelectionRange runs.
     */
    private int itemSize = 0;
    /**
     * The base column count, used unchanged in portrait or on tablets.
     */
    private int columnCount = 4;
    private int itemPadding = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    public ImageGridAdapter(Context context, Handler handler) {
        super(context, handler);

        getSelectionRange();
        load("pic://", false);
    }

    /**
     * Computes itemSize and itemPadding from the screen size, the orientation and whether the
     * device is a tablet.
     */
    public void getSelectionRange() {
        int[] widthAndHeight = DeviceUtils.getScreenSize(context);
        int minFactor = Math.min(widthAndHeight[0], widthAndHeight[1]);
        int maxFactor = Math.max(widthAndHeight[0], widthAndHeight[1]);
        boolean isTab = DeviceUtils.isTablet(context);
        boolean isPortrait = (context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        // On phones in landscape the column count grows with the aspect ratio
        int columnCount = this.columnCount;
        // Example: a landscape phone at 1920x1080 gets (int)(4 * 1920 / 1080.0) = 7 columns and
        // cells of 1920 / 7 = 274 px, while portrait gets 1080 / 4 = 270 px. A landscape tablet
        // keeps 4 columns sized from the short side.
        columnCount = isPortrait || isTab ? columnCount
                : (int) (columnCount * (maxFactor / (double) minFactor));
        int length = minFactor / columnCount;
        if (!isPortrait) {
            if (!isTab) {
                length = maxFactor / columnCount;
            }
        }
        itemSize = length;
        itemPadding = context.getResources().getDimensionPixelOffset(R.dimen.dp_1);
    }

    public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.view_image_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageHolder imageHolder = (ImageHolder) holder;
        // The image is itemSize less itemPadding on each side, so a 270 px cell with a 3 px dp_1
        // shows a 264 px square.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize - itemPadding * 2, itemSize - itemPadding * 2);
        imageHolder.imageView.setLayoutParams(lp);
        final FileSystemEntry item = getItem(position);
        // The size is applied before this return, so for a null entry the recycled cell keeps
        // whatever it last showed, at the new size.
        if (item == null) {
            return;
        }

        ThumbnailLoader.loadThumbnail(item.getFullPath(), imageHolder.imageView, item,
                R.drawable.format_picture, true);

        imageHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection toggles first, so listener runs after the change has been made.
                if (isSelected(item)) {
                    deselect(item);
                } else {
                    select(item);
                }
                if (listener != null) {
                    listener.onItemClick(imageHolder.itemLayout, position);
                }
            }
        });

        // Visibility marks selection here. INVISIBLE keeps the checkbox's space, so cells do not
        // shift when it is hidden.
        if (isSelected(item)) {
            imageHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            imageHolder.checkBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An inner, non-static holder that caches the three views of view_image_item; itemLayout is
     * the view that receives taps.
     */
    class ImageHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CheckBox checkBox;
        RelativeLayout itemLayout;

        public ImageHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageview);
            checkBox = itemView.findViewById(R.id.item_image_checkbox);

            itemLayout = itemView.findViewById(R.id.pic_item_layout);
        }
    }
}
