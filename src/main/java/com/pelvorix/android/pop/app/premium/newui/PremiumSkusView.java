/*
 * Shows a row of SKU cards, one for each SkuItem, and keeps one of them selected. setSkus rebuilds
 * the cards from a list, picks a default and selects it through a posted click. Every card click
 * goes through onClick to selectSkuView, which scales the chosen card, stores it in selectedSku
 * and notifies the listener. onMeasure shrinks cards that do not fit their share of the width, and
 * onLayout moves the row right if it starts left of zero.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.app.openscreenad.PremiumSplashActivity;
import com.pelvorix.android.pop.app.premium.PremiumSkuData;
import com.pelvorix.android.pop.app.premium.PremiumSkuData.SkuItem;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.file.android.filemanaget.R;

import app.analysis.PremiumManager;

import java.util.ArrayList;
import java.util.List;

public class PremiumSkusView extends LinearLayout implements View.OnClickListener {

    /**
     * 4dp in pixels; onMeasure counts each gap between cards as twice this value.
     */
    private final int sidePadding;
    private SkuListener listener;
    private List<PremiumSkuData.SkuItem> skus = new ArrayList<>();
    /**
     * Set from the flag given to setSkus; addSkuView reads it for the one-month unit price text.
     */
    private boolean plusMode;
    private SkuItem selectedSku;

    interface SkuListener {
        void onSkuSelected(SkuItem skuItem);
    }

    public PremiumSkusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sidePadding = DeviceUtils.dpToPx(4.0f);
        // Clipping is off so that a selected card, scaled to 105%, can draw past its own bounds
        // and this view's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getResources().getDrawable(R.drawable.divider_premium_sku_item));
    }

    public void setSkus(List<SkuItem> skuItems, boolean plusMode) {
        this.plusMode = plusMode;
        this.skus.clear();
        this.skus.addAll(skuItems);
        removeAllViews();
        if (skuItems.isEmpty()) {
            return;
        }
        // The default pick is the second card when there are two or more, otherwise the first. A
        // card marked selected overrides this; if none is marked, the last card marked
        // promotionsNew wins. When several cards carry a mark, the last one in the list wins.
        int selected = 1;
        if (skuItems.size() <= 1) {
            selected = 0;
        }
        Context context = getContext();
        // Cards are inflated with a themed context; if this view's context is not a support
        // ContextThemeWrapper, the plus page theme is used.
        if (!(context instanceof ContextThemeWrapper)) {
            context = new ContextThemeWrapper(context, R.style.PremiumPlusPage);
        }
        int userSelected = -1;
        int flagNew = -1;
        for (int i = 0; i < skuItems.size(); i++) {
            SkuItem skuItem = skuItems.get(i);
            if (skuItem.promotionsNew) {
                flagNew = i;
            }
            if (skuItem.selected) {
                userSelected = i;
            }
            addSkuView(context, skuItem);
        }

        if (userSelected != -1) {
            selected = userSelected;
        } else if (flagNew != -1) {
            selected = flagNew;
        }

        final int finalSelected = selected;
        // Posted so that the click runs after the new cards are laid out, because selectSkuView
        // uses their width and height as scale pivots.
        post(() -> clickChild(finalSelected));
    }

    private void clickChild(int index) {
        View view = getChildAt(index);
        view.performClick();
    }

    public void setListener(SkuListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (skus.isEmpty()) {
            return;
        }
        int totalWidth = getMeasuredWidth();
        // Each card gets an equal share of the width left after the gaps. Example: 1000px wide,
        // three cards, 12px padding: 1000 - 48 = 952, so 317px each. A card measured at 400x200 is
        // remeasured at 317x158, keeping its aspect ratio; narrower cards keep their size.
        int widthExtra = (skus.size() - 1) * 2 * sidePadding;
        int itemWidth = (totalWidth - widthExtra) / skus.size();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int measuredWidth = child.getMeasuredWidth();
            if (measuredWidth > itemWidth) {
                float ratio = itemWidth * 1f / measuredWidth * 1f;
                int newHeight = (int) (ratio * child.getMeasuredHeight());
                int newHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
                child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), newHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (skus.isEmpty()) {
            return;
        }
        View child = getChildAt(0);
        int left = child.getLeft();
        // With centred gravity, a row wider than this view starts at a negative left. Every card
        // is then shifted right by that amount so the first starts at zero.
        if (left < 0) {
            int dx = Math.abs(left);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                view.layout(view.getLeft() + dx,
                        view.getTop(),
                        view.getRight() + dx, view.getBottom());
            }
        }
    }

    public SkuItem getSelectedSku() {
        return selectedSku;
    }

    @SuppressLint("SetTextI18n")
    private void addSkuView(Context context, SkuItem skuItem) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View skuView = inflater.inflate(R.layout.premium_sku_item, this, false);

        TextView tvMonth = (TextView) skuView.findViewById(R.id.tv_month);

        // In-app products show their own item text, or the one-time purchase string, and no unit
        // price. Subscriptions show the month count taken from name.
        boolean isInapp = PremiumManager.isInappProduct(skuItem.skuId);
        if (isInapp) {
            if (TextUtils.isEmpty(skuItem.itemText)) {
                tvMonth.setText(R.string.one_time_purchase);
            } else {
                tvMonth.setText(skuItem.itemText);
            }
        } else {
            tvMonth.setText(getResources().getString(R.string.months, skuItem.name));
        }

        TextView tvPrice = (TextView) skuView.findViewById(R.id.tv_price);
        tvPrice.setText(PremiumSplashActivity.formatPrice(skuItem.price, 26, true));

        TextView tvUnitPrice = (TextView) skuView.findViewById(R.id.tv_unit_price);
        if (isInapp) {
            tvUnitPrice.setVisibility(INVISIBLE);
        } else {
            // A one-month subscription shows the free try text when plusMode is false and no unit
            // price otherwise; longer ones show unitPrice per month.
            if ("1".equals(skuItem.name)) {
                if (!plusMode) {
                    tvUnitPrice.setText(R.string.free_try);
                } else {
                    tvUnitPrice.setVisibility(INVISIBLE);
                }

            } else {
                tvUnitPrice.setText(skuItem.unitPrice + "/" + getResources().getString(R.string.time_month));
            }
        }

        TextView tvSale = (TextView) skuView.findViewById(R.id.tv_sale);
        // The sale text is drawn struck through and is hidden when empty.
        tvSale.getPaint().setFlags(tvSale.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvSale.setText(skuItem.sale);
        tvSale.setVisibility(TextUtils.isEmpty(skuItem.sale) ? GONE : VISIBLE);

        TextView tvFlag = (TextView) skuView.findViewById(R.id.tv_sale_flag);
        // The flag shows only on promotionsNew cards. With no flagText, the 12-month card gets the
        // 50% off string and all other cards get SALE.
        tvFlag.setVisibility(skuItem.promotionsNew ? VISIBLE : GONE);
        if (TextUtils.isEmpty(skuItem.flagText)) {
            if ("12".equals(skuItem.name)) {
                tvFlag.setText(R.string.flag_sale_50_off);
            } else {
                tvFlag.setText("SALE");
            }
        } else {
            tvFlag.setText(skuItem.flagText);
        }
        skuView.setOnClickListener(this);
        // The tag carries the SkuItem, so onClick can tell SKU cards from other views and
        // selectSkuView can read the choice.
        skuView.setTag(skuItem);
        addView(skuView);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof SkuItem) {
            selectSkuView(view);
        }
    }

    private void selectSkuView(View selectView) {
        selectedSku = (SkuItem) selectView.getTag();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean selected = child == selectView;
            child.setSelected(selected);
            // click animation
            child.setPivotX(child.getWidth() >> 1);
            child.setPivotY(child.getHeight());
            child.animate().cancel();
            child.animate().scaleX(selected ? 1.05f : 1.0f)
                    .scaleY(selected ? 1.05f : 1.0f)
                    .start();
        }
        // The listener is told after the cards update. It may be null before setListener is
        // called, and then the selection is only stored.
        if (listener != null) {
            listener.onSkuSelected(selectedSku);
        }
    }
}
