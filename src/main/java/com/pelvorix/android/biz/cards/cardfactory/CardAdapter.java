/*
 * Base RecyclerView adapter that merges a subclass's own items with CMS cards that CardRepository
 * loads for a key. loadCards fills pendingCards through a callback, then buildItems runs on a pool
 * thread and places the cards among getCardItems() by each card's seq. The result replaces items
 * on the main thread. pendingCards and items are each guarded by their own monitor. Each card's
 * view type is an int that CardRepository registers and later maps back to a key, so
 * createCardViewHolder and bindItem can rebuild the matching CardRenderer. An unlock release
 * removes one UnlockCard, a premium result forces a full reload, and onDestroy must be called to
 * detach the three listeners.
 */
package com.pelvorix.android.biz.cards.cardfactory;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.log.AppPsLogManager;
import com.pelvorix.android.pop.app.unlock.UnlockController;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.CardEventReporter;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.floatingwindows.FloatViewManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.android.view.LogPageView;

import app.analysis.AdCard;
import app.analysis.CardRenderer;
import app.analysis.CmsCard;
import app.analysis.LandingSceneNotifier;
import app.analysis.NewFileNotifier;
import app.analysis.PremiumManager;
import app.analysis.PremiumResultListener;
import app.analysis.UnlockCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class CardAdapter<T> extends RecyclerView.Adapter {
    /**
     * Kept in a field so that onDestroy removes the same instance the constructor registered.
     */
    private final UnlockController.ReleaseListener unlockListener;
    /**
     * Returned by getItemType for out-of-range positions and for items that are not CmsCard.
     */
    public final int invalidType = -1000;
    public final int unknownIndex = -1;
    protected final int typeFirst = 0;
    protected final int typeSecond = 1;
    public String source;
    public String currentKey;
    /**
     * -1 means nothing has been loaded yet or a reload was forced, 1 means the last load was
     * unlocked and 0 means it was locked; loadCards fetches only when the requested state differs.
     */
    public int unlockState = -1;
    protected List<Object> items;
    protected RecyclerView recyclerView;
    /**
     * Cards last delivered by the repository, sorted in place by seq; every access holds this
     * list's monitor, since buildItems and removeCard run on pool threads.
     */
    private final List<CmsCard> pendingCards;
    private Context context;
    private CmsCardChangeListener changeListener;
    /**
     * Any premium result, whatever its two flags, forces a fresh fetch with the last key and
     * unlock flag.
     */
    private PremiumResultListener eventListener = new PremiumResultListener() {
        @Override
        public void onPremiumResult(boolean isPremium, boolean isFirstTime) {
            //重新加载
            reload();
        }
    };

    /**
     * Registers with the unlock controller and the premium manager on construction, so each
     * instance must be paired with onDestroy.
     */
    public CardAdapter(Context context) {
        source = "";
        items = new ArrayList();
        pendingCards = new ArrayList();
        this.context = context;
        unlockListener = new UnlockController.ReleaseListener() {
            @Override
            public void onReleased(String instanceId) {
                // The released id is matched against UnlockCard.getLockId by removeCard.
                removeCard(instanceId);
            }
        };
        UnlockController.getInstance().addListener(unlockListener);
        PremiumManager.getInstance().addPurchaseListener(eventListener);
    }

    public void setChangeListener(CmsCardChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Looks up the key registered for this view type and asks CardFactory for its renderer. It
     * returns null when the type has no key or no style exists for it, so callers must handle
     * null.
     */
    public RecyclerView.ViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        String key = CardRepository.getInstance().getKeyByHash(viewType);
        if (key != null) {
            CardRenderer style = CardFactory.createCardStyle(key);
            if (style == null) {
                return null;
            }
            View view = style.createView(parent, context);
            // The style's own name, not the lookup key, is passed on to the subclass.
            return createCardView(view, style.getName());
        }
        return null;
    }

    public abstract RecyclerView.ViewHolder createCardView(View view, String key);

    /**
     * Binds only CmsCard items. It returns false for positions past the list, for non-card items
     * and for unknown styles, so a subclass can bind its own items instead. A render exception is
     * logged and the method still returns true.
     */
    public boolean bindItem(RecyclerView.ViewHolder holder, int pos) {
        if (pos >= items.size()) {
            return false;
        }
        Object item = items.get(pos);
        if (item == null || !(item instanceof CmsCard)) {
            return false;
        }
        CmsCard card = (CmsCard) item;
        try {
            // Recorded before rendering, so a card whose bind throws still counts as shown.
            recordShow(card);
            int viewType = getItemType(pos);
            // A new renderer is created on every bind; the view type is turned back into its key
            // to find the style.
            CardRenderer style = CardFactory.createCardStyle(CardRepository.getInstance().getKeyByHash(viewType));
            if (style == null) {
                return false;
            }
            // Clicks are handled only when the adapter's context is an Activity, because
            // CardClickHandler takes one.
            style.setListener(new CardClickListener() {
                @Override
                public void onCardClick(View view, CmsCard card, int index, String key) {
                    if (context instanceof Activity) {
                        CardClickHandler.handleClick(CardAdapter.this, (Activity) context, view, index, card, key);
                    }
                }
            });
            style.bind(holder.itemView, card, context, pos, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Each card object is reported at most once, guarded by its shown flag; ad cards also get a
     * report chosen by their source.
     */
    private void recordShow(CmsCard card) {
        String type = card.getType();
        if (!card.isShown()) {
            if (type.equals("ad")) {
                //记录广告显示
                reportAdShow(card);
            }
            CardEventReporter.logCardEvent(card, "show");
            card.setShown(true);
        }
    }

    /**
     * The view type comes from registering the card in CardRepository, so this call also records
     * the key that createCardViewHolder later looks up.
     */
    public int getItemType(int pos) {
        if (pos >= 0 && pos < items.size()) {
            Object item = items.get(pos);
            if (item instanceof CmsCard) {
                CmsCard card = (CmsCard) item;
                return CardRepository.getInstance().registerKey(card);
            }
        }
        return invalidType;
    }

    /**
     * Only the first ad card found is refreshed; later ad cards are not notified.
     */
    public void notifyAdChanged() {
        if (items != null) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                Object item = items.get(i);
                if (item instanceof CmsCard) {
                    if (((CmsCard) item).getType().equals("ad")) {
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Subscribes this adapter to repository updates for the key; an empty key is neither stored
     * nor subscribed.
     */
    private void registerKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            currentKey = key;
            CardRepository.getInstance().addListener(key, this);
        }
    }

    /**
     * Only the latest key is unsubscribed, and currentKey keeps its value.
     */
    public void unregisterKey() {
        if (!TextUtils.isEmpty(currentKey)) {
            CardRepository.getInstance().removeListener(currentKey);
        }
    }

    /**
     * Fetches only when the unlock state changed or reload reset it to -1, and otherwise just
     * rebuilds from the cards already held. For example, calling loadCards(k, true) twice fetches
     * once: the first call compares -1 with 1 and the second compares 1 with 1.
     */
    public void loadCards(String key, boolean unlocked) {
        registerKey(key);
        // Assigned even when the key is empty, unlike in registerKey, so reload reuses whatever
        // key was last requested.
        currentKey = key;
        if (unlockState != (unlocked ? 1 : 0)) {
            CardRepository.getInstance().loadCards(key, unlocked, new CardsCallback() {
                @Override
                public void onCardsLoaded(List<CmsCard> cards) {
                    // A null result keeps the previous pending cards but still rebuilds the list.
                    if (cards != null) {
                        synchronized (pendingCards) {
                            pendingCards.clear();
                            pendingCards.addAll(cards);
                        }
                    }
                    refreshItems();
                }
            });
        } else {
            //只需要刷新一下
            refreshItems();
        }
        // Set right after the request is issued rather than in the callback, so a second call
        // before the result arrives does not fetch again.
        unlockState = unlocked ? 1 : 0;
    }

    /**
     * Resetting unlockState to -1 makes it differ from both 0 and 1, so loadCards always fetches
     * again with the previous unlock flag.
     */
    private void reload() {
        boolean unlock = unlockState == 1;
        unlockState = -1;
        loadCards(currentKey, unlock);
    }

    /**
     * The list is built on a pool thread and swapped into items on the main thread, where the
     * notify call and onItemsUpdated run.
     */
    private void refreshItems() {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                final List<Object> list = buildItems();
                StringUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (items) {
                            // Anything returned by getExtraItems is stripped from the merged list
                            // before it replaces items.
                            List<Object> extra = getExtraItems();
                            if (extra != null) {
                                list.removeAll(extra);
                            }
                            items.clear();
                            items.addAll(list);
                            notifyDataSetChanged();
                            onItemsUpdated();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hook for subclasses; by default nothing is stripped from a rebuilt list.
     */
    protected List<Object> getExtraItems() {
        return null;
    }

    /**
     * Hook run on the main thread after refreshItems replaces the list; removeCard does not call
     * it.
     */
    public void onItemsUpdated() {
    }

    /**
     * The RecyclerView is not notified here.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Removes the matching UnlockCard from pendingCards and animates its removal at the card's
     * current adapter position.
     */
    private void removeCard(String lockId) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                if (pendingCards == null) {
                    return;
                }
                // This stays null unless a match is found.
                CmsCard removedCard = null;
                // Removes only the first UnlockCard whose non-empty lock id equals lockId.
                synchronized (pendingCards) {
                    for (Iterator<CmsCard> it = pendingCards.iterator(); it.hasNext(); ) {
                        CmsCard card = it.next();
                        if (card instanceof UnlockCard) {
                            String itemLockId = ((UnlockCard) card).getLockId();
                            if (!TextUtils.isEmpty(itemLockId)) {
                                if (itemLockId.equals(lockId)) {
                                    removedCard = card;
                                    it.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
                if (removedCard != null) {
                    // Built after the synchronized block ends; buildItems takes the same monitor
                    // itself.
                    final List<Object> list = buildItems();
                    final CmsCard finalCard = removedCard;
                    StringUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (items) {
                                // Position of the removed card in the list currently shown.
                                int pos = items.indexOf(finalCard);
                                items.clear();
                                items.addAll(list);
                                // If the card was not in the displayed list, everything is
                                // refreshed. Otherwise the removal is animated and the rows after
                                // it are rebound because their positions shifted. For example,
                                // with 5 items and the card at 2, row 2 is removed and rows 2 to 3
                                // of the new 4-item list are changed.
                                if (pos < 0) {
                                    notifyDataSetChanged();
                                } else {
                                    notifyItemRemoved(pos);
                                    notifyItemRangeChanged(pos, items.size() - pos);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Merges the subclass's items with the pending cards sorted by seq. A card with a negative seq
     * is appended, one whose seq is at most the current size is inserted at that index, and one
     * with a larger seq is dropped. Because inserts go in ascending seq, earlier inserts shift
     * later ones. Example: items [A,B,C] and cards with seq -1, 1 and 9 give [A,B,C,N], then
     * [A,X,B,C,N], and the seq 9 card is dropped.
     */
    private List<Object> buildItems() {
        synchronized (pendingCards) {
            List<Object> ret = new ArrayList<Object>();
            List<T> list = getCardItems();
            if (list != null) {
                ret.addAll(list);
            }
            // Sorts the shared list in place, which is one reason this method holds its monitor.
            sortCards(pendingCards);
            // With no subclass items every pending card is kept in seq order, whatever its seq
            // value.
            if (ret.size() == 0) {
                ret.addAll(pendingCards);
            } else {
                for (CmsCard card : pendingCards) {
                    int seq = card.getSeq();
                    if (seq < 0) {
                        ret.add(ret.size(), card);
                    } else if (seq <= ret.size()) {
                        ret.add(seq, card);
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onResumeCards() {

    }

    /**
     * Subclass content that the cards are placed among; it is called on a pool thread while
     * pendingCards is locked.
     */
    public abstract List<T> getCardItems();

    /**
     * Sorts ascending by seq with null cards last; Collections.sort is stable, so cards with an
     * equal seq keep their delivery order.
     */
    private void sortCards(List<CmsCard> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareCards((CmsCard) lhs, (CmsCard) rhs);
            }

            public int compareCards(CmsCard lhs, CmsCard rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                }
                if (lhs == null) {
                    return 1;
                } else if (rhs == null) {
                    return -1;
                }
                int ret = lhs.getSeq() - rhs.getSeq();
                return ret == 0 ? 0 : (ret < 0 ? -1 : 1);
            }
        });
    }

    /**
     * Picks an analytics event from the card's source. lib_log defers to the current log page,
     * analysis logs the AdCard pid together with this adapter's source, and home_page_feed sends
     * hp_lastadshow with the value lastadshow. Other sources report nothing, and a null source
     * makes the string switch throw, which the catch absorbs.
     */
    private void reportAdShow(final CmsCard card) {
        if (card != null) {
            try {
                String type = card.getSource();
                String reportKey = null;
                String reportPrefix = null;
                switch (type) {
                    case "lib_log":
                        reportLogPageAd();
                        break;
                    case "analysis":
                        if (card instanceof AdCard) {
                            final AdCard adCard = (AdCard) card;
                            JSONObject jo = new JSONObject();
                            jo.put("eventValue", "" + adCard.getPid());
                            jo.put("from", this.source);
                            EventReporter.getInstance().logEventDirect("Analysis_ad_show", jo);
                        }
                        break;
                    case "home_page_feed":
                        reportKey = "lastadshow";
                        reportPrefix = "hp";
                        break;
                }
                // Only the home feed case sets a prefix, so only it reaches this generic report.
                if (!TextUtils.isEmpty(reportPrefix)) {
                    AppLog.logError("myUpload", "" + reportPrefix + " ad shown");
                    EventReporter.getInstance().logEventValue((reportPrefix + "_" + reportKey), "" + reportKey);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reports only when the explorer's current page is a LogPageView, and chooses the event name
     * from that page's input source; a source matching none of the constants reports nothing.
     */
    private void reportLogPageAd() {
        FileExplorerActivity act = FileExplorerActivity.getInstance();
        if (act != null && act.getCurrentPage() instanceof LogPageView) {
            LogPageView logView = (LogPageView) act.getCurrentPage();
            String source = logView.getInputSource();

            // The constant is on the left, so a null input source matches nothing instead of
            // throwing.
            if (NewFileNotifier.source.equals(source)) {
                EventReporter.getInstance().logEventValue("log_noti_logger_page_ad_shown", "show");
            }
            else if (FloatViewManager.floatViewKey.equals(source)) {
                EventReporter.getInstance().logEventValue("log_logger_page_ad_shown", "logger_page_ad_shown");
            }
            else if ("hp".equals(source)) {
                EventReporter.getInstance().logEventValue("log_hp_logger_page_ad_shown", "show");
            }
            else if (LandingSceneNotifier.unknownFilesLogKey.equals(source)) {
                EventReporter.getInstance().logEventValue("logger_spacesum_ad_show", "show");
            }
            else if (LandingSceneNotifier.appFilesLogKey.equals(source)) {
                EventReporter.getInstance().logEventValue("logger_appsum_ad_show", "show");
            }
            else if (AppPsLogManager.logKey.equals(source)) {
                EventReporter.getInstance().logEventValue("logger_app_ps_ad_show", "show");
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored so that getMeasuredWidth and getMeasuredHeight can read the list's size; both
        // return 0 until a list is set.
        this.recyclerView = recyclerView;
    }

    public int getMeasuredWidth(){
        return recyclerView == null ? 0 : recyclerView.getMeasuredWidth();
    }
    public int getMeasuredHeight(){
        return recyclerView == null ? 0 : recyclerView.getMeasuredHeight();
    }

    /**
     * Removes the unlock, repository-key and premium listeners; tasks already queued on the pool
     * still run.
     */
    public void onDestroy() {
        UnlockController.getInstance().removeListener(unlockListener);
        unregisterKey();
        PremiumManager.getInstance().removePurchaseListener(eventListener);
    }

    /**
     * Lets a caller supply the list without going through onAttachedToRecyclerView.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
