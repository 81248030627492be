/*
 * Renders UnlockCard data into a view inflated from the layout named at construction, and wires
 * the button to the listener given through setListener. Cards of any other type are ignored. An
 * exception while binding is printed and stops the remaining field updates.
 */
package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

public class AdUnlockRenderer implements CardRenderer {
    private String layoutName;
    private CardClickListener listener;

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    public AdUnlockRenderer(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public String getName() {
        return "adunlock";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        // CardFactory maps the layout name to a resource id. The inflated view is not attached to
        // parent, so attaching it is left to the caller.
        int layoutId = CardFactory.getCardLayoutRes(layoutName);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        if (!(cardData instanceof UnlockCard)) {
            return;
        }

        try {
            UnlockCard card = (UnlockCard) cardData;

            String button = card.getButton();
            // setListener must run before bind, because the listener held at that moment is passed
            // here together with the card's own button text.
            CardFactory.bindButton(view, card, listener, button, layoutName);

            CardFactory.setTitle(view, card.getTitle());
            CardFactory.setSummary(view, card.getSummary());
            CardFactory.setIcon(view, card.getImageUrl());
            CardFactory.setNewBadgeVisible(view, card.isShowNew());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
