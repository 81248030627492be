/*
 * Acts on a click on a CMS card according to the click id and the card's type, then logs a click
 * event for every card. Click ids 2 and 3 act on the card's own type: a rating prompt, an unlock
 * request, an app link, opening the card's action URL, or a once-guarded increment of a count
 * shown in a TextView. Any other click id acts only for styles whose button is hidden, opening a
 * text card's action or an app card's download link. Helpers strip spaces from URLs, map source
 * tags to stats tags and rewrite the displayed count.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.app.messagebox.info.AppCardInfo;
import com.pelvorix.android.pop.app.messagebox.info.TextCardInfo;
import com.pelvorix.android.pop.app.unlock.UnlockController;
import com.pelvorix.android.statistics.CardEventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.AppLog;

import app.analysis.CmsCard;
import app.analysis.ExtendedCard;
import app.analysis.FeedbackPrompts;
import app.analysis.FunctionCard;
import app.analysis.NewsCard;
import app.analysis.UnlockCard;
import app.analysis.UrlOpener;

public class CardClickHandler {
    /**
     * supportType is the card's own type, while cardType is the renderer style key tested by
     * CardFactory.isButtonHiddenStyle.
     */
    public static void handleClick(CardAdapter adapter, Activity activity, View view, int clickId, CmsCard card, String cardType) {
        String supportType = card.getType();
        String from;
        if (clickId == 2 || clickId == 3) {
            if ("rate".equals(supportType)) {
                from = card.getSource();
                FeedbackPrompts.showRateCard(activity, from);
            } else if ("share".equals(supportType)) {
            } else if ("adunlock".equals(supportType)) {
                if ("s03".equals(supportType)) {
                } else if ("s05".equals(supportType)) {
                }
                // Precondition: adunlock cards are UnlockCard instances, or this cast throws
                // ClassCastException.
                UnlockCard unlockCard = (UnlockCard) card;
                from = getStatsTag(card.getSource());
                String instanceId = unlockCard.getLockId();
                // The lock id sent here is the same id that CardAdapter.removeCard matches when a
                // release is reported.
                UnlockController.UnlockRequest request = new UnlockController.UnlockRequest();
                request.setContext(activity)
                        .setRequestType(4)
                        .setLockId(instanceId)
                        .setRoute(TraceRoute.create(from, instanceId))
                        .setFrom(from);
                UnlockController.getInstance().dispatch(request);
            } else if ("permission".equals(supportType)) {
            } else if ("recommend".equals(supportType)) {
                AppLinkOpener.openCard(activity, card);
            } else if ("function".equals(supportType) || "subscribe".equals(supportType)) {
                // Precondition: function and subscribe cards are FunctionCard instances.
                FunctionCard infoCard = (FunctionCard) card;
                openUrl(infoCard.getAction(), activity);
            }
            else if ("tip".equals(supportType)) {
                if (!"s06".equals(supportType)) {
                    if (CardFactory.isButtonHiddenStyle(cardType)) {
                        incrementCount(activity, card, view);
                    }
                }
            }
            else if ("topic".equals(supportType)) {
                if (CardFactory.isButtonHiddenStyle(cardType)) {
                    incrementCount(activity, card, view);
                }
            }
        } else if (CardFactory.isButtonHiddenStyle(cardType)) {
            if (card instanceof TextCardInfo) {
                TextCardInfo textCardInfo = (TextCardInfo) card;
                String action = textCardInfo.getAction();
                openUrl(action, activity);
            } else if (card instanceof AppCardInfo) {
                AppCardInfo appCard = (AppCardInfo) card;
                if (handleMarket(appCard, activity)) {
                    AppLog.logError("InfoMessageBoxTopic", "handle market");
                } else {
                    String action = appCard.getAction();
                    openUrl(action, activity);
                }
            }
        }
        // Logged for every click, including ids and types that take no action.
        CardEventReporter.logCardEvent(card, "click");
    }

    /**
     * Spaces are removed from the action before it is opened; a null or empty action is ignored.
     */
    private static void openUrl(String action, Activity activity) {
        if (!TextUtils.isEmpty(action)) {
            UrlOpener.open(action.replace(" ", ""), activity);
        }
    }

    /**
     * Opens the app link only when both the download URL and the package name are present, and
     * returns true so the caller skips the action URL.
     */
    private static boolean handleMarket(AppCardInfo appCard, Activity activity) {
        String url = appCard.getDownloadUrl();
        String pkgName = appCard.getPackageName();
        int market = appCard.getMarket();
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(pkgName)) {
            AppLinkOpener.openAppLink(activity, pkgName, url, market);
            return true;
        }
        return false;
    }

    /**
     * Maps card sources to short stats tags, so clean_result becomes clean; an unknown source
     * gives an empty tag.
     */
    public static String getStatsTag(String tag) {
        if ("clean_result".equals(tag)) {
            return "clean";
        }
        if ("analysis".equals(tag)) {
            return "analysis";
        }
        if ("home_page_feed".equals(tag)) {
            return "home";
        }
        return "";
    }

    /**
     * Adds one to the number shown in the TextView only if CardFactory.isShownToday is false for
     * the card id. It then marks the card and makes the view unclickable.
     */
    private static void incrementCount(Activity activity, CmsCard card, View view) {
        if (view instanceof TextView) {
            if (!CardFactory.isShownToday(card.getCardId())) {
                CardFactory.markShownToday(card.getCardId());
                view.setClickable(false);
                TextView textView = (TextView) view;
                String count = textView.getText().toString();
                // Example: text 1,234 becomes 1234, is incremented to 1235 and goes through
                // CardFactory.formatWithComma; empty text counts as 0, and non-numeric text makes
                // Long.valueOf throw NumberFormatException.
                count = TextUtils.isEmpty(count) ? "0" : count;
                count = count.replace(",", "");
                long number = Long.valueOf(count);
                number += 1;
                count = CardFactory.formatWithComma(String.valueOf(number));
                // The new text is also stored on the card as its extra text when the card is an
                // ExtendedCard or a NewsCard.
                if (card instanceof ExtendedCard) {
                    ExtendedCard extendedCard = (ExtendedCard) card;
                    extendedCard.setExtraText(count);
                } else if (card instanceof NewsCard) {
                    ((NewsCard) card).setExtraText(count);
                }
                CardFactory.setTextView(textView, count);
                CardFactory.applyPraisedIcon(activity, textView);
                RateLikeLoader.loadRateLike(card, null);
            }
        }
    }
}
