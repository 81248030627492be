/*
 * Shows every row with one file grid layout and holder, whatever the view type. Clicks are routed
 * differently from the base adapter: the check box reports the item to an OnItemClickListener
 * instead of toggling selection, while a tap on the row still goes to the inherited
 * selectionListener.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.analysis.viewholders.AnalysisFileItemViewHolder;
import com.file.android.filemanaget.R;

/**
 * Grid adapter for file items with a separate click listener for the check box.
 */
public class AnalysisFileGridAdapter extends AnalysisBaseAdapter {
    private OnItemClickListener itemClickListener;

    public AnalysisFileGridAdapter(Context context, int category, String title) {
        super(context, category, title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.analysis_result_file_grid_item, parent, false);
        // Ignoring viewType keeps every holder an AnalysisFileItemViewHolder, which the cast in
        // onBindViewHolder depends on.
        return new AnalysisFileItemViewHolder(context, v, title);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AnalysisData.AnalysisChild item = getItem(position);

        // With no item click listener set, a check box click does nothing.
        final View.OnClickListener checkBoxClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        };

        AnalysisFileItemViewHolder fileItemViewHolder = (AnalysisFileItemViewHolder) viewHolder;
        fileItemViewHolder.bind(item);
        fileItemViewHolder.checkBox.setOnClickListener(checkBoxClicker);

        // No long-click listener is installed here, so the base adapter's long-click handling does
        // not apply to these rows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onItemSelected(item);
                }
            }
        });
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(AnalysisData.AnalysisChild item);
    }
}
