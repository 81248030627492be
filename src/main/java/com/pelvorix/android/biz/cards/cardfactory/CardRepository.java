/*
 * Single entry point for card lists and adapters, routing by page key. Keys CardFactory supports
 * go to CardListManager, and the key message_box_list is served from the message box scene for
 * AdIds.adSlot1; other keys get no answer. It also keeps a table from int ids to card keys built
 * from seq, type and style. A map of adapters covers keys not owned by CardListManager, and
 * onCardsLoaded uses it to refresh the adapter for the first card's source.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import com.pelvorix.android.pop.app.messagebox.MessageBoxRegistry;
import com.pelvorix.android.pop.app.messagebox.info.MessageBoxInfo;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;

import app.analysis.AdIds;
import app.analysis.AdResponse;
import app.analysis.CmsCard;
import app.analysis.RemoteConfigLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardRepository implements CardDataListener {
    private static volatile CardRepository instance;
    /**
     * Filled only by registerKey. The first key stored for an id stays, and nothing removes
     * entries.
     */
    private HashMap<Integer, String> keyByHash = new HashMap<>();
    private Map<String, CardAdapter> listeners;

    private CardRepository() {
    }

    public static CardRepository getInstance() {
        if (instance == null) {
            synchronized (CardRepository.class) {
                if (instance == null) {
                    instance = new CardRepository();
                }
            }
        }
        return instance;
    }

    /**
     * For message_box_list, a missing scene loader means the callback is never called. Otherwise
     * the callback receives the filtered cards, or null, always on the main thread. An unsupported
     * key also leaves the callback uncalled, so callers must not wait on it.
     */
    public void loadCards(final String key, final boolean reload, final CardsCallback callback) {
        if (CardFactory.isSupportedPage(key)) {
            CardListManager.getInstance().loadCards(key, reload, callback);
        } else if ("message_box_list".equals(key)) {
            RemoteConfigLoader loader = MessageBoxRegistry.getInstance().getScene(AdIds.adSlot1);
            if (loader != null) {
                AdResponse response = loader.loadConfig();
                if (response instanceof MessageBoxInfo) {
                    ThreadPools.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<CmsCard> result = CardFactory.filterCards("message_box_list", ((MessageBoxInfo) response).cards, reload, CardRepository.this);
                            StringUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCardsLoaded(result);
                                }
                            });
                        }
                    });
                } else {
                    StringUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCardsLoaded(null);
                        }
                    });
                }
            }
        }
    }

    public String getKeyByHash(int hash) {
        return keyByHash != null ? keyByHash.get(hash) : null;
    }

    /**
     * Returns the hashed id for the card's seq, type and style, storing the key text on first
     * sight so getKeyByHash can map back. The second check inside the lock keeps two threads from
     * both writing. If two different keys hash to one id, the first remains.
     */
    public int registerKey(CmsCard card) {
        String key = CardFactory.buildKey(card.getSeq(), card.getType(), card.getStyle());
        int id = CardFactory.hashKey(key);
        if (!keyByHash.containsKey(id)) {
            synchronized (keyByHash) {
                if (!keyByHash.containsKey(id)) {
                    keyByHash.put(id, key);
                }
            }
        }
        return id;
    }

    public void addListener(String key, CardAdapter cardAdapter) {
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        // Supported page keys are stored by CardListManager, so removeListener must route the same
        // way to find them.
        if (CardFactory.isSupportedPage(key)) {
            CardListManager.getInstance().addListener(key, cardAdapter);
        } else {
            listeners.put(key, cardAdapter);
        }
    }

    public void removeListener(String key) {
        if (CardFactory.isSupportedPage(key)) {
            CardListManager.getInstance().removeListener(key);
        } else if (listeners != null) {
            listeners.remove(key);
        }
    }

    @Override
    public void onCardsLoaded(final List<CmsCard> cards) {
        // Only the first card's source selects the adapter. An empty list or a null first card
        // does nothing, and the refresh runs on the main thread.
        if (cards != null && cards.size() > 0) {
            CmsCard card = cards.get(0);
            if (card != null) {
                String key = card.getSource();
                final CardAdapter adapter = listeners.get(key);
                StringUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCardUpdated(CmsCard card, String key) {

    }

    public void onKeyRemoved(String key) {

    }

    /**
     * Only CardListManager's cache is released; the id table and adapters here are kept.
     */
    public void release() {
        CardListManager.getInstance().release();
    }
}
