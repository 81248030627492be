/*
 * RecyclerView adapter for the analysis result page, built on CardAdapter with source "analysis".
 * Each ListItem's "card" extra selects its view type: the general card, a file category card or
 * the junk card. Other types fall back to the base card factory. The analysis items are kept both
 * in results and in the inherited items list, and the three add and set methods keep the two in
 * step. A file card's tap opens AnalysisResultDetailActivity with the item's fields and openFrom.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.biz.cards.cardfactory.CardAdapter;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisResultDetailActivity;
import com.pelvorix.android.pop.app.analysis.viewholders.AnalysisResultGeneralViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.BaseAnalysisViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.JunkCleanViewHolder;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The result cards of the analysis page, with the "analysis" feed's cards among them: the storage
 * use of each kind of file, then one card per result category with its count, size and first
 * entries. Tapping a category card opens its detail page.
 */
public class AnalysisResultAdapter extends CardAdapter<ListItem> {
    private final Context context;
    /**
     * The analysis items kept apart from the inherited items list. getCardItems hands out copies
     * of this list.
     */
    private final List<ListItem> results = new ArrayList<ListItem>();
    /**
     * Handed to the detail page when a category card is tapped. It is read at tap time, so
     * changing it after binding still takes effect.
     */
    public String openFrom = "";

    public AnalysisResultAdapter(Context context) {
        super(context);
        this.context = context;
        source = "analysis";
    }

    public void setItems(List<ListItem> items) {
        results.clear();
        // Both lists are rebuilt from the same input so their order stays the same.
        results.addAll(items);
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(ListItem item) {
        // A null item is ignored and notifies nothing.
        if (item == null) {
            return;
        }
        results.add(item);
        items.add(item);
        // The new item went to the end, so only its position is announced rather than redrawing
        // every row.
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(Object[] added) {
        for (Object item : added) {
            // Entries that are not ListItem are skipped silently.
            if (item instanceof ListItem) {
                addItem((ListItem) item);
            }
        }
    }

    @Override
    public List<ListItem> getCardItems() {
        // Returns a copy, so callers cannot change the adapter's list through it.
        return new ArrayList<ListItem>(results);
    }

    public void release() {
        onDestroy();
    }

    public void onPageHidden() {
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof ListItem) {
            Object card = ((ListItem) item).getExtra("card");
            // For example, an item whose "card" extra is CARD_JUNK gets the junk layout. A missing
            // or non-Integer extra falls back to CARD_FILES.
            return card instanceof Integer ? (Integer) card : AnalysisCtrl.CARD_FILES;
        }
        // Positions that do not hold a ListItem keep the base adapter's own card type.
        return getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == AnalysisCtrl.CARD_GENERAL) {
            return new AnalysisResultGeneralViewHolder(inflater.inflate(R.layout.analysis_result_general, parent, false));
        } else if (viewType == AnalysisCtrl.CARD_FILES) {
            return new FileCardViewHolder(inflater.inflate(R.layout.analysis_result_file_card, parent, false));
        } else if (viewType == AnalysisCtrl.CARD_JUNK) {
            return new JunkCleanViewHolder(inflater.inflate(R.layout.analysis_result_junk_card, parent, false));
        }
        // Any other type goes to the base card factory. If that returns null, an empty placeholder
        // view is used so RecyclerView never receives a null holder.
        RecyclerView.ViewHolder holder = createCardViewHolder(parent, viewType);
        return holder != null ? holder : new RecyclerView.ViewHolder(new View(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        // The analysis holders bind from the ListItem, and the junk card then gets its extra text
        // and button. Every other holder is bound by the base adapter.
        if (holder instanceof BaseAnalysisViewHolder && item instanceof ListItem) {
            ((BaseAnalysisViewHolder) holder).bind((ListItem) item, context);
            if (holder instanceof JunkCleanViewHolder) {
                bindJunk((JunkCleanViewHolder) holder);
            }
        } else {
            bindItem(holder, position);
        }
    }

    /**
     * The junk card: the junk the cleaner last found and left, when it last cleaned; its button
     * opens the cleaner in the main window.
     */
    private void bindJunk(JunkCleanViewHolder holder) {
        FeatureSettings settings = FeatureSettings.getInstance();
        // The size shown is the stored junk size from FeatureSettings, not a fresh scan.
        holder.junkSizeView.setText(context.getString(R.string.clean_junk_found, FormatUtils.formatSize(settings.getJunkSize())));
        long cleaned = settings.getLastCleanTime();
        // A clean time of 0 means never cleaned and shows that message. Otherwise the time is
        // formatted as a short date and time in the device's locale.
        holder.lastCleanTimeView.setText(cleaned == 0 ? context.getString(R.string.clean_policy_not_clean)
                : context.getString(R.string.analysis_junk_last_clean,
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(cleaned))));
        // The listener is set on every bind and replaces the earlier one, so a recycled holder
        // does not keep a stale listener.
        holder.itemView.findViewById(R.id.clean_now_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button works only when the adapter was built with a FileExplorerActivity. In
                // any other context a tap does nothing.
                if (context instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) context).openPath("clean://");
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createCardView(View view, String key) {
        // The base adapter's cards get a MessageCardViewHolder, which keeps the card's key as its
        // type.
        return new MessageCardViewHolder(context, view, key);
    }

    /**
     * A result category: its name, the number and size of its entries, its first two entries.
     */
    class FileCardViewHolder extends BaseAnalysisViewHolder {
        private final TextView titleView;
        private final TextView summaryView;
        private final View[] rows;

        FileCardViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.analysis_card_title);
            summaryView = (TextView) itemView.findViewById(R.id.analysis_card_summary);
            // Only two row views exist, so a card shows at most the first two entries of its
            // result.
            rows = new View[]{itemView.findViewById(R.id.analysis_card_file1), itemView.findViewById(R.id.analysis_card_file2)};
        }

        @Override
        public void bind(final ListItem listItem, final Context context) {
            AnalysisResult result = (AnalysisResult) listItem.getExtra("result");
            titleView.setText(listItem.getSubtitle());
            List<FileSystemEntry> files = result == null ? new ArrayList<FileSystemEntry>() : result.getCollection();
            // The count adds files and folders together. A missing result shows 0 entries and 0
            // bytes.
            int count = result == null ? 0 : result.getFileCount() + result.getFolderCount();
            long size = result == null ? 0L : result.getTotalSize();
            // Negative sizes are clamped to 0 before formatting.
            summaryView.setText(context.getString(R.string.analysis_card_summary, count, FormatUtils.formatSize(Math.max(0L, size))));
            for (int i = 0; i < rows.length; i++) {
                View row = rows[i];
                // Rows past the last entry are hidden. For example, one entry shows row 0 and
                // hides row 1, so a reused holder does not keep showing an older entry.
                if (i >= files.size()) {
                    row.setVisibility(View.GONE);
                    continue;
                }
                FileSystemEntry file = files.get(i);
                row.setVisibility(View.VISIBLE);
                FileIconLoader.displayFileIconAuto(file, (ImageView) row.findViewById(R.id.analysis_card_file_icon));
                ((TextView) row.findViewById(R.id.analysis_card_file_name)).setText(file.getName());
                ((TextView) row.findViewById(R.id.analysis_card_file_size)).setText(FormatUtils.formatSize(Math.max(0L, file.getSize())));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item's title, name and subtitle, plus openFrom, to the detail
                    // page.
                    AnalysisResultDetailActivity.start(context, listItem.getTitle(), listItem.getName(),
                            listItem.getSubtitle(), openFrom);
                }
            });
        }
    }
}
