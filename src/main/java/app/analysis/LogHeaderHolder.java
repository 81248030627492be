package app.analysis;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.android.filemanaget.R;

/**
 * Header row of the home log: the "recent files" title with the number of logged files, and an
 * arrow that hides or shows the log below it.
 */
public class LogHeaderHolder extends RecyclerView.ViewHolder {
    /**
     * Told when the user hides or shows the log.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public final TextView titleView;
    public final ImageView hiddenIcon;
    private int logCount;

    public LogHeaderHolder(Context context) {
        super(new LinearLayout(context));
        LinearLayout root = (LinearLayout) itemView;
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(context, 16);
        root.setPadding(padding, dp(context, 12), padding, dp(context, 4));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        hiddenIcon = new ImageView(context);
        int iconPadding = dp(context, 8);
        hiddenIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        root.addView(hiddenIcon, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        titleView.setText(context.getString(R.string.log_recent_file));
    }

    /**
     * Shows the number of logged files after the title; 0 shows the title alone.
     */
    public void bindData(int logCount) {
        this.logCount = logCount;
        String title = itemView.getContext().getString(R.string.log_recent_file);
        titleView.setText(logCount > 0 ? title + " (" + logCount + ")" : title);
    }

    /**
     * The arrow points up (tap to hide) while the log is shown and down (tap to show) while it
     * is hidden; the count is shown only with the log.
     */
    public void bindData(boolean visible) {
        hiddenIcon.setImageResource(visible ? R.drawable.icon_uparrow : R.drawable.icon_downarrow);
        String title = itemView.getContext().getString(R.string.log_recent_file);
        titleView.setText(visible && logCount > 0 ? title + " (" + logCount + ")" : title);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
