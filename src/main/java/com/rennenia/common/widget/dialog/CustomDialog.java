/*
 * Builds and shows a dialog whose title, message, up to three buttons, item list and custom view
 * are each shown or hidden according to what was set on CustomDialogBuilder. The builder collects
 * settings, create() caches a single CustomDialog, and show() displays it; on first show onCreate
 * sizes the window, inflates the layout and binds the views, then setupViews reads the builder to
 * fill them. setupViews writes defaults back into the builder, such as a cancelling listener for
 * each shown button without one and a LinearLayoutManager, and onClick later reads those listeners
 * from the builder. List rows are rendered by DialogAdapter from the holder types registered on
 * the builder.
 */
package com.rennenia.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.common.widget.dialog.vh.CheckBoxViewHolder;
import com.rennenia.common.widget.dialog.vh.EmptyViewHolder;
import com.rennenia.common.widget.dialog.vh.RadioBtnViewHolder;
import com.rennenia.common.widget.dialog.vh.TextViewHolder;

import app.analysis.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现一个自定义的 Dialog, 支持标题、消息、按钮、列表展示 (Text / RadioButton / CheckBox) 和自定义 View
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    /**
     * Shared with the adapter and read again on every button click; setupViews also fills in its
     * missing listeners and layout manager.
     */
    protected CustomDialogBuilder builder;

    private View containerView;
    /**
     * 基本信息展示
     */
    private TextView titleView, contentTextView;
    private RecyclerView recyclerView;
    private RelativeLayout contentRootView;
    private FrameLayout customViewContainer;
    private Button positiveButton, neutralButton, negativeButton;
    private boolean hasButtons = false;
    private View contentScrollView, buttonLayout;
    private DialogAdapter adapter;
    private EditText editText;
    /**
     * 未设置按钮监听时使用的默认监听, 点击后取消对话框
     */
    private DialogInterface.OnClickListener cancelListener;

    /**
     * Takes its Context from the builder; the view settings themselves are not read until
     * onCreate.
     */
    public CustomDialog(CustomDialogBuilder builder) {
        super(builder.getContext());
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window background is cleared and replaced by customDialogPadding on every side, so
        // only the inflated layout is visible, inset from the screen edges.
        int p = getContext().getResources().getDimensionPixelOffset(R.dimen.customDialogPadding);
        Window window = getWindow();
        window.setBackgroundDrawable(null);
        window.getDecorView().setBackground(null);
        window.getDecorView().setPadding(p, p, p, p);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Full width, content height, centred; the changed attributes are handed to
        // onWindowAttributesChanged so the window applies them.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        onWindowAttributesChanged(params);
        // The views must exist before bindViews looks them up, and setupViews uses the bound
        // fields, so these three steps must keep this order.
        setContentView(R.layout.je_custom_dialog_layout);

        //初始化视图控件
        bindViews();
        setupViews();
    }

    /**
     * Generic lookup that casts to whatever view type the caller assigns to; a wrong type fails
     * with ClassCastException at the caller.
     */
    public <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }

    private void bindViews() {
        containerView = findView(R.id.dialogContainerView);
        titleView = (TextView) findView(R.id.titleTv);
        contentRootView = (RelativeLayout) findView(R.id.contentRootView);
        contentScrollView = findViewById(R.id.contentScrollView);
        contentTextView = (TextView) findView(R.id.contentTv);
        recyclerView = (RecyclerView) findView(R.id.contentRecyclerView);
        customViewContainer = (FrameLayout) findView(R.id.contentCustomView);
        buttonLayout = findView(R.id.btnLayout);
        positiveButton = (Button) findView(R.id.positiveBtn);
        neutralButton = (Button) findView(R.id.neutralBtn);
        negativeButton = (Button) findView(R.id.negativeBtn);
    }

    private void setupViews() {
        if (builder == null) return;
        // Default for any shown button left without a listener: cancel() closes the dialog and
        // also fires the cancel and dismiss listeners.
        cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        //title
        if (builder.title != null) {
            titleView.setText(builder.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // 提示信息
        if (builder.message != null) {
            contentTextView.setText(builder.message);
            contentTextView.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.VISIBLE);
            // 如果有标题, 使用标题的 Margin 和内容的 margin 设置(默认主题), 如果无标题, textView 的 padding 需要加大
            if (builder.title == null) {
                // Without a title the message gets je_dp_25 padding on the left, top and right,
                // with the bottom left at 0.
                int dp = builder.context.getResources().getDimensionPixelOffset(R.dimen.je_dp_25);
                contentTextView.setPadding(dp, dp, dp, 0);
            }
        } else {
            contentTextView.setVisibility(View.GONE);
            // 内容全部消失时, 直接设置滚动布局不可见
            contentScrollView.setVisibility(View.GONE);
        }
        // positive button
        if (builder.positiveText != null) {
            // Each button follows the same rule: it is visible and wired to onClick only when its
            // text is non-null, and its listener is then never null, which onClick relies on.
            positiveButton.setText(builder.positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(this);
            if (builder.positiveListener == null) {
                builder.positiveListener = cancelListener;
            }
            hasButtons = true;
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        // neutral button
        if (builder.neutralText != null) {
            neutralButton.setText(builder.neutralText);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(this);
            if (builder.neutralListener == null) {
                builder.neutralListener = cancelListener;
            }
            hasButtons = true;
        } else {
            neutralButton.setVisibility(View.GONE);
        }
        // negative button
        if (builder.negativeText != null) {
            negativeButton.setText(builder.negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(this);
            if (builder.negativeListener == null) {
                builder.negativeListener = cancelListener;
            }
            hasButtons = true;
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // initViewHolder
        if (builder.viewHolderTypes != null && builder.items != null) {
            // The list shows only when holder types and items are both set; setItems registers
            // default types itself, so calling setItems alone is enough.
            recyclerView.setVisibility(View.VISIBLE);
            if (builder.layoutManager == null) {
                builder.layoutManager = new LinearLayoutManager(builder.context);
            }
            recyclerView.setLayoutManager(builder.layoutManager);
            adapter = new DialogAdapter(builder);
            // 事件
            adapter.setItemClickListener(new DialogAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, AbstractDialogViewHolder holder, DialogAdapter.DialogItem item) {
                    // Selection moves to the tapped row first, so the adapter redraws with that
                    // row marked; then the builder's listener receives the dialog itself.
                    adapter.setSelectedIndex(position);
                    if (builder.itemClickListener != null) {
                        builder.itemClickListener.onItemClick(CustomDialog.this, position, holder, item);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Scrolls only to a preselected row inside the list; for example, selectedIndex 5 with
            // 3 items is skipped.
            if (builder.selectedIndex != -1 && builder.selectedIndex < builder.items.size()) {
                recyclerView.smoothScrollToPosition(builder.selectedIndex);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        // customView
        if (builder.customView != null) {
            // addView throws if the custom view already has a parent, so one view instance can
            // back only one shown dialog.
            customViewContainer.addView(builder.customView);
            customViewContainer.setVisibility(View.VISIBLE);
        } else {
            customViewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity; the listener fields are read from the builder,
        // where setupViews stored the cancelling default.
        if (view == positiveButton) {
            // 触发 command
            builder.positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        } else if (view == neutralButton) {
            // 触发 command
            builder.neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        } else if (view == negativeButton) {
            // 触发 command
            builder.negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }


    /**
     * 支持编辑的 EditText
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }


    /**
     * Reads through to the builder, so it returns whatever view was passed to setCustomView,
     * whether or not the dialog has been shown.
     */
    public View getCustomView() {
        return builder.customView;
    }

    /**
     * Item click callback that receives the dialog, so a handler can dismiss it or reach its views
     * directly.
     */
    public interface OnDialogItemClickListener {
        void onItemClick(CustomDialog dialog, int position, AbstractDialogViewHolder holder, DialogAdapter.DialogItem item);
    }

    /**
     * Wrapper for button listeners that do not care which button fired: the which code is dropped
     * and only the dialog is passed on.
     */
    public static abstract class ButtonClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            onButtonClick(dialog);
        }

        public abstract void onButtonClick(DialogInterface dialog);
    }

    /**
     * Holds every setting until the dialog's onCreate reads them; the fields are protected so
     * subclass builders can read them, as RadioDialogBuilder does with context.
     */
    public static class CustomDialogBuilder {
        protected CharSequence title, message, positiveText, neutralText, negativeText;
        protected DialogInterface.OnClickListener positiveListener, neutralListener, negativeListener;
        protected DialogInterface.OnDismissListener dismissListener;
        protected Map<Integer, Class<? extends AbstractDialogViewHolder>> viewHolderTypes;
        protected List<DialogAdapter.DialogItem> items;
        protected RecyclerView.LayoutManager layoutManager;
        protected View customView;
        protected OnDialogItemClickListener itemClickListener;
        /**
         * -1 means no preselected row.
         */
        protected int selectedIndex = -1;
        /**
         * The one dialog this builder hands out; create and show both reuse it.
         */
        protected CustomDialog dialog;
        protected Context context;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public CustomDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public CustomDialogBuilder setTitle(int title) {
            // A resource id of 0 leaves the title unchanged instead of calling getText.
            if (title != 0) {
                setTitle(context.getText(title));
            }
            return this;
        }

        public CustomDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CustomDialogBuilder setMessage(int message) {
            // Same 0-id guard as setTitle(int); the three button text setters below use it too.
            if (message != 0) {
                setMessage(context.getText(message));
            }
            return this;
        }

        public CustomDialogBuilder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public CustomDialogBuilder setPositiveText(int positiveText) {
            if (positiveText != 0) {
                setPositiveText(context.getText(positiveText));
            }
            return this;
        }

        public CustomDialogBuilder setNeutralText(CharSequence neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public CustomDialogBuilder setNeutralText(int neutralText) {
            if (neutralText != 0) {
                setNeutralText(context.getText(neutralText));
            }
            return this;
        }

        public CustomDialogBuilder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public CustomDialogBuilder setNegativeText(int negativeText) {
            if (negativeText != 0) {
                setNegativeText(context.getText(negativeText));
            }
            return this;
        }

        public CustomDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setNeutralListener(DialogInterface.OnClickListener listener) {
            this.neutralListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public CustomDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public CustomDialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Type ids are assigned in order from the current map size: the first class gets 0, the
         * next 1, and so on. Registering the same class twice gives it two ids.
         */
        public int addViewHolderType(Class<? extends AbstractDialogViewHolder> clazz) {
            if (viewHolderTypes == null) {
                viewHolderTypes = new HashMap<>();
            }
            int viewType = viewHolderTypes.size();
            viewHolderTypes.put(viewType, clazz);
            return viewType;
        }

        /**
         * Default holder types are added only when none are registered, giving Empty 0, Text 1,
         * RadioBtn 2, CheckBox 3. Items built with their own registered type keep that type,
         * because the map is then already non-empty.
         */
        public CustomDialogBuilder setItems(List<DialogAdapter.DialogItem> items) {
            this.items = items;
            if (viewHolderTypes == null || viewHolderTypes.isEmpty()) {
                addViewHolderType(EmptyViewHolder.class);
                addViewHolderType(TextViewHolder.class);
                addViewHolderType(RadioBtnViewHolder.class);
                addViewHolderType(CheckBoxViewHolder.class);
            }
            return this;
        }

        public CustomDialogBuilder setItemClickListener(OnDialogItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public CustomDialogBuilder setSelectedIndex(int index) {
            this.selectedIndex = index;
            return this;
        }

        /**
         * Builds the dialog once and returns the same instance on later calls. Settings changed
         * after create are still seen only while onCreate has not yet run, which happens at first
         * show; touch outside never cancels.
         */
        public CustomDialog create() {
            if (dialog == null) {
                dialog = new CustomDialog(this);
                dialog.setCanceledOnTouchOutside(false);
            }

            return dialog;
        }

        public CustomDialog show() {
            // Returns null, without creating a dialog, when there is no context or the Activity is
            // finishing or destroyed; callers must handle that null.
            if (context == null) return null;
            // Activity 已结束或已销毁时不显示
            if (context instanceof Activity &&
                    (((Activity) context).isFinishing() ||
                            ((Activity) context).isDestroyed())) {
                return null;
            }
            if (dialog == null) {
                create();
            }
            dialog.show();
            return dialog;
        }
    }
}
