package app.analysis;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

public class BookListAdapter extends FileListAdapter{
    public BookListAdapter(Context context, Handler handler) {
        super(context, handler);
        // The listing arrives later on the main thread; until then getItemCount is zero.
        load("book://", false);
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_book_item, null);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BookViewHolder viewHolder = (BookViewHolder) holder;
        final FileSystemEntry entry = getItem(position);
        // getItem returns null for a position at or past the end, so the row is left as it was
        // bound before.
        if(entry == null)
            return;
        FileIconLoader.displayFileIconAuto(entry, viewHolder.cover);
        viewHolder.title.setText(entry.getName());
        if(isSelected(entry)){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping only changes the selection list; nothing here rebinds the row, so the
                // checkbox updates when the listener or a later notify triggers binding.
                if (isSelected(entry)) {
                    deselect(entry);
                }else {
                    select(entry);
                }
                if(listener != null){
                    listener.onItemClick(viewHolder.itemView, position);
                }

            }
        });
    }

    class BookViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView title;
        public CheckBox checkBox;

        public BookViewHolder(View itemView) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.iv_book_icon);
            title  = (TextView) itemView.findViewById(R.id.book_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
        }
    }
}
