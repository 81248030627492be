/*
 * Callback for a full list of loaded cards and for single-card updates by key.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import app.analysis.CmsCard;

import java.util.List;

public interface CardDataListener {
    void onCardsLoaded(List<CmsCard> cards);

    void onCardUpdated(CmsCard extendedCard, String key);
}
