/*
 * Loads card pages from a remote config and hands each page's cards to callers. A single shared
 * RemoteConfigLoader for AdIds.adSlot2 is used. parseConfig turns config JSON into a CardPageCache
 * that maps page key to cards sorted by seq. loadCards takes the current cache, filters one page
 * through CardFactory on a pool thread, and delivers the result on the main thread. The cache is
 * read and written under this object's lock, and release empties and drops it.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.CmsCard;
import app.analysis.RemoteConfigLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListManager extends RemoteConfigLoader implements CardDataListener {
    private static CardListManager instance;
    /**
     * Latest parsed config, also returned by loadCached. It is null before the first load and
     * after release.
     */
    private CardPageCache pageCache;
    /**
     * Adapters keyed by page key; the map is created lazily on the first addListener.
     */
    private Map<String, CardAdapter> listeners;

    private CardListManager() {
        super(AdIds.adSlot2, false);
    }

    public static CardListManager getInstance() {
        if (instance == null) {
            synchronized (CardListManager.class) {
                if (instance == null) {
                    instance = new CardListManager();
                }
            }
        }
        return instance;
    }

    /**
     * loadConfig runs on the calling thread; only the filtering step moves to ThreadPools. An
     * unknown key passes a null list to filterCards. When the config is not a CardPageCache, the
     * callback still fires on the main thread, with null. With a null callback, nothing is
     * filtered at all.
     */
    public void loadCards(final String key, final boolean reload, final CardsCallback callback) {
        AdResponse response = loadConfig();
        if (response instanceof CardPageCache) {
            final List<CmsCard> cards;
            synchronized (this) {
                pageCache = (CardPageCache) response;
                cards = pageCache.getPages().get(key);
            }
            if (callback != null) {
                ThreadPools.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<CmsCard> result = CardFactory.filterCards(key, cards, reload, CardListManager.this);
                        StringUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCardsLoaded(result);
                            }
                        });
                    }
                });
            }
        } else if (callback != null) {
            StringUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onCardsLoaded(null);
                }
            });
        }
    }

    @Override
    protected AdResponse loadCached() {
        return pageCache;
    }

    /**
     * Always returns a cache, even for unparsable or empty config; in that case its page map is
     * the empty one it was created with.
     */
    @Override
    protected AdResponse parseConfig(String config, int sceneId, boolean prod) {
        HashMap<String, List<CmsCard>> pages = parseCards(config);
        CardPageCache pageCache = new CardPageCache();
        if (pages != null && pages.size() > 0) {
            synchronized (this) {
                pageCache.setPages(pages);
            }
        }
        return pageCache;
    }

    /**
     * Reads the result_page array. Each page needs page_key, start_time, end_time and cards, and
     * pages outside their time window are skipped. A later page with the same key replaces an
     * earlier one. Any JSON error stops parsing but keeps the pages already added, so a bad third
     * page still returns the first two.
     */
    private HashMap<String, List<CmsCard>> parseCards(String str) {
        HashMap<String, List<CmsCard>> pages = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("result_page");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonPage = jsonArray.getJSONObject(i);
                String pageKey = jsonPage.getString("page_key");
                if (CardFactory.isOutsideDateRange(
                        jsonPage.getString("start_time"),
                        jsonPage.getString("end_time"))) {
                    continue;
                }
                List<CmsCard> cards = new ArrayList<>();
                JSONArray cardsArray = jsonPage.getJSONArray("cards");
                for (int j = 0; j < cardsArray.length(); j++) {
                    JSONObject cardObj = cardsArray.getJSONObject(j);
                    String type = cardObj.getString("type");
                    // Card types that createCard doesn't build come back as null and are dropped
                    // before the sort.
                    CmsCard card = CardFactory.createCard(pageKey, type, cardObj);
                    if (card != null) {
                        card.setStyle(CardFactory.normalizeStyle(card.getStyle()));
                        cards.add(card);
                    }
                }
                // Orders by seq, smallest first, with null entries last. For seq values 3, 1, 2
                // the list becomes 1, 2, 3.
                Collections.sort(cards, new Comparator() {
                    @Override
                    public int compare(final Object obj1, final Object obj2) {
                        return compareCards((CmsCard) obj1, (CmsCard) obj2);
                    }

                    public int compareCards(final CmsCard card1, final CmsCard card2) {
                        if (card1 == null && card2 == null) {
                            return 0;
                        }
                        if (card1 == null) {
                            return 1;
                        }
                        if (card2 == null) {
                            return -1;
                        }
                        int diff = card1.getSeq() - card2.getSeq();
                        return diff != 0 ? (diff < 0 ? -1 : 1) : 0;
                    }
                });
                pages.put(pageKey, cards);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pages;
    }

    @Override
    protected String getDefaultData() {
        return CardConfigData.getCardConfigJson();
    }

    public void addListener(String s, CardAdapter cardAdapter) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        listeners.put(s, cardAdapter);
    }

    public void removeListener(String s) {
        if (listeners != null) {
            listeners.remove(s);
        }
    }

    /**
     * Clears the page map in place before dropping the cache, so anyone still holding that map
     * also sees it empty. The listener map is left as is.
     */
    public void release() {
        synchronized (this) {
            if (pageCache != null && pageCache.getPages() != null) {
                pageCache.getPages().clear();
                pageCache = null;
            }
        }
    }

    @Override
    public void onCardsLoaded(List<CmsCard> cards) {

    }

    @Override
    public void onCardUpdated(CmsCard card, String key) {

    }

    private class CardPageCache extends AdResponse {
        private HashMap<String, List<CmsCard>> pages = new HashMap<>();

        public void setPages(HashMap<String, List<CmsCard>> pages) {
            this.pages = pages;
        }

        public HashMap<String, List<CmsCard>> getPages() {
            return pages;
        }
    }
}
