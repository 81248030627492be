/*
 * Renders RecommendCard data with branches keyed on layout s03: the button, the title and the icon
 * each have an s03 path. Button text comes from the JSON when the card has no package, and
 * otherwise from whether that package is installed. Data of any other card type is ignored, and
 * exceptions are printed.
 */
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
import com.file.android.filemanaget.R;

public class RecommendRenderer implements CardRenderer {
    private String layoutName;
    private CardClickListener listener;

    @Override
    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    public RecommendRenderer(String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public String getName() {
        return "recommend";
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        int layoutId = CardFactory.getCardLayoutRes(layoutName);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bind(View view, CmsCard cardData, Context context, int position, RecyclerView.Adapter adapter) {
        if (!(cardData instanceof RecommendCard)) {
            return;
        }

        // An exception at any step skips the later ones, so a failed button binding leaves title,
        // summary and icon as they were.
        try {
            RecommendCard card = (RecommendCard) cardData;

            String button = card.getButton();
            String pkgName = card.getPackageName();

            if (TextUtils.isEmpty(pkgName)) {
                CardFactory.bindButton(view, cardData, listener, button, layoutName);
            } else {
                // Example: with a package set, an installed package gives the action_open string
                // and a missing one gives button_install. On s03 this text goes unused, because
                // bindAdButton receives the card itself.
                String buttonText = AppLinkOpener.isAppInstalled(pkgName) ? context.getString(R.string.action_open) : context.getString(R.string.button_install);

                if (layoutName.equals("s03")) {
                    CardFactory.bindAdButton(context, view, cardData, card, listener, layoutName);
                } else {
                    CardFactory.bindButton(view, cardData, listener, buttonText, layoutName);
                }
            }

            String title = card.getTitle();
            if (layoutName.equals("s03")) {
                // Only s03 applies the JSON title color; other layouts ignore it.
                CardFactory.setTitleWithColor(view, title, card.getTitleColor());
            } else {
                CardFactory.setTitle(view, title);
            }

            CardFactory.setExtendedTitle(view, card.getTitleExtended());
            CardFactory.setSummary(view, card.getSummary());

            String imageUrl = card.getImageUrl();
            if (layoutName.equals("s03")) {
                // On s03 the icon is loaded and resized with the adapter passed in; the other
                // layouts call setIcon with the URL.
                CardFactory.loadIconAndResize(view, imageUrl, adapter);
            } else {
                CardFactory.setIcon(view, imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
