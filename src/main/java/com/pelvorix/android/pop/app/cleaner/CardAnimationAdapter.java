/*
 * Adapts the card list from CardAdapter for a RecyclerView and gives each item view a flip-in
 * animation when it is attached to the window. Every animated holder is tracked in
 * animatingHolders. The animation phase ends for good once that list empties after an animation
 * ends, once any animation is cancelled, or once onDestroy runs; views attached after that appear
 * without animation. Binding goes through bindItem, except that hidden view types are skipped and
 * ad-type holders are bound only once.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.analysis.AdItemViewHolder;
import app.analysis.MessageCardViewHolder;

import com.pelvorix.android.biz.cards.cardfactory.CardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardAnimationAdapter extends CardAdapter<Object> implements CleanerAdapter {

	/**
	 * Holders whose animation is still running; this shared list decides when the entry animations
	 * are over.
	 */
	protected ArrayList<RecyclerView.ViewHolder> animatingHolders;
	private boolean animationsDone = false;
	private int parentWidth = 0;
	private boolean started = false;
	private Runnable finishAction;
	private Activity activity;
	private long cleanTime;

	public CardAnimationAdapter(Activity activity) {
		super(activity);
		animatingHolders = new ArrayList<>();
		this.activity = activity;
	}

	@Override
	public  RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// createCardViewHolder may return null for a type it does not handle, and RecyclerView
		// needs a non-null holder, so an empty TextView holder is returned instead.
		RecyclerView.ViewHolder holder = this.createCardViewHolder(parent, viewType);
		if (null == holder) {
			holder = new RecyclerView.ViewHolder(new TextView(activity)){};
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Items of view type -1000 are hidden and never bound.
		if (getItemViewType(position) == -1000) {
			holder.itemView.setVisibility(View.GONE);
		} else if (holder instanceof AdItemViewHolder) {
			AdItemViewHolder adHolder = (AdItemViewHolder)holder;
			// Ad-type holders keep a checked flag so a recycled holder is not bound again; other
			// AdItemViewHolders are bound every time.
			if (adHolder.isAdType()) {
				if (!adHolder.isChecked()) {
					bindItem(holder, position);
					adHolder.setChecked(true);
				}
			} else {
				bindItem(holder, position);
			}
		} else {
			bindItem(holder, position);
		}
	}

	public void setCleanTime(long cleanTime) {
		this.cleanTime = cleanTime;
	}

	public long getCleanTime() {
		return cleanTime;
	}

	@Override
	public long getShareableCount() {
		return cleanTime;
	}

	@Override
	public int getItemViewType(int position) {
		return getItemType(position);
	}

	@Override
	public int getItemCount() {
		return getCount();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		parentWidth = recyclerView.getWidth();
	}

	@Override
	public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (animationsDone) {
			return;
		}

		animateHolder(holder);
	}

	private void animateHolder(final RecyclerView.ViewHolder holder) {
		final View itemView = holder.itemView;
		animatingHolders.add(holder);
		// With the pivot at the top edge, the card swings down from its top like a flap.
		itemView.setPivotY(0);
		// The keyframes swing from 90 to -90 degrees, then settle through 40, -20 and 10 to flat,
		// over the 700 ms set below.
		ObjectAnimator rotation = ObjectAnimator.ofFloat(itemView, "rotationX", 90.0f, -90.0f, 40.0f, -20.0f, 10.0f, 0.0f);

		final AnimatorSet animatorSet = new AnimatorSet();
		rotation.setDuration(700);
		animatorSet.playTogether(rotation);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animatorSet.addListener(null);
				animatingHolders.remove(holder);
				// Views attached later stay unanimated only once the last running animation has
				// ended.
				if (animatingHolders.isEmpty()) {
					animationsDone = true;
				}

				// A finish action, when set, is posted for the next animation frame after each
				// card finishes, so it can run once per card.
				if (finishAction != null) {
					ViewCompat.postOnAnimation(itemView, finishAction);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancel on any card ends the animation phase for all of them.
				animationsDone = true;
				animatingHolders.clear();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		animatorSet.start();
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
	}

	@Override
	public List<Object> getCardItems() {
		return new ArrayList<>();
	}

	@Override
	public RecyclerView.ViewHolder createCardView(View view, String cardName) {
        return new MessageCardViewHolder(activity, view, cardName);
	}

	@Override
	public void onItemsUpdated() {
		super.onItemsUpdated();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks the animations done so views attached during teardown are not animated, and drops
		// the held holders.
		animationsDone = true;
		if (animatingHolders != null) {
			animatingHolders.clear();
		}
	}
}
