package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/**
 * Renders a "widget" card (LockedFunctionCard) in the layout of its style name.
 */
public class WidgetStyle implements CardRenderer {
    private String layoutName;
    private CardClickListener listener;

    public WidgetStyle(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return "widget";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardFactory.getCardLayoutRes(layoutName);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        if (!(cardData instanceof LockedFunctionCard)) {
            return;
        }
        try {
            LockedFunctionCard card = (LockedFunctionCard) cardData;
            CardFactory.bindButton(view, cardData, listener, card.getButton(), layoutName);
            CardFactory.setTitle(view, card.getTitle());
            CardFactory.setSummary(view, card.getSummary());
            CardFactory.setIcon(view, card.getImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
