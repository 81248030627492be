/*
 * Renders FunctionCard data into a view inflated from the layout named at construction. Button,
 * title, summary and icon come from the card, and the button is wired to the listener set by
 * setListener. Data of any other card type is ignored.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

public class FunctionRenderer implements CardRenderer {
    /**
     * Protected, so a subclass can read the listener directly.
     */
    protected CardClickListener listener;
    private String layoutName;

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    public FunctionRenderer(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public String getName() {
        return "function";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardFactory.getCardLayoutRes(layoutName);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        if (!(cardData instanceof FunctionCard)) {
            return;
        }

        // An exception from any CardFactory call is printed and skips the calls after it, so a
        // failed button binding leaves title, summary and icon unset.
        try {
            FunctionCard card = (FunctionCard) cardData;

            String button = card.getButton();
            CardFactory.bindButton(view, cardData, listener, button, layoutName);

            CardFactory.setTitle(view, card.getTitle());
            CardFactory.setSummary(view, card.getSummary());
            CardFactory.setIcon(view, card.getImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
