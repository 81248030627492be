package app.analysis;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.ViewUtils;
import com.file.android.filemanaget.R;

import java.util.List;

public class FinderPopup implements View.OnClickListener, View.OnKeyListener, FinderGroupAdapter.GroupChangeListener {

    private View contentView;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private FinderGroupAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Context context;

    private TextView cancelText;
    private TextView resetText;
    private TextView okText;

    private FloatingActionButton floatingButton;

    public FinderPopup(Context c){
        context = c;
        initViews();
        initList();
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.finder_popview_layout, null);
        recyclerView = ViewUtils.findViewById(contentView, R.id.finder_popview_recycler_view);
        cancelText = ViewUtils.findViewById(contentView, R.id.finder_bottom_cancel_tv);
        resetText = ViewUtils.findViewById(contentView, R.id.finder_bottom_reset_tv);
        okText = ViewUtils.findViewById(contentView, R.id.finder_bottom_ok_tv);
        floatingButton = ViewUtils.findViewById(contentView, R.id.finder_popview_floating_button);

        // The content view must be focusable in touch mode so that it receives the back key
        // handled in onKey.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(this);
        // Taps on the background, outside any child control, are treated like cancel.
        contentView.setOnClickListener(this);

        cancelText.setOnClickListener(this);
        resetText.setOnClickListener(this);
        okText.setOnClickListener(this);
        floatingButton.setOnClickListener(this);

        // 创建 PopupWindow，设置宽高为充满父容器
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // No background drawable is set, so nothing is drawn behind the content view.
        popupWindow.setBackgroundDrawable(null);

        // 设置 PopupWindow 内容视图
        popupWindow.setContentView(contentView);

        // 设置 PopupWindow 其他属性
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public void setAnimated(boolean animated) {
        if (animated){
            popupWindow.setAnimationStyle(R.style.finder_popup_window_anim_style);
        }else{
            // For PopupWindow, -1 selects the platform's default animation; 0 would mean no
            // animation.
            popupWindow.setAnimationStyle(-1);
        }
    }

    /**
     * The labels are reloaded from resources on every show.
     */
    private void updateButtonTexts() {
        cancelText.setText(context.getString(R.string.confirm_cancel));
        resetText.setText(context.getString(R.string.confirm_reset));
        okText.setText(context.getString(R.string.confirm_ok));
    }

    @Override
    public void onClick(View v) {
        // Cancel, the floating button and a background tap only call FinderFilter.hide(). Only OK
        // and the back key dismiss the popup window directly.
        if (v == cancelText) {
            FinderFilter.getInstance().hide();
        } else if (v == resetText) {
            FinderFilter.getInstance().refresh();
        } else if (v == okText) {
            FinderFilter.getInstance().commit();
            popupWindow.dismiss();
            openFinder();
        } else if (v == floatingButton) {
            FinderFilter.getInstance().hide();
        } else if (v == contentView) {
            FinderFilter.getInstance().hide();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled. Returning true consumes it, so the event is
        // not passed on.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            FinderFilter.getInstance().hide();
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    public void show(View view) {
        // The context must be an Activity, since it is cast to one here. A finishing activity gets
        // no popup.
        if (context == null || ((Activity)context).isFinishing()) {
            return;
        }
        if (popupWindow == null) {
            return;
        }


        updateButtonTexts();

        // 在锚点视图所在窗口的左上角显示 PopupWindow
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
    }

    public void setData(List<FinderGroupData> data) {
        adapter.setItems(data);
        // Needed because setItems replaces the list without notifying the RecyclerView.
        adapter.notifyDataSetChanged();
    }

    private void initList(){
        adapter = new FinderGroupAdapter(context);
        layoutManager = new WrapContentLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Setting the listener after setAdapter is enough, because holders receive it only at bind
        // time.
        adapter.setListener(this);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onGroupChanged(FinderGroupData group, int pos) {
        // The tapped group's row is redrawn so that its item views reflect the toggled state.
        adapter.notifyItemChanged(pos);

        // Changing an Additional group also recomputes the media filters and redraws the tracked
        // Type row, so that row shows the updated filters.
        if (group.groupType == FinderGroupData.GroupType.Additional) {
            FinderFilter.getInstance().updateMediaFilters();
            adapter.refreshSelection();
        }
    }

    private void openFinder() {
        // Outside FileExplorerActivity, pressing OK commits and closes but opens nothing.
        if (context instanceof FileExplorerActivity) {
            ((FileExplorerActivity)context).openPath("finder://");
        }
    }
}
