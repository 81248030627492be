package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

public class PermissionRenderer implements CardRenderer {
    private String layoutName;
    private CardClickListener listener;

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    public PermissionRenderer(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public String getName() {
        return "permission";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardFactory.getCardLayoutRes(layoutName);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * Non-PermissionCard data is ignored; any exception is printed and the rest of the binding is
     * skipped.
     */
    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        if (!(cardData instanceof PermissionCard)) {
            return;
        }

        try {
            PermissionCard card = (PermissionCard) cardData;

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
