/*
 * Squashes the head area of each pager page vertically as the page moves off centre, from full
 * height at the centre to 90% one page or more away.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.file.android.filemanaget.R;

public class HeadScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        View headLayout = page.findViewById(R.id.head_layout);
        if (headLayout == null) {
            return;
        }
        // The pivot is set at the bottom centre, so the bottom edge stays put and the top edge
        // moves down as the height scales.
        headLayout.setPivotX(headLayout.getWidth() / 2.0f);
        headLayout.setPivotY(headLayout.getHeight());

        if (position < -1.0f) {
            headLayout.setScaleY(0.9f);
        } else if (position <= 0.0f) {
            // For example, position -0.5 gives 0.9 + 0.1 * 0.5 = 0.95, and position 0 gives the
            // full height of 1.0.
            headLayout.setScaleY(0.9f + (1.0f - 0.9f) * (1-Math.abs(position)));
        } else if (position <= 1.0f) {
            headLayout.setScaleY(0.9f + (1.0f - 0.9f) * (1-Math.abs(position)));
        } else {
            headLayout.setScaleY(0.9f);
        }
    }
}
