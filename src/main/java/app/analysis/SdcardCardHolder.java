/*
 * Home card that hosts a DeviceBlockPanel and reacts to its storage results. bindBlock registers
 * this holder as the panel's listener and attaches the device container, and refreshBlock calls
 * show(). The first result for the current path decides whether the red dot is shown. Every result
 * then reapplies the background, the progress color and the action bar from the stored red-dot
 * state.
 */
package app.analysis;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.file.android.filemanaget.R;

/**
 * 主页存储卡片
 */
public class SdcardCardHolder extends BaseCardHolder implements DeviceBlockPanel.StorageListener {
    private LinearLayout deviceContainer;
    private DeviceBlockPanel storageBlock;
    private LinearLayout topView;
    private boolean firstLoad = true;

    public SdcardCardHolder(Context context) {
        super(context, R.layout.home_sdcard);
    }

    /**
     * Must run before refreshBlock, which uses storageBlock.
     */
    public void bindBlock(DeviceBlockPanel block) {
        this.storageBlock = block;
        block.setStatusListener(this);

        deviceContainer = (LinearLayout) itemView.findViewById(R.id.device);
        topView = (LinearLayout) itemView.findViewById(R.id.home_page_top_view);
        block.attachContainer(deviceContainer);
    }

    public void refreshBlock(Object object) {
        // The argument is ignored.
        storageBlock.show();
    }

    @Override
    public void onStorageUpdated(boolean current, DeviceBlockPanel.StorageInfo info) {
        if (firstLoad && current && info != null) {
            // Cleared on the first current-path result whatever its value, so later results never
            // change the dot.
            firstLoad = false;
            //判断是否超过80
            float per = info.usedSpace * 100.f / info.totalSpace;
            boolean show = per >= 80;
            if (ActionBarRedDot.isRedDotEnabled() && show) {
                EventReporter.getInstance().logEventValue("hp_header_red", "red");
                show = true;
            } else {
                show = false;
            }

            ActionBarRedDot.setRedDotShown(show);
        }

        updateBackground();
    }

    /**
     * 设置背景颜色
     */
    private void updateBackground() {
//        是否显示红色主题
        boolean needRedDot = ActionBarRedDot.isRedDotShown();
        // Both choices follow the stored red-dot state, not the latest usage figures.
        int bgResId = needRedDot ? R.drawable.home_block_sd_change_bg : R.drawable.home_block_sd_bg;
        int actionBarColor = needRedDot ? R.color.c_es_actionbar_insufficient_space_bg : R.color.window_line_color_o2;
//      设置于外层布局home page viewpage
        if (topView != null) {
            topView.setBackgroundResource(bgResId);
        }
        if (storageBlock != null) {
            // Passes the resolved color to the block of the current path.
            storageBlock.setCurrentProgress(context.getResources().getColor(actionBarColor));
        }

        if (context instanceof FileExplorerActivity) {
            FileExplorerActivity main = (FileExplorerActivity) context;
            main.refreshActionBar(true);
        }
    }


    @Override
    protected void bindItemView(View itemView) {

    }
}
