/*
 * Binds a tip card's button, title, extended title, summary and icon into the style's layout
 * through the card factory.
 */
package app.analysis;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.app.messagebox.info.TextCardInfo;

/**
 * Renders a "tip" card (TextCardInfo) in the layout of its style name.
 */
public class TipStyle extends StyledCardRenderer<TextCardInfo> {

    public TipStyle(String layoutName) {
        super("tip", TextCardInfo.class, layoutName);
    }

    /**
     * Called by the base class only with a card already checked to be a TextCardInfo; exceptions
     * thrown here are caught and printed there.
     */
    @Override
    protected void bindCard(View view, TextCardInfo card, Context context) {
        // In the styles without a button, the button place holds the card's likes, which a tap adds to.
        CardFactory.bindButton(view, card, listener,
                CardFactory.isButtonHiddenStyle(layoutName) ? card.getExtraText() : card.getButton(), layoutName);
        // Title, extended title, summary and icon are set the same way in every style; only the
        // button text depends on layoutName.
        CardFactory.setTitle(view, card.getTitle());
        CardFactory.setExtendedTitle(view, card.getTitleExtended());
        CardFactory.setSummary(view, card.getSummary());
        CardFactory.setIcon(view, card.getImageUrl());
    }
}
