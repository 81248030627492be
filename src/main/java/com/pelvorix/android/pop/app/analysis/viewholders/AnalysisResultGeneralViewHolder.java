/*
 * Fills a storage summary card for one list item. It sums the capacity of the storage roots under
 * the item's path and reads per-category byte counts from the item's extras. It then derives the
 * unused remainder, sizes and colors six labeled bars, and feeds the pie chart. The colors, sizes
 * and view-id arrays all share one index order: picture, document, music, app, video, other; slot
 * 6 is blank space and slot 7 is the total. bind must store the context before showResults runs,
 * because the labels and the screen width are read through it.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.ListItem;

import java.util.ArrayList;
import java.util.List;

public class AnalysisResultGeneralViewHolder extends BaseAnalysisViewHolder {
    /**
     * Seven entries: indices 0 to 5 follow the category order, and the last one colors the blank
     * slice.
     */
    private final int[] colorResIds = new int[]{
            R.color.analysis_result_general_pic_color,
            R.color.analysis_result_general_doc_color,
            R.color.analysis_result_general_music_color,
            R.color.analysis_result_general_app_color,
            R.color.analysis_result_general_video_color,
            R.color.analysis_result_general_other_color,
            R.color.analysis_result_general_blank_color,
    };

    /**
     * The bar, size and label id arrays run in parallel with sizes 0 to 5; labelViewIds.length (6)
     * bounds the category loop.
     */
    private final int[] barViewIds = new int[]{
            R.id.analysis_result_general_view_pic, R.id.analysis_result_general_view_doc,
            R.id.analysis_result_general_view_music, R.id.analysis_result_general_view_app,
            R.id.analysis_result_general_view_video, R.id.analysis_result_general_view_other,
    };

    private final int[] sizeViewIds = new int[]{
            R.id.analysis_result_general_txt_pic_size, R.id.analysis_result_general_txt_doc_size,
            R.id.analysis_result_general_txt_music_size, R.id.analysis_result_general_txt_app_size,
            R.id.analysis_result_general_txt_video_size, R.id.analysis_result_general_txt_other_size,
    };

    private final int[] labelViewIds = new int[]{
            R.id.analysis_result_general_txt_pic, R.id.analysis_result_general_txt_doc,
            R.id.analysis_result_general_txt_music, R.id.analysis_result_general_txt_app,
            R.id.analysis_result_general_txt_video, R.id.analysis_result_general_txt_other,
    };

    /**
     * Indices into sizes: BLANK holds the unused remainder and SIZE the total, so colors (length
     * SIZE) ends at the blank entry.
     */
    private final int BLANK = 6;
    private final int SIZE = 7;

    private int maxLabelWidth;
    private Context context;

    private TextView labelView;
    private TextView sizeView;
    private LinearLayout leftLayout, rightLayout;
    private ProgressBar loadingBar;
    private AnalysisResultGeneralPieView pieView;
    private int[] colors;
    private long[] sizes;
    private String[] typeNames;
    private String sizeText;
    private TextView hintView;
    private Button scanButton;
    private String path;

    /**
     * Views are looked up and arrays allocated once per holder, so a later bind overwrites these
     * arrays in place.
     */
    public AnalysisResultGeneralViewHolder(View itemView) {
        super(itemView);

        bindViews();
        initArrays();
    }

    @Override
    public void bind(ListItem listItem, Context context) {
        this.context = context;
        path = listItem.getTitle();
        // An item that is both disabled and hidden shows only the spinner and skips every
        // calculation; a later bind with data redraws the card.
        if (!listItem.isEnabled() && listItem.isHidden()) {
            leftLayout.setVisibility(View.INVISIBLE);
            rightLayout.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            return;
        }
        // Adds the product of the first and third stats entries for each storage root that
        // prefixes the item's path; for the path "/" every root is added.
        long sdcardsize = 0;
        List<String> paths = PathUtils.getStoragePaths();
        for (String path : paths) {
            if (this.path.startsWith(path) || this.path.equals("/")) {
                long[] fsData = FormatUtils.getStorageStats(path);
                sdcardsize += fsData[0] * fsData[2];
            }
        }
        sizes[SIZE] = sdcardsize;
        // The (long) casts require Long extras. An absent extra leaves that slot as it was,
        // because sizes is not cleared between binds.
        if (listItem.getExtra("img") != null) {
            sizes[0] = (long) listItem.getExtra("img");
        }
        if (listItem.getExtra("doc") != null) {
            sizes[1] = (long) listItem.getExtra("doc");
        }
        if (listItem.getExtra("audio") != null) {
            sizes[2] = (long) listItem.getExtra("audio");
        }
        if (listItem.getExtra("apk") != null) {
            sizes[3] = (long) listItem.getExtra("apk");
        }
        if (listItem.getExtra("video") != null) {
            sizes[4] = (long) listItem.getExtra("video");
        }
        if (listItem.getExtra("other") != null) {
            sizes[5] = (long) listItem.getExtra("other");
        }
        // Blank is the total minus the six categories, e.g. 100 - 70 = 30. If the categories sum
        // to 120 against a total of 100, blank becomes 0 and the total is raised to 120, so no
        // slice goes negative.
        sizes[BLANK] = sizes[SIZE] -
                (sizes[0] +
                        sizes[1] +
                        sizes[2] +
                        sizes[3] +
                        sizes[4] +
                        sizes[5]);
        if (sizes[BLANK] < 0) {
            sizes[BLANK] = 0;
            sizes[SIZE] = sizes[0] +
                    sizes[1] +
                    sizes[2] +
                    sizes[3] +
                    sizes[4] +
                    sizes[5];
        }

        // Only indices 0 to 5 are shown by updateCategory; the seventh label is not used in this
        // class.
        typeNames = new String[]{
                this.context.getString(R.string.diskusage_type_pic),
                this.context.getString(R.string.diskusage_type_doc),
                this.context.getString(R.string.diskusage_type_audio),
                this.context.getString(R.string.diskusage_type_apk),
                this.context.getString(R.string.diskusage_type_video),
                this.context.getString(R.string.diskusage_type_other),
                this.context.getString(R.string.property_size),
        };

        // Each of the two columns gets half of the space the pie and paddings leave. For example,
        // a 1080 px screen with a 400 px pie and four paddings summing to 90 px gives (1080 - 400
        // - 180) / 2 = 250.
        maxLabelWidth = getScreenWidth() - pieView.getLayoutParams().width -
                this.context.getResources().getDimensionPixelSize(R.dimen.dp_20) * 2 -
                this.context.getResources().getDimensionPixelSize(R.dimen.dp_8) * 2 -
                this.context.getResources().getDimensionPixelSize(R.dimen.dp_5) * 2 -
                this.context.getResources().getDimensionPixelSize(R.dimen.dp_12) * 2;
        maxLabelWidth /= 2;

        String path = listItem.getTitle();
        // The hint is hidden only for an sdcard path other than "/".
        if (PathUtils.isSdcardPath(path) && !path.equals("/")) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(this.context.getString(R.string.analysis_allsdcard_hint));
        }

        showResults();
    }

    private void bindViews() {
        leftLayout = (LinearLayout) itemView.findViewById(R.id.analysis_result_general_lin_left);
        rightLayout = (LinearLayout) itemView.findViewById(R.id.analysis_result_general_lin_right);
        scanButton = (Button) itemView.findViewById(R.id.analysis_result_general_btn_scan);
        pieView = (AnalysisResultGeneralPieView) itemView.findViewById(R.id.analysis_result_general_view_pie);
        loadingBar = (ProgressBar) itemView.findViewById(R.id.analysis_result_general_prg_loading);
        hintView = (TextView) itemView.findViewById(R.id.tv_data_contains);
    }

    private void initArrays() {
        colors = new int[SIZE];
        sizes = new long[SIZE + 1];
    }

    /**
     * Swaps the spinner for both columns. Colors are filled first because updatePieChart reads
     * them.
     */
    private void showResults() {
        leftLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);

        applyColors();

        for (int index = 0; index < labelViewIds.length; index++) {
            updateCategory(index);
        }
        updatePieChart();
    }

    /**
     * For any category except the last, a label plus size wider than maxLabelWidth narrows the
     * label to the space left. With a max of 250, an 80 px size and a 200 px label, the label gets
     * 170. If the size alone uses the whole width, the compact size format is used instead.
     */
    private void updateCategory(int index) {
        sizeText = " " + FormatUtils.formatSize(sizes[index]);
        labelView = (TextView) this.itemView.findViewById(labelViewIds[index]);
        sizeView = (TextView) this.itemView.findViewById(sizeViewIds[index]);

        int labelWidth = Math.round(labelView.getPaint().measureText(typeNames[index]));
        int sizeWidth = Math.round(sizeView.getPaint().measureText(sizeText));

        if (index != labelViewIds.length - 1 &&
                labelWidth + sizeWidth > maxLabelWidth) {
            int targetTxtWidth = maxLabelWidth - sizeWidth;
            if (targetTxtWidth > 0) {
                ViewGroup.LayoutParams params = labelView.getLayoutParams();
                params.width = targetTxtWidth;
                labelView.setLayoutParams(params);
            } else {
                // 标签放不下时改用较短的大小格式
                sizeText = " " + FormatUtils.formatSizeCompact(sizes[index]);
            }
        }

        sizeView.setText(sizeText);
        labelView.setText(typeNames[index]);
    }

    /**
     * Each bar background must be a GradientDrawable, or the cast fails; its tint is also stored
     * in colors for the pie.
     */
    private void applyColors() {
        int i;
        for (i = 0; i < barViewIds.length; i++) {
            GradientDrawable background =
                    //noinspection ConstantConditions
                    (GradientDrawable)
                            itemView.findViewById(barViewIds[i]).getBackground();

            colors[i] = ThemeManager.getInstance().getColor(colorResIds[i]);
            background.setColor(colors[i]);
        }

        // 空白部分的颜色
        i = colorResIds.length - 1;
        colors[i] = ThemeManager.getInstance().getColor(colorResIds[i]);
    }

    /**
     * An sdcard path passes all seven colors and all eight sizes, and the percentage is categories
     * 0 to 5 over the total. For example, 60 used of 240 gives 25.0. An app path passes only the
     * app and blank colors plus the app, blank and total sizes, with percentage 0. Any other path
     * passes empty lists.
     */
    private void updatePieChart() {
        final List<Integer> colorList = new ArrayList<>();
        final List<Long> sizeList = new ArrayList<>();

        boolean isAllSdCard = PathUtils.isSdcardPath(path);
        float percentage = 0;
        if (isAllSdCard) {
            for (int aColor : colors) {
                colorList.add(aColor);
            }
            long usedSize = 0;
            for (int i = 0; i < sizes.length; i++) {
                sizeList.add(sizes[i]);
                // Skips the last two slots, blank and total, so only the six categories count as
                // used.
                if (i < sizes.length - 2) {
                    usedSize += sizes[i];
                }
            }
            // Index 7 is the SIZE slot; a zero total leaves the percentage at 0 and avoids a
            // division by zero.
            if (sizeList.get(7) > 0) {
                percentage = usedSize * 1.0f / sizeList.get(SIZE) * 100;
            }
        } else if (PathUtils.isAppPath(path)) {
            colorList.add(colors[3]);
            colorList.add(colors[6]);

            sizeList.add(sizes[3]);
            sizeList.add(sizes[6]);
            sizeList.add(sizes[7]);
        }

        pieView.setColorAndData(colorList, sizeList, percentage);
    }
    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
