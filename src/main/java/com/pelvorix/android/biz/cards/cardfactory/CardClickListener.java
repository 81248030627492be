/*
 * Callback set on each card renderer to report clicks on its views.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.view.View;

import app.analysis.CmsCard;

public interface CardClickListener {
    void onCardClick(View view, CmsCard card, int position, String key);
}
