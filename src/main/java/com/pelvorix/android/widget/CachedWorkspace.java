/*
 * Caches one snapshot bitmap per child page, in a list kept parallel to the children by addView
 * and removeViewAt. getPageBitmap returns the cached bitmap for a page, or captures the child with
 * the theme background swapped in, post-processes it and stores it. setCurrentScreen recycles and
 * clears the slots of both the old and the new screen before switching, so those pages are
 * captured again on the next request.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.analysis.DensityUtils;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class CachedWorkspace extends RealViewSwitcher {

	private List<Bitmap> cachedBitmaps = new ArrayList<>();

	public CachedWorkspace(Context context) {
		this(context, null);
	}

	public CachedWorkspace(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Any exception, such as an index outside the list or a missing child, is printed and gives
	 * null, as does a failed capture; scan is only passed on to processBitmap.
	 */
	public Bitmap getPageBitmap(int index, boolean scan) {

		try {
			if (cachedBitmaps.get(index) != null) {
				return cachedBitmaps.get(index);
			}

			View v = getChildAt(index);

			// capture the page with the theme background in place
			Drawable drawable = v.getBackground();
			v.setBackgroundDrawable(ThemeManager.getInstance().getBackgroundDrawable());

			Bitmap bitmap = DensityUtils.captureView(v);

			// Puts the child's own background back after the capture so the live page looks
			// unchanged.
			v.setBackgroundDrawable(drawable);

			if (bitmap != null) {

				bitmap = DensityUtils.processBitmap(bitmap, scan);

				// Subclasses can return false here so that every call captures afresh and nothing
				// is stored.
				if (isCacheEnabled()) {
					cachedBitmaps.set(index, bitmap);
				}

				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected boolean isCacheEnabled() {
		return true;
	}

	@Override
	public void setCurrentScreen(int currentScreen) {

		// this.currentScreen still holds the screen being left, since the superclass updates it
		// only afterwards.
		recycleBitmap(this.currentScreen);
		recycleBitmap(currentScreen);

		super.setCurrentScreen(currentScreen);
	}

	public void recycleAll() {
		for (int i = 0; i < cachedBitmaps.size(); i++) {
			recycleBitmap(i);
		}
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);

		// The bitmap is removed, not just cleared, so later slots shift down along with the
		// children.
		if (index < cachedBitmaps.size()) {
			Bitmap b = cachedBitmaps.remove(index);

			if (b != null) {
				b.recycle();
			}
		}
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);

		// Keeps cachedBitmaps aligned one slot per child; a negative index appends.
		if (index >= 0) {
			cachedBitmaps.add(index, null);
		} else {
			cachedBitmaps.add(null);
		}
	}

	/**
	 * Clears the slot and then recycles its bitmap; an index outside the list throws inside the
	 * try and is silently ignored.
	 */
	public void recycleBitmap(int index) {
		try {
			Bitmap b = cachedBitmaps.get(index);
			cachedBitmaps.set(index, null);

			if (b != null) {
				b.recycle();
			}
		} catch (Exception e) {
		}
	}

}
