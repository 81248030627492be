/*
 * Scales and fades each page by its distance from the centre, clamped at one page, and scales
 * about the page's middle so it stays centred in its slot.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Poster carousel effect: the centred poster is at full size and the neighbours peeking in at
 * the sides are shrunk and dimmed, both growing back as they move to the centre.
 */
public class PosterPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // 0 at the centre, 1 one page away or further.
        float offset = Math.min(1f, Math.abs(position));
        // Linear between the two ends: position 0.5 gives scale 1 - 0.15 × 0.5 = 0.925 and alpha 1
        // - 0.4 × 0.5 = 0.8; anything beyond ±1 stays at 0.85 and 0.6.
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setPivotX(page.getWidth() / 2.0f);
        page.setPivotY(page.getHeight() / 2.0f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
