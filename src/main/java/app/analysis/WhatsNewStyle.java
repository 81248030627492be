/*
 * Binds an UpdateCard into the "default" card layout. isNewerVersion decides between the current
 * and the old title and version.
 */
package app.analysis;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/**
 * Renders a "whatsnew" card (UpdateCard) in the default card layout: the title and version of the
 * update, with its feature notes as the summary. Cards for an older version than the running app
 * show their "old" title and version instead.
 */
public class WhatsNewStyle extends StyledCardRenderer<UpdateCard> {
    private static final String LAYOUT_NAME = "default";

    public WhatsNewStyle() {
        super("whatsnew", UpdateCard.class, LAYOUT_NAME);
    }

    @Override
    protected void bindCard(View view, UpdateCard card, Context context) {
        boolean newer = card.isNewerVersion();
        CardFactory.setTitle(view, newer ? card.title : card.titleOld);
        CardFactory.setExtendedTitle(view, newer ? card.versionName : card.versionNameOld);
        String summary = card.featuresDetail;
        // When the feature notes are null or empty, the bug-fix notes are shown instead, so an
        // update with only fixes still has a summary.
        if (TextUtils.isEmpty(summary)) {
            summary = card.bugFixedDetail;
        }
        CardFactory.setSummary(view, summary);
        // Uses the same layout name as the constructor, so the click is bound for the layout this
        // card is drawn in.
        CardFactory.bindCardClick(view, card, listener, LAYOUT_NAME);
    }
}
