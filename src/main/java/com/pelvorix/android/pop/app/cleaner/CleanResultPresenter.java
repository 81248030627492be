/*
 * Drives the clean-result screen. prepareList switches the CleanPageView into result mode and
 * picks up its CleanResultAdapter. scrollThroughList then scrolls the list to its end while
 * counting the cleaned size down, and finishCleaning ends that phase and preloads the result
 * cards. showCards swaps in the CardAnimationAdapter, and resetBackground leaves result mode. The
 * finished flag, set by finishCleaning, stops the count-down runnable, and headerOffsets holds the
 * list's top paddings.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.content.res.Resources;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.app.log.MyLinearLayoutManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.view.CleanPageView;
import com.file.android.filemanaget.R;

import java.util.Calendar;

public class CleanResultPresenter extends CleanerBaseController {

    private CleanResultAdapter adapter;
    private RecyclerView list;
    /**
     * Index 0 is the top padding during the scroll and index 1 the padding set in prepareList;
     * both stay zero until applyHeaderOffsets runs.
     */
    private int[] headerOffsets;
    private MyLinearLayoutManager layoutManager;
    private CardAnimationAdapter cardAdapter;
    private boolean finished = false;
    private boolean animating = false;

    public CleanResultPresenter(BaseActivity activity, CleanPageView cleanView) {
        super(activity, cleanView);
        headerOffsets = new int[2];
        list = cleanView.getRecyclerView();
        layoutManager = cleanView.getListLayoutManager();
        cardAdapter = new CardAnimationAdapter(activity);
    }

    public void prepareList() {
        cleanView.setResultMode(true);
        cleanView.setHeaderVisible(false);
        TextView topHint = cleanView.getHintView();
        if (topHint != null) {
            topHint.setVisibility(View.GONE);
            ViewParent topHintParent = topHint.getParent();
            if (topHintParent != null && topHintParent instanceof RelativeLayout) {
                ((RelativeLayout) topHintParent).setVisibility(View.GONE);
            }
        }

        list.setVerticalScrollBarEnabled(false);
        list.setClipToPadding(false);

        cleanView.prepareCleanList();
        // Uses whatever headerOffsets holds at this point, which is zero until applyHeaderOffsets
        // has run.
        list.setPadding(0, headerOffsets[1], 0, 0);

        // Only a CleanResultAdapter is kept; anything else leaves adapter null, which
        // scrollThroughList treats as an empty list.
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter != null && adapter instanceof CleanResultAdapter) {
            this.adapter = (CleanResultAdapter) adapter;
        } else {
            this.adapter = null;
        }
        // The offsets, the mailbox background and its two decoration views are set up only when
        // the list has two or more items.
        if (this.adapter != null && 1 < this.adapter.getItemCount()) {
            applyHeaderOffsets();
            list.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.p26));
            activity.findViewById(R.id.bk1).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.mailbox_shadow).setVisibility(View.VISIBLE);
        }
    }

    public void scrollThroughList() {
        final int itemCount;
        if (adapter == null) {
            itemCount = 0;
        } else {
            itemCount = adapter.getItemCount();
        }

        // With nothing to scroll, the progress animation stops and cleaning finishes after 200 ms,
        // and no clean record is saved.
        if (itemCount == 0) {
            cleanView.getProgressAnimation().stop();
            cleanView.getContainer().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishCleaning();
                }
            }, 200);
        } else {
            // The clean time and clean record are saved only when there are items to scroll
            // through.
            long time = Calendar.getInstance().getTimeInMillis();
            FeatureSettings.getInstance().setLastCleanTime(time);
            FeatureSettings.getInstance().saveCleanRecord();
            // The scroll target is itemCount, one past the last index.
            final int position = itemCount;
            // Posted to the container's message queue, so the scroll starts after the current work
            // on the UI thread.
            cleanView.getContainer().post(new Runnable() {
                @Override
                public void run() {
                    cleanView.getProgressAnimation().start();
                    cleanView.getHeaderView().collapse();
                    layoutManager.setSpeedScale(getScaleFor(position));
                    list.setPadding(0, headerOffsets[0], 0, 0);
                    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            // Only idle ends the scroll phase. The listener removes
                            // itself so finishCleaning runs once for this scroll.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                list.removeOnScrollListener(this);
                                finishCleaning();
                            }
                        }
                    });
                    layoutManager.scrollToItem(position);
                    float v = 0f;
                    PointF vv = layoutManager.computeScrollVectorForPosition(position);
                    if (null != vv) {
                        v = vv.y;
                    }

                    // The y component of the scroll vector, divided by the layout manager's scroll
                    // speed, gives the rate that sets the count-down step.
                    final float speed = v / layoutManager.getScrollSpeed();

                    // Counts the shown size down to zero while the list scrolls
                    new Runnable() {

                        private long remaining = cleanView.getCleanedSize();
                        // The int cast applies to remaining / speed before the multiply, so
                        // remaining 5000 and speed 2 give a step of 250000, and the first tick
                        // already shows 0.
                        private final int step = (int) (remaining / speed) * 100;

                        @Override
                        public void run() {
                            // finishCleaning sets finished, which ends this self-reposting loop on
                            // its next tick.
                            if (finished) {
                                return;
                            }
                            remaining -= step;
                            if (remaining >= 0) {
                                cleanView.showCleanedSize(remaining);
                            } else {
                                cleanView.showCleanedSize(0);
                            }
                            // Reposts itself every 100 ms until finished is set.
                            cleanView.getContainer().postDelayed(this, 100);
                        }
                    }.run();
                }
            });
        }
    }

    public void finishCleaning() {
        // Loads the clean_result cards now so they are ready when showCards sets the card adapter.
        cardAdapter.loadCards("clean_result", true);
        cleanView.getProgressAnimation().stop();
        list.setVerticalScrollBarEnabled(true);
        // Reached from either the 200 ms delay or the idle scroll listener; the scrolled item
        // views are cleared before the result is shown.
        list.removeAllViews();
        cleanView.showCleanedSize(0);
        cleanView.onCleanFinished();
        cleanView.showResult();
        finished = true;
    }

    public void showCards() {
        if (list == null) {
            return;
        }

        // Hides the backdrop and shadow that prepareList showed for lists of two or more items.
        ViewGroup parent = (ViewGroup) list.getParent();
        if (parent != null && parent.findViewById(R.id.bk1) != null) {
            parent.findViewById(R.id.bk1).setVisibility(View.GONE);
        }

        if (parent != null && parent.findViewById(R.id.mailbox_shadow) != null) {
            parent.findViewById(R.id.mailbox_shadow).setVisibility(View.GONE);
        }

        list.setBackgroundResource(0);
        list.setPadding(0, list.getResources().getDimensionPixelOffset(R.dimen.dp_10), 0, 0);

        if (cleanView != null && cardAdapter != null) {
            // The cleaned size becomes the card adapter's clean time, which that adapter also
            // reports as its shareable count.
            cardAdapter.setCleanTime(cleanView.getCleanedSize());
        }
        if (cardAdapter != null) {
            // Cards attached from here on get the card adapter's flip-in animation.
            list.setAdapter(cardAdapter);
        }
    }

    public void resetBackground() {
        cleanView.setResultMode(false);
        list.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.c_f5f6f7));
    }

    private void applyHeaderOffsets() {
        Resources res = list.getResources();
        headerOffsets[0] = res.getDimensionPixelOffset(R.dimen.mailbox_slot_offset);
        headerOffsets[1] = res.getDrawable(R.drawable.p25).getIntrinsicHeight();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The speed scale grows with the item count: 12 or fewer items give 1.1, 13 and 14 give 1.2,
     * and 15 or more give 1.3.
     */
    private float getScaleFor(int position) {
        if (12 >= position) {
            return 1.1f;
        }
        if (15 > position) {
            return 1.2f;
        }
        return 1.3f;
    }
}
