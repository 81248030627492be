package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/**
 * Renders a "whatsnew" card (UpdateCard) in the default card layout: the title and version of the
 * update, with its feature notes as the summary. Cards for an older version than the running app
 * show their "old" title and version instead.
 */
public class WhatsNewStyle implements CardRenderer {
    private static final String LAYOUT_NAME = "default";
    private CardClickListener listener;

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return "whatsnew";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardFactory.getCardLayoutRes(LAYOUT_NAME);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        if (!(cardData instanceof UpdateCard)) {
            return;
        }
        try {
            UpdateCard card = (UpdateCard) cardData;
            boolean newer = card.isNewerVersion();
            CardFactory.setTitle(view, newer ? card.title : card.titleOld);
            CardFactory.setExtendedTitle(view, newer ? card.versionName : card.versionNameOld);
            String summary = card.featuresDetail;
            if (TextUtils.isEmpty(summary)) {
                summary = card.bugFixedDetail;
            }
            CardFactory.setSummary(view, summary);
            CardFactory.bindCardClick(view, cardData, listener, LAYOUT_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
