/*
 * Builds the home feed by putting a run of header items (the card bound to toolsBlock as type 0,
 * the category card as type 1, the log header as type 5) in front of the rows of a second content
 * adapter. Positions below items.size() are headers; later positions are shifted down by that size
 * and their view types up by typeOffset, and onCreateViewHolder subtracts the offset again before
 * delegating. The owning page drives resume, pause and destroy, and destroy() removes the premium
 * listener that the constructor registers.
 */
package app.analysis;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dlna.DlnaDevicePanel;
import com.pelvorix.android.ui.topclassify.TopClassifyManager;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and overwritten by every insertItem with the current header count, so it reflects the
     * most recently changed adapter.
     */
    public static int feedSize = 2;
    // view types of the content adapter are shifted by this offset
    private static int typeOffset = 50;

    /**
     * Guards items, positionMap and cardItems while insertItem changes them together.
     */
    private final Object lock = new Object();
    private Context context;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> contentAdapter;

    private List<HomeItem> items;
    /**
     * Maps a header view type to its index in items; insertItem only updates the inserted type and
     * type 5, so other entries keep the index they were inserted at.
     */
    private Map<Integer, Integer> positionMap;
    /**
     * Indexes header items whose data is a LockItem by that data.
     */
    private Map<LockItem, HomeItem> cardItems;
    private DeviceBlockPanel toolsBlock;
    private TopClassifyManager topClassifyView;
    private ExpandableCardHolder categoryHolder;
    /**
     * Counts refreshItem calls not yet used; each bind of the category holder while it is positive
     * applies fresh views and lowers it by one.
     */
    private int pendingRefresh;
    private LogHeaderHolder.VisibilityListener logListener;
    /**
     * On a premium-status change, pushes the current category views into the holder; skipped until
     * onCreateViewHolder has created the holder.
     */
    private PremiumResultListener dataListener = new PremiumResultListener() {
        @Override
        public void onPremiumResult(boolean isPremiumUsable, boolean fromClaim) {
            if (categoryHolder == null) {
                return;
            }
            List<View> views = topClassifyView.getViews();
            categoryHolder.applyViews(views);
        }
    };

    public HomeFeedAdapter(Context context, RecyclerView feedView) {
        this.context = context;
        items = new ArrayList<>();
        positionMap = new HashMap<>();
        cardItems = new HashMap<>();
        topClassifyView = new TopClassifyManager("home", context, this);
        // The header order set here is the feed order, since addItem appends until the type-5
        // header exists.
        addItem(new HomeItem(0));
        toolsBlock = new DeviceBlockPanel((FileExplorerActivity) context, this);
        addItem(new HomeItem(1));
        // The log header goes in last; from here on insertItem places every new item just before
        // it.
        addItem(new HomeItem(5));

        PremiumManager.getInstance().addPurchaseListener(dataListener);
    }

    public void setContentAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> contentAdapter) {
        this.contentAdapter = contentAdapter;
    }

    public void resume() {
        if (toolsBlock != null) {
            toolsBlock.refreshUsage();
        }
    }

    public void destroy() {
        if (topClassifyView !=null){
            topClassifyView.release();
        }
        PremiumManager.getInstance().removePurchaseListener(dataListener);
    }

    public void pause() {
        if (toolsBlock != null) {
            toolsBlock.restartUsageScan();
        }
        if (topClassifyView !=null){
            topClassifyView.refresh();
        }
    }

    public void addItem(HomeItem item) {
        insertItem(item, items.size());
    }

    public void insertItem(HomeItem item, int index) {
        synchronized (lock) {
            // once the log header is present, new items go right before it
            if (positionMap.containsKey(5)) {
                // Example: with items [0, 1, 5] and type 5 at index 2, inserting type 7 at any
                // index uses 2, moves type 5 to 3 and gives [0, 1, 7, 5].
                index = positionMap.get(5);
                positionMap.put(5, index + 1);
            }
            items.add(index, item);
            positionMap.put(item.type, index);
            if (item.data instanceof LockItem) {
                cardItems.put((LockItem) item.data, item);
            }
            feedSize = items.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 1 and 5 are header holders; any other type came from getItemViewType with
        // typeOffset added.
        if (viewType == 0) {
            SdcardCardHolder holder = new SdcardCardHolder(context);
            holder.bindBlock(toolsBlock);
            return holder;
        } else if (viewType == 1) {
            // The category holder is created once and reused, so every type-1 position gets the
            // same instance that dataListener also updates.
            if (categoryHolder == null) {
                categoryHolder = new ExpandableCardHolder(context, topClassifyView.getViews());
            }
            return categoryHolder;
        } else if (viewType == 5) {
            return new LogHeaderHolder(context);
        }

        return contentAdapter.onCreateViewHolder(parent, viewType - typeOffset);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((SdcardCardHolder) holder).refreshBlock(null);
        } else if (getItemViewType(position) == 1) {
            // Views are re-applied only after a refreshItem call, so ordinary rebinding while
            // scrolling does not rebuild the category content.
            if (pendingRefresh > 0) {
                ((ExpandableCardHolder) holder).applyViews(topClassifyView.getViews());
                pendingRefresh--;
            }
        } else if (getItemViewType(position) == 5) {
            final LogHeaderHolder header = (LogHeaderHolder) holder;
            // The count is bound only when the content adapter exposes one; the visibility flag
            // below is bound in every case.
            if (contentAdapter instanceof LogDataSource) {
                int logCount = ((LogDataSource) contentAdapter).getLogCount();
                header.bindData(logCount);
            }
            header.bindData(AppSettings.getInstance().getBoolean("show_home_log", true));
            header.hiddenIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.getInstance().logValue("hplog", "button");
                    // While the log is shown the icon asks for confirmation before hiding it;
                    // while hidden it shows the log again at once.
                    if (AppSettings.getInstance().getBoolean("show_home_log", true)) {
                        showHideLogDialog(header);
                    } else {
                        header.bindData(true);
                        if (logListener != null) {
                            logListener.onVisibilityChanged(true);
                        }
                    }
                }
            });
        } else if (getItemViewType(position) == 8){
            DlnaDevicePanel  dlnaDevicePanel = (DlnaDevicePanel)holder;
            dlnaDevicePanel.onSearchStopped(null);
        } else {
            // Example: with three headers, feed position 5 binds content row 2.
            int lockCount = items.size();
            position -= lockCount;
            contentAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Without a content adapter only the headers are counted.
        if (contentAdapter == null) {
            return items.size();
        }
        return contentAdapter.getItemCount() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return items.get(position).type;
        }

        // Example: with three headers and typeOffset 50, a content row of type 2 at feed position
        // 4 (content position 1) is reported as type 52.
        return typeOffset + contentAdapter.getItemViewType(position - items.size());
    }

    public void setLogListener(LogHeaderHolder.VisibilityListener listener) {
        this.logListener = listener;
    }

    private void showHideLogDialog(final LogHeaderHolder header) {
        // The positive button hides the log and reports it to logListener; the negative button
        // only closes the dialog.
        new BaseDialog.Builder(context).setTitle((CharSequence) null)
                .setMessage(context.getString(R.string.home_log_hide_dialog_notice))
                .setPositiveButton(context.getString(R.string.action_hide), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventReporter.getInstance().logValue("hplog", "hide");
                        dialog.dismiss();
                        header.bindData(false);
                        if (logListener != null) {
                            logListener.onVisibilityChanged(false);
                        }
                    }
                }).setNegativeButton(context.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Raises pendingRefresh before notifying so the rebind re-applies category views; a position
     * of 0 or less refreshes the whole list instead of one row.
     */
    public void refreshItem(int position) {
        pendingRefresh++;
        if (position > 0) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }
}
