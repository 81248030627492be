/*
 * Binds an app card into the style's layout. The button text depends on whether the card's package
 * is installed, unless the style hides the button, and the title, extended title, summary and icon
 * are set through the card factory.
 */
package app.analysis;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pelvorix.android.biz.cards.cardfactory.AppLinkOpener;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.app.messagebox.info.AppCardInfo;
import com.file.android.filemanaget.R;

/**
 * Renders a "topic" card (AppCardInfo), an app to open or install, in the layout of its style
 * name.
 */
public class TopicStyle extends StyledCardRenderer<AppCardInfo> {

    public TopicStyle(String layoutName) {
        super("topic", AppCardInfo.class, layoutName);
    }

    /**
     * The button reads "open" when the card's app is installed and "install" otherwise; a card
     * without a package gets no button text.
     */
    @Override
    protected void bindCard(View view, AppCardInfo card, Context context) {
        String pkgName = card.getPackageName();
        String buttonText = null;
        if (!TextUtils.isEmpty(pkgName)) {
            // Install state is checked on every bind, so a card bound again after its app was
            // installed shows the open text.
            buttonText = AppLinkOpener.isAppInstalled(pkgName)
                    ? context.getString(R.string.action_open) : context.getString(R.string.button_install);
        }
        // This check comes after the install lookup and overrides its result, so in those styles
        // the package has no effect on the text.
        if (CardFactory.isButtonHiddenStyle(layoutName)) {
            // The button place holds the card's likes, which a tap adds to.
            buttonText = card.getExtraText();
        }
        CardFactory.bindButton(view, card, listener, buttonText, layoutName);
        CardFactory.setTitle(view, card.getTitle());
        CardFactory.setExtendedTitle(view, card.getTitleExtended());
        CardFactory.setSummary(view, card.getSummary());
        CardFactory.setIcon(view, card.getImageUrl());
    }
}
