package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.app.messagebox.info.TextCardInfo;

/**
 * Renders a "tip" card (TextCardInfo) in the layout of its style name.
 */
public class TipStyle implements CardRenderer {
    private String layoutName;
    private CardClickListener listener;

    public TipStyle(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return "tip";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardFactory.getCardLayoutRes(layoutName);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * Other card types are ignored; an exception is printed and leaves the view partly bound.
     */
    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        if (!(cardData instanceof TextCardInfo)) {
            return;
        }
        try {
            TextCardInfo card = (TextCardInfo) cardData;
            CardFactory.bindButton(view, cardData, listener, card.getButton(), layoutName);
            CardFactory.setTitle(view, card.getTitle());
            CardFactory.setExtendedTitle(view, card.getTitleExtended());
            CardFactory.setSummary(view, card.getSummary());
            CardFactory.setIcon(view, card.getImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
