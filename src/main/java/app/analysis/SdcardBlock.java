/*
 * Home card for one storage location: callers set path, title, usage and click listener, then bind
 * reads the theme, chooses progress colour and background from the path, and fills the labels and
 * progress bar from the stored byte counts. setUsage and updateProgress may run before or after
 * binding; each stores the numbers and updates views only once they exist. The path must be set
 * before binding, as onBindView calls path.equals.
 */
package app.analysis;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.HomeSdcardProgressView;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

public class SdcardBlock extends HomeBlock {

    /**
     * Both start at 0, so a block bound before any usage is set shows formatSize(0) labels and a
     * 0-of-0 bar.
     */
    private long usedBytes;
    private long totalBytes;
    private String title;
    private TextView nameView;
    private TextView availableView;
    private TextView totalView;
    private TextView dividerView;
    private String path;
    private View.OnClickListener clickListener;
    /**
     * Kept so a setEnabled call made before binding is applied when the view is bound.
     */
    private boolean enabled = true;
    /**
     * active and focusable are only stored and returned here; onBindView reads neither.
     */
    private boolean active = true;
    private boolean focusable = true;
    private HomeSdcardProgressView progressView;

    public SdcardBlock(FileExplorerActivity activity) {
        super(activity);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unlike setTitle, also updates the name label when already bound; setTitle alone takes effect
     * at the next bind.
     */
    public void setTitleAndView(String title) {
        this.title = title;
        if (nameView != null) {
            nameView.setText(title);
        }
    }

    public void setUsage(long usedBytes, long totalBytes) {
        this.usedBytes = usedBytes;
        this.totalBytes = totalBytes;
        if (availableView != null && totalView != null) {
            // no total size known for this kind of path: clear the size labels
            if (PathUtils.isRemotePath(this.path) && this.totalBytes <= 0) {
                availableView.setText("");
                totalView.setText("");
                // INVISIBLE keeps the divider's space, so the row does not shift when sizes are
                // shown again.
                dividerView.setVisibility(View.INVISIBLE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
                if (this.usedBytes >= 0 && this.totalBytes >= 0) {
                    if (this.totalBytes > Integer.MAX_VALUE) {
                        availableView.setText(FormatUtils.formatSize(usedBytes));
                        totalView.setText(FormatUtils.formatSize(totalBytes));
                    } else {
                        availableView.setText(FormatUtils.formatSize(usedBytes));
                        totalView.setText(FormatUtils.formatSize(totalBytes));
                    }
                } else {
                    // Negative counts show as plain "0" instead of a formatted size.
                    availableView.setText("0");
                    totalView.setText("0");
                }
            }
        }
    }

    /**
     * Stores the numbers like setUsage but only updates the progress bar, leaving the labels
     * unchanged; negative values are passed on unchecked.
     */
    public void updateProgress(long usedBytes, long totalBytes) {
        this.usedBytes = usedBytes;
        this.totalBytes = totalBytes;
        if (progressView != null) {
            progressView.setUsage(usedBytes, totalBytes);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    protected void onBindView(View blockView) {
        // Reads the view field, which HomeBlock.bind sets before calling this method.
        nameView = (TextView) view.findViewById(R.id.name);
        nameView.setTextColor(ThemeManager.getInstance().getColor(R.color.window_txt_color_bcc));
        progressView = (HomeSdcardProgressView) view.findViewById(R.id.home_sdcard_progress);

        String internalSdcard = AppContext.getSdcardPath();
        // Only the internal-storage card takes the insufficient-space colour, and only while the
        // red dot is shown; every other path uses the normal line colour.
        if (path.equals(internalSdcard)) {
            int color = ActionBarRedDot.isRedDotShown() ? R.color.c_es_actionbar_insufficient_space_bg : R.color.window_line_color_o2;
            progressView.setProgressColor(FexApplication.getInstance()
                    .getThemeManager().getColor(color));
        } else {
            progressView.setProgressColor(FexApplication.getInstance()
                    .getThemeManager().getColor(R.color.window_line_color_o2));
        }
        // Local paths that are not OTG get the selector background; OTG and non-local paths get
        // the OTG drawable.
        if (PathUtils.isLocalPath(path) && !PathUtils.isOtgPath(path)) {
            view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.home_sdcard_bg_selector));
        } else {
            view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.bg_otg));
        }
        view.setFocusable(true);
        availableView = (TextView) view.findViewById(R.id.available);
        availableView.setTextColor(ThemeManager.getInstance().getColor(R.color.window_txt_color_b99));
        totalView = (TextView) view.findViewById(R.id.total);
        totalView.setTextColor(ThemeManager.getInstance().getColor(R.color.window_txt_color_b99));
        dividerView = (TextView) view.findViewById(R.id.size_divider);
        dividerView.setTextColor(ThemeManager.getInstance().getColor(R.color.window_txt_color_b99));
        nameView.setText(title);
        Drawable more = activity.getResources().getDrawable(R.drawable.ic_arrow_more_new);
        nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, more, null);
        //display usage
        if (usedBytes >= 0 && totalBytes >= 0) {
            if (totalBytes > Integer.MAX_VALUE) {
                availableView.setText(FormatUtils.formatSize(usedBytes));
                totalView.setText(FormatUtils.formatSize(totalBytes));
            } else {
                availableView.setText(FormatUtils.formatSize(usedBytes));
                totalView.setText(FormatUtils.formatSize(totalBytes));
            }
        } else {
            availableView.setText("0");
            totalView.setText("0");
        }
        // Negative counts draw 0 of 100, so the bar still gets a positive total.
        if (usedBytes >= 0 && totalBytes >= 0) {
            progressView.setUsage(usedBytes, totalBytes);
        } else {
            progressView.setUsage(0L, 100L);
        }
        // Applies the listener and enabled state stored before binding; a listener set later is
        // attached only at the next bind.
        view.setOnClickListener(clickListener);
        view.setEnabled(enabled);
    }

    public void setProgressColor(int color) {
        if (progressView != null) {
            progressView.setProgressColor(color);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
        if (view != null) {
            view.setEnabled(enable);
        }
    }
}
