package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.file.android.filemanaget.R;

import app.analysis.AdResponse;
import app.analysis.HomeFeedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the home category entries (pictures, music, videos, books, apks), COLUMNS to a row, in
 * the order the classify config gives or the built-in one. A tap opens the category's folder.
 */
public class TopClassifyManager {
    public static final int COLUMNS = 4;
    /**
     * Position of the category card in the home feed.
     */
    private static final int FEED_POSITION = 1;

    /**
     * One category entry; type is the key used by ClassifyStatsLoader.
     */
    static class Category {
        final String key;
        final int type;
        final String path;
        final int iconRes;
        final int labelRes;

        Category(String key, int type, String path, int iconRes, int labelRes) {
            this.key = key;
            this.type = type;
            this.path = path;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }

    private static final Category[] CATEGORIES = {
            new Category("pic", 2, "pic://", R.drawable.format_picture, R.string.category_picture),
            new Category("music", 3, "music://", R.drawable.format_music, R.string.category_music),
            new Category("video", 4, "video://", R.drawable.format_unkown, R.string.category_movie),
            new Category("book", 5, "book://", R.drawable.format_unkown, R.string.category_book),
            new Category("apk", 6, "apk://", R.drawable.format_apk, R.string.category_apk),
    };

    private final String from;
    private Context context;
    private HomeFeedAdapter adapter;
    private List<View> views;
    private List<String> builtOrder;
    /** Recent-file counts by TransferManager.getFileCategory's numbers, shown beside the labels (setCounts). */
    private Map<Integer, Integer> counts;
    /** TransferManager's category of each category type: pic 1, music 2, video 3, book (other files) 5, apk 4. */
    private static final int[] TRANSFER_CATEGORY = {0, 0, 1, 2, 3, 5, 4};

    public TopClassifyManager(String from, Context context, HomeFeedAdapter adapter) {
        this.from = from == null ? "" : from;
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * The rows of entries, built on first use and kept until refresh finds a new order.
     */
    public List<View> getViews() {
        if (views == null) {
            builtOrder = currentOrder();
            views = buildRows(builtOrder);
        }
        return views;
    }

    /**
     * Rebuilds the rows when the configured order changed, and asks the feed to rebind them.
     */
    public void refresh() {
        if (context == null || views == null) {
            return;
        }
        List<String> order = currentOrder();
        if (!order.equals(builtOrder)) {
            views = null;
            getViews();
            if (adapter != null) {
                adapter.refreshItem(FEED_POSITION);
            }
        }
    }

    /**
     * Shows a count beside each category, counts keyed by TransferManager's categories; the rows are built again.
     */
    public void setCounts(Map<Integer, Integer> counts) {
        this.counts = counts;
        views = null;
    }

    public void release() {
        views = null;
        adapter = null;
    }

    private List<String> currentOrder() {
        List<String> order = new ArrayList<>();
        ClassifyConfig config = ClassifyConfig.getInstance();
        AdResponse response = config == null ? null : config.loadConfig();
        if (response instanceof ClassifyConfig.ClassifyData && response.enabled) {
            for (String key : ((ClassifyConfig.ClassifyData) response).order) {
                if (find(key) != null) {
                    order.add(key);
                }
            }
        }
        if (order.isEmpty()) {
            for (Category c : CATEGORIES) {
                order.add(c.key);
            }
        }
        return order;
    }

    private static Category find(String key) {
        for (Category c : CATEGORIES) {
            if (TextUtils.equals(c.key, key)) {
                return c;
            }
        }
        return null;
    }

    private List<View> buildRows(List<String> order) {
        List<View> rows = new ArrayList<>();
        if (context == null) {
            return rows;
        }
        LinearLayout row = null;
        for (int i = 0; i < order.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(COLUMNS);
                rows.add(row);
            }
            row.addView(buildEntry(find(order.get(i))),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return rows;
    }

    private View buildEntry(final Category category) {
        LinearLayout entry = new LinearLayout(context);
        entry.setOrientation(LinearLayout.VERTICAL);
        entry.setGravity(Gravity.CENTER_HORIZONTAL);
        entry.setFocusable(true);
        ImageView icon = new ImageView(context);
        icon.setImageResource(category.iconRes);
        entry.addView(icon);
        TextView label = new TextView(context);
        label.setText(category.labelRes);
        Integer count = counts == null ? null : counts.get(TRANSFER_CATEGORY[category.type]);
        if (count != null && count > 0) {
            label.append(" (" + count + ")");
        }
        label.setGravity(Gravity.CENTER);
        entry.addView(label);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(category);
            }
        });
        return entry;
    }

    private void open(Category category) {
        ClassifyStatsLoader.markViewed(category.type);
        EventReporter.getInstance().logValue(category.key, from);
        if (context instanceof FileExplorerActivity) {
            ((FileExplorerActivity) context).openPath(category.path);
        } else if (context != null) {
            Intent intent = new Intent(context, FileExplorerActivity.class);
            intent.putExtra(FileExplorerActivity.EXTRA_PATH, category.path);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
