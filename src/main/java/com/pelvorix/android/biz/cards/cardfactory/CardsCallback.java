/*
 * Receives one page's cards, or null when no config was available.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import app.analysis.CmsCard;

import java.util.List;

public interface CardsCallback {
    public void onCardsLoaded(List<CmsCard> cards);
}
