package app.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.biz.cards.cardfactory.AppLinkOpener;
import com.pelvorix.android.biz.cards.cardfactory.CardClickListener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.app.messagebox.info.AppCardInfo;
import com.file.android.filemanaget.R;

/**
 * Renders a "topic" card (AppCardInfo), an app to open or install, in the layout of its style
 * name.
 */
public class TopicStyle implements CardRenderer {
    private String layoutName;
    private CardClickListener listener;

    public TopicStyle(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getName() {
        return "topic";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardFactory.getCardLayoutRes(layoutName);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * The button reads "open" when the card's app is installed and "install" otherwise; a card
     * without a package gets no button text.
     */
    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        if (!(cardData instanceof AppCardInfo)) {
            return;
        }
        try {
            AppCardInfo card = (AppCardInfo) cardData;
            String pkgName = card.getPackageName();
            String buttonText = null;
            if (!TextUtils.isEmpty(pkgName)) {
                buttonText = AppLinkOpener.isAppInstalled(pkgName)
                        ? context.getString(R.string.action_open) : context.getString(R.string.button_install);
            }
            CardFactory.bindButton(view, cardData, listener, buttonText, layoutName);
            CardFactory.setTitle(view, card.getTitle());
            CardFactory.setExtendedTitle(view, card.getTitleExtended());
            CardFactory.setSummary(view, card.getSummary());
            CardFactory.setIcon(view, card.getImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
