/*
 * Binds a LockedFunctionCard's button, title, summary and icon url into the layout named at
 * construction, under the "widget" card type.
 */
package app.analysis;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/**
 * Renders a "widget" card (LockedFunctionCard) in the layout of its style name.
 */
public class WidgetStyle extends StyledCardRenderer<LockedFunctionCard> {

    public WidgetStyle(String layoutName) {
        super("widget", LockedFunctionCard.class, layoutName);
    }

    @Override
    protected void bindCard(View view, LockedFunctionCard card, Context context) {
        // layoutName comes from the base class, as passed to the constructor.
        CardFactory.bindButton(view, card, listener, card.getButton(), layoutName);
        CardFactory.setTitle(view, card.getTitle());
        CardFactory.setSummary(view, card.getSummary());
        CardFactory.setIcon(view, card.getImageUrl());
    }
}
