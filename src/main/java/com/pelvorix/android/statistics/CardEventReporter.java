/*
 * Builds one JSON report per card action and hands it to EventReporter; it keeps no state.
 */
package com.pelvorix.android.statistics;

import app.analysis.CmsCard;

import org.json.JSONObject;

/**
 * Reports what happens to message-box cards.
 */
public class CardEventReporter {

    /**
     * Records an action ("show", "click") on a card as event "card_" + action, with the card's id,
     * type, style and source.
     */
    public static void logCardEvent(CmsCard card, String action) {
        // A null card is dropped without any report.
        if (card == null) {
            return;
        }
        // An exception from a getter or from put is swallowed, so that report is lost without
        // notice.
        try {
            JSONObject values = new JSONObject();
            values.put("eventValue", action);
            values.put("id", card.getCardId());
            values.put("type", card.getType());
            values.put("style", card.getStyle());
            values.put("from", card.getSource());
            EventReporter.getInstance().logEvent("card_" + action, values);
        } catch (Exception e) {
        }
    }
}
