/*
 * Renders ShareCard data into button, summary and icon. When the adapter is a CleanerAdapter, the
 * summary is used as a format string. Other card types are ignored, and exceptions are printed.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.app.cleaner.CleanerAdapter;
import com.pelvorix.fs.util.FormatUtils;

public class ShareRenderer implements CardRenderer {
    private String layoutName;
    private CardClickListener listener;

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    public ShareRenderer(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public String getName() {
        return "share";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardFactory.getCardLayoutRes(layoutName);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        if (!(cardData instanceof ShareCard)) {
            return;
        }

        try {
            ShareCard card = (ShareCard) cardData;

            String button = card.getButton();
            // The button is bound before the summary is formatted, so it stays set even if
            // formatting fails.
            CardFactory.bindButton(view, cardData, listener, button, layoutName);


            String summary = card.getSummary();
            if (adapter instanceof CleanerAdapter) {
                // The summary is the format, and the count formatted by
                // FormatUtils.formatWithComma is its single argument, so "%s to share" becomes
                // that text followed by " to share". A mismatched specifier such as "%d" throws,
                // which skips the summary and icon.
                summary = String.format(summary, FormatUtils.formatWithComma(((CleanerAdapter) adapter).getShareableCount()));
            }
            CardFactory.setSummary(view, summary);
            CardFactory.setIcon(view, card.getImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
