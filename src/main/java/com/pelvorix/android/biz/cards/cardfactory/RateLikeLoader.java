/*
 * Fetches like counts for cards from an HTTP service and writes them into the cards. loadRateList
 * requests the whole list and caches the response in AppPreferences. On failure it reuses the
 * cached copy, then sets each matching card's extra text. loadRateLike posts for one card and
 * hands the raw reply to the listener. Both run on ThreadPools, try the request up to three times,
 * and build their URLs through serviceUrl, so a stored server setting redirects every call.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppPreferences;
import com.pelvorix.android.pop.netfs.utils.HttpUtils;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.SslErrorHelper;
import com.pelvorix.android.util.ThreadPools;

import app.analysis.CmsCard;
import app.analysis.ExtendedCard;
import app.analysis.NewsCard;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateLikeLoader {

    private static final String TAG = "i";

    private static String rateUpdateUrl = "http://www.filemanager.example/console/service/msgbox/rate/?card=";
    private static String rateListUrl = "http://www.filemanager.example/console/service/msgbox/list/";
    /**
     * The setting that names the likes service (scheme, host and port, as "http://127.0.0.1:8080");
     * the paths stay the ones above.
     */
    public static final String KEY_SERVER_URL = "likes_server_url";

    private static String serviceUrl(String url) {
        String server = AppPreferences.getInstance().getString(KEY_SERVER_URL, "");
        return TextUtils.isEmpty(server) ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * A null or empty list returns at once without calling the listener. Otherwise the listener
     * always gets the same list object on the worker thread, whether or not any counts were
     * applied.
     */
    public static void loadRateList(final List<CmsCard> cards, final CardDataListener listener) {
        if (cards == null || cards.size() == 0) {
            return;
        }

        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                String content = "";
                // Up to three attempts are made. An empty body or an exception moves on to the
                // next attempt, and the first non-empty body ends the loop.
                for (int i = 0; i < 3; i++) {
                    AppLog.logError(TAG, "load " + i);
                    try {
                        content = fetchRateList();
                        if (!TextUtils.isEmpty(content)) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.logError(TAG, "load exception");
                    }
                }
                // Falls back to the last stored list when loading failed
                if (TextUtils.isEmpty(content)) {
                    content = AppPreferences.getInstance().getString("key_msg_box_card_rate_list", "");
                } else {
                    // Only a non-empty fresh response replaces the stored copy, so a failed load
                    // keeps the last good list.
                    AppPreferences.getInstance().putString("key_msg_box_card_rate_list", content);
                }
                boolean succ = false;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        // A parse error partway through leaves already-updated cards changed; the
                        // failure shows only in the log.
                        applyRateList(cards, content);
                        succ = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.logError(TAG, "parse exception");
                    }
                }
                if (succ) {
                    AppLog.logError(TAG, "load suc");
                } else {
                    AppLog.logError(TAG, "load failed");
                }
                listener.onCardsLoaded(cards);
            }
        });
    }

    /**
     * Needs a card with a non-empty id. On success, the response text is passed as the second
     * argument of onCardUpdated; after three failures nothing is reported.
     */
    public static void loadRateLike(final CmsCard card, final CardDataListener listener) {
        if (card == null || TextUtils.isEmpty(card.getCardId())) {
            return;
        }

        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                String content = "";
                for (int i = 0; i < 3; i++) {
                    AppLog.logError(TAG, "load " + i);
                    try {
                        content = fetchRateLike(card);
                        if (!TextUtils.isEmpty(content)) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.logError(TAG, "load exception");
                    }
                }
                if (!TextUtils.isEmpty(content)) {
                    AppLog.logError(TAG, "load suc");
                    if (listener != null) {
                        listener.onCardUpdated(card, content);
                    }
                } else {
                    AppLog.logError(TAG, "load failed");
                }
            }
        });
    }

    /**
     * Posts with no body and 5000 ms connect and read timeouts. A non-200 status returns an empty
     * string, which the caller treats as a failed attempt.
     */
    private static String fetchRateList() throws Exception {
        AppLog.logError(TAG, "start load getRateLikeList");
        String content = "";
        HttpPost httppost = new HttpPost(serviceUrl(rateListUrl));
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("Content-type", "application/json");

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);

        HttpResponse response = SslErrorHelper.createClient(httpParameters).execute(httppost);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            content = HttpUtils.readResponse(response);
        }
        return content;
    }

    /**
     * Expects a JSON array of objects with card and rate fields; a missing rate counts as 0. Every
     * card whose id matches is visited, but only ExtendedCard and NewsCard get the count,
     * formatted by CardFactory.formatWithComma.
     */
    private static void applyRateList(final List<CmsCard> cards, String content) throws JSONException {
        AppLog.logError(TAG, "parse json");
        JSONArray jar = new JSONArray(content);
        for (int i = 0; i < jar.length(); i++) {
            JSONObject obj = jar.getJSONObject(i);
            String cardId = obj.optString("card", "");
            long rate = obj.optLong("rate", 0L);
            for (CmsCard card : cards) {
                if (cardId.equals(card.getCardId())) {
                    if (card instanceof ExtendedCard) {
                        ((ExtendedCard) card).setExtraText(CardFactory.formatWithComma(String.valueOf(rate)));
                    } else if (card instanceof NewsCard) {
                        ((NewsCard) card).setExtraText(CardFactory.formatWithComma(String.valueOf(rate)));
                    }
                }
            }
        }
    }

    /**
     * Same request as fetchRateList, except the card id is appended after the update URL's card
     * query parameter.
     */
    private static String fetchRateLike(final CmsCard card) throws Exception {
        AppLog.logError(TAG, "start load updateRateLike");
        String content = "";
        HttpPost httppost = new HttpPost(serviceUrl(rateUpdateUrl) + card.getCardId());
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("Content-type", "application/json");

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);

        HttpResponse response = SslErrorHelper.createClient(httpParameters).execute(httppost);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            content = HttpUtils.readResponse(response);
        }
        return content;
    }

}
