/*
 * Lays out the dialog's title, content area and button row as a vertical stack, skipping any part
 * with nothing to show. onFinishInflate finds those children by id. onMeasure caps the width at
 * the shorter screen side and gives the content only the height left after the title and button
 * row; onLayout stacks the parts top to bottom with a fixed spacing before the buttons. Whether a
 * part counts as shown comes from hasContent, which treats blank text and an empty content area as
 * absent.
 */
package com.rennenia.common.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.analysis.R;

/**
 * Root 布局, 1.保证了安全的绘制范围 2.动态变更了 btnLayout 的 margin
 * <p/>
 */
public class DialogRootLayout extends ViewGroup {
    private View titleView, buttonLayout, contentView;
    /**
     * Positive, neutral and negative, in that order; the row counts as present if any one of them
     * has non-blank text.
     */
    private final Button[] buttons = new Button[3];
    private int maxWidth = -1, titleHeight, buttonHeight, spacing;

    public DialogRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        titleHeight = getResources().getDimensionPixelOffset(R.dimen.customDialogTitleHeight);
        buttonHeight = getResources().getDimensionPixelOffset(R.dimen.customDialogBtnHeight);
        spacing = getResources().getDimensionPixelOffset(R.dimen.je_dp_20);
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Uses the shorter screen side, so the cap is the same in portrait and landscape; for
        // example, a 1080x1920 screen caps the width at 1080.
        maxWidth = Math.min(dm.widthPixels, dm.heightPixels);
        // Enables this group's own draw pass, which ViewGroup skips by default.
        setWillNotDraw(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.titleTv);
        buttonLayout = findViewById(R.id.btnLayout);
        buttons[0] = (Button) findViewById(R.id.positiveBtn);
        buttons[1] = (Button) findViewById(R.id.neutralBtn);
        buttons[2] = (Button) findViewById(R.id.negativeBtn);
        contentView = findViewById(R.id.contentRootView);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度不超过最大宽度
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int width = widthSize;
        if (widthSize > maxWidth) {
            width = maxWidth;

        }
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Every child is measured at the same exact width, the capped one.
        int width1 = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // 测量 titleView
        int contentHeightSize = heightSize;
        if (hasContent(titleView)) {
            int height = View.MeasureSpec.makeMeasureSpec(titleHeight, View.MeasureSpec.EXACTLY);
            titleView.measure(width1, height);
            contentHeightSize = heightSize - titleHeight;
        }

        boolean hasBtn = false;
        for (Button button : buttons) {
            if (button != null && hasContent(button)) {
                hasBtn = true;
            }
        }
        if (hasBtn) {
            int height = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY);
            buttonLayout.measure(width1, height);
            // Space for the button row plus spacing is reserved; with no buttons, only the spacing
            // is reserved.
            contentHeightSize = contentHeightSize - (buttonHeight + spacing);
        } else {
            contentHeightSize = contentHeightSize - spacing;
        }

        // 内容区域使用剩余高度
        if (hasContent(contentView)) {
            // Content may take at most what is left. For example, height 1000, title 50, buttons
            // 48 and spacing 20 leave 882, and content measuring 300 then leaves 582.
            int height = View.MeasureSpec.makeMeasureSpec(contentHeightSize, MeasureSpec.AT_MOST);
            contentView.measure(width1, height);
            contentHeightSize = contentHeightSize - contentView.getMeasuredHeight();
            if (contentHeightSize < 0) {
                contentHeightSize = 0;
            }
        }
        // Reports the space used, not the space offered: 1000 - 582 = 418, which is title +
        // content + buttons + spacing. If the content fills its limit, the leftover clamps to 0
        // and the full offered height is reported.
        setMeasuredDimension(width, heightSize - contentHeightSize);
    }

    /**
     * 判断 View 是否有内容, 如果是 TextView 需要判断 Text 是否为空
     */
    private static boolean hasContent(View view) {
        // Button extends TextView, so buttons are judged by their trimmed text, not just by
        // visibility.
        boolean hasContent = view != null && view.getVisibility() != View.GONE;
        if (hasContent && view instanceof TextView) {
            hasContent = ((TextView) view).getText().toString().trim().length() > 0;
        } else if (hasContent && view.getId() == R.id.contentRootView) {
            // The content root counts as present when its scroll, list or custom child does.
            View scrollView = view.findViewById(R.id.contentScrollView),
                    recyclerView = view.findViewById(R.id.contentRecyclerView),
                    custumView = view.findViewById(R.id.contentCustomView);
            hasContent = hasContent(scrollView) || hasContent(recyclerView) || hasContent(custumView);
        }
        return hasContent;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        // r becomes this view's width, because children are placed in local coordinates.
        r = r - l;
        if (hasContent(titleView)) {
            titleView.layout(0, top, r, top + titleView.getMeasuredHeight());
            top = top + titleView.getMeasuredHeight();
        }
        if (hasContent(contentView)) {
            contentView.layout(0, top, r, top + contentView.getMeasuredHeight());
            top = top + contentView.getMeasuredHeight();
        }
        boolean hasBtn = false;
        for (Button button : buttons) {
            if (button != null && hasContent(button)) {
                hasBtn = true;
            }
        }
        // With no buttons, btnHeight stays 0, so the row's top lies below its bottom and it takes
        // no visible space.
        int btnHeight = 0;
        if (hasBtn) {
            btnHeight = buttonLayout.getMeasuredHeight() + spacing;
        }
        buttonLayout.layout(0, top + spacing, r, top + btnHeight);
    }

    /**
     * Replaces the screen-based cap; it applies from the next measure pass.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }


}
