/*
 * Declares the kinds of card change: an item removed or edited.
 */
package com.pelvorix.android.biz.cards.cardfactory;

public interface CmsCardChangeListener {
    enum CHANGED {
        TYPE_ITEM_REMOVE, TYPE_ITEM_EDIT
    }

}
