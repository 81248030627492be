/*
 * Shows a list of TransferLocalFile rows whose holder class is picked by one adapter-wide classify
 * type rather than per row. For the image type, binding also sizes the icon to a square derived
 * from the icon width set by the caller. removeFile drops one row and animates just that removal.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<TransferLocalFile> items;
    private int viewType = 1;
    private int width = 0;
    private int spacing = 0;

    public ItemListAdapter(Context context){
        this.context = context;
        spacing = context.getResources().getDimensionPixelOffset(R.dimen.dp_1);
    }

    public void setIconSize(int width){
        this.width = width;
    }

    public void setData(List<TransferLocalFile> items){
        // The list is kept by reference, so removeFile also removes from the caller's list.
        this.items = items;

        notifyDataSetChanged();
    }

    public void setClassifyType(int viewType){
        this.viewType = viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType1) {
        BaseItemHolder holder = null;
        // Uses the field set by setClassifyType, not the viewType1 argument: 2 gives image
        // holders, 1 and 5 grid holders, 3 and 4 music holders. Set it before rows are created,
        // since holders already made are reused.
        switch (viewType){
            case 2:{
                holder = new ImageItemHolder(context);
                break;
            }

            case 1:
            case 5:
                holder = new GridItemHolder(context);
                break;

            case 3:
            case 4:
                holder = new ClassifyMusicHolder(context);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseItemHolder holder1 = (BaseItemHolder) holder;
        if(viewType == 2){
            // The spacing is taken off each side: with width 300 and spacing 3, the icon is 294 by
            // 294 pixels.
            int imgHeight = width - spacing * 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    imgHeight, imgHeight);

            ((ImageItemHolder)holder1).icon.setLayoutParams(params);
        }
        holder1.bindItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0:items.size();
    }

    public void removeFile(FileSystemEntry entry){
        if(entry == null)
            return;
        int position = items.indexOf(entry);
        if(position != -1){
            items.remove(position);
            notifyItemRemoved(position);
        }
    }
}
