/*
 * Renders a segmented path bar onto the canvas of an AdvancedAddressBar. Each segment gets a cell
 * drawable of equal width holding ellipsized text, and the bar adds optional separators, a shadow
 * drawable, a drop icon and a progress indicator. setSegments stores the new segments together
 * with a previous set and a slide direction. The following draw calls then play a 500 ms
 * interpolated slide or resize, calling postInvalidate on the bar until the time runs out.
 * setTransition and drawTransition instead draw a slide whose position the caller supplies.
 * Progress start and stop are flags that the next draw consumes, and text layouts are cached by
 * segment string until cleared.
 */
package com.pelvorix.android.ui.addressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelvorix.android.pop.SystemInfo;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;

import java.util.HashMap;
import java.util.List;

public class AddressBarStyles {
    private TextPaint textPaint;
    private Drawable arrowNormal;
    private Drawable arrowSelected;
    private Drawable forwardArrow;
    private Drawable progressDrawable;
    private Drawable shadowDrawable;
    private Drawable dropDrawable;

    private String[] segments;
    private String[] previousSegments;
    /**
     * Number of cells the bar width is divided into; setSegments caps it at 2 unless compact mode
     * is on, while drawSegments still walks every entry of the array it is given.
     */
    private int segmentCount = 1;
    private int selectedIndex;
    private AdvancedAddressBar bar;
    private boolean startProgressAnimation = false;
    private boolean stopProgressAnimation = false;

    private int segmentGap;
    private int separatorPadding;

    private float slideOffset;
    private List<String> oldSegments;
    private List<String> newSegments;

    // animation
    private long animationStartTime;
    private int animationDuration = 500; // msec
    private int direction = 0; // 0 : no slide, 1 : slide leftwards, -1 : slide rightwards
    /**
     * True from setSegments (for a slide, or for a change in segment count) until draw finds the
     * duration elapsed; while it is true no cell uses the selected arrow.
     */
    private boolean animating = false;

    // layouts
    private HashMap<String, Layout> layoutCache;

    // margins and size for drop icon and loading icon
    private int dropMargin;
    private int progressSize;
    private int progressMargin;
    private boolean showProgress;
    private boolean leftAligned = false;
    private boolean compact = false;
    private Context context;

    private AccelerateDecelerateInterpolator interpolator;
    int minSegmentWidth = 0;
    private final int fixedHeight = 100;

    /**
     * Optional appearance overrides; one passed to the constructor or to setStyle replaces the
     * default arrows, separator mode, padding and text colour.
     */
    public static class AddressBarStyle {
        public int textColorRes;
        public Drawable normalArrow;
        public Drawable selectedArrow;
        public Drawable separatorDrawable;
        public boolean showSeparators = true;
        public int separatorPadding = 0;
    }

    AddressBarStyle style = null;
    boolean showSeparators = true;
    private int leftInset = 0;
    private Drawable separatorDrawable;

    public AddressBarStyles(Context context, AdvancedAddressBar bar) {
        this(context, bar, null);
    }

    public AddressBarStyles(Context context, AdvancedAddressBar bar, AddressBarStyle style) {
        this.context = context;
        this.bar = bar;
        this.style = style;
        if (style != null) {
            arrowNormal = style.normalArrow;
            arrowSelected = style.selectedArrow;
            showSeparators = style.showSeparators;
            separatorPadding = style.separatorPadding;
            separatorDrawable = style.separatorDrawable;
        } else {
            // Without a style, separatorDrawable stays null; that works only because
            // showSeparators keeps its default true, and drawSegments reads separatorDrawable only
            // when it is false.
            arrowNormal = context.getResources().getDrawable(R.drawable.arrow_blue);
            arrowSelected = context.getResources().getDrawable(R.drawable.arrow_gray);
            separatorPadding = DensityUtils.dipToPx(context, 8f);
        }

        shadowDrawable = context.getResources().getDrawable(R.drawable.main_addressbar_shadow);
        dropDrawable = context.getResources().getDrawable(R.drawable.main_addressbar_address_drop);
        // Below API 14 the progress indicator is a SpinnerDrawable that rotates the loading image
        // about its centre (pivot 0.5, 0.5); otherwise a resource drawable is used.
        if (SystemInfo.getSdkVersion() < 14) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.loading);
            progressDrawable = new SpinnerDrawable(drawable, 0.5f, 0.5f);
        } else {
            progressDrawable = context.getResources().getDrawable(R.drawable.progress_drawable);
        }
        forwardArrow = context.getResources().getDrawable(R.drawable.main_addressbar_forward);
        // Drawable.scheduleSelf and invalidateSelf do nothing without a callback, so the bar must
        // be set here for a SpinnerDrawable to advance.
        progressDrawable.setCallback(bar);

        segmentGap = DensityUtils.dipToPx(context, 1f);
        dropMargin = DensityUtils.dipToPx(context, 4f);
        progressMargin = DensityUtils.dipToPx(context, 6f);
        progressSize = DensityUtils.dipToPx(context, 18f);

        interpolator = new AccelerateDecelerateInterpolator();
        layoutCache = new HashMap<String, Layout>();

        initPaint(context);

        minSegmentWidth = DensityUtils.dipToPx(context, 100);
    }

    /**
     * Builds a new TextPaint whose colour comes from ThemeManager, for the style's colour resource
     * or the default bar colour; setStyle calls it again.
     */
    private void initPaint(Context context) {
        textPaint = new TextPaint();
        if (style != null) {
            textPaint.setColor(ThemeManager.getInstance().getColor(style.textColorRes));
        } else {
            textPaint.setColor(ThemeManager.getInstance().getColor(R.color.main_addressbar_text));
        }
        textPaint.setTextSize(context.getResources()
                .getDimensionPixelSize(R.dimen.addressbar_text_size));
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
    }

    /**
     * Records the segments to show and what to slide from. For direction 1 the previous array is
     * the old segments plus the new last one: old [a,b] and new [b,c] give [a,b,c], which draw
     * shifts left by up to one cell. For -1 it is the new first one plus the old: old [b,c] and
     * new [a,b] also give [a,b,c], shifted from one cell left back to zero. If the counts differ,
     * direction falls back to 0 and a resize plays instead.
     */
    public void setSegments(String[] segments, int direction) {
        this.direction = direction;
        if (this.direction == 1) { // slide leftwards
            // Reads the current array, so a slide needs an earlier call to have set segments, and
            // a non-empty new array.
            previousSegments = new String[this.segments.length + 1];
            int i = 0;
            for (; i < this.segments.length; i++) {
                previousSegments[i] = this.segments[i];
            }
            previousSegments[i] = segments[segments.length - 1];
            animating = true;
            if (this.segments.length != segments.length) {
                this.direction = 0; // no animation
            }
        } else if (this.direction == -1) { // slide rightwards
            previousSegments = new String[this.segments.length + 1];

            previousSegments[0] = segments[0];
            int i = 0;
            for (; i < this.segments.length; i++) {
                previousSegments[i + 1] = this.segments[i];
            }

            animating = true;
            if (this.segments.length != segments.length) {
                this.direction = 0; // no animation
            }
        }
        // Also reached by a slide whose counts differed, which is already animating; a plain
        // update animates only when an old array of another length exists.
        if (this.direction == 0) {
            if (this.segments != null && this.segments.length != segments.length) {
                animating = true;
            }
            previousSegments = this.segments;
        }
        this.segments = segments;
        this.segmentCount = segments.length;
        if (!compact) {
            if (this.segmentCount > 2) {
                this.segmentCount = 2;
            }
        }
        // -1 makes draw start the clock on its first call, so the animation is timed from the
        // first frame, not from this call.
        animationStartTime = -1;
    }

    /**
     * Only records flags; the drawable is started or stopped during the next draw or
     * drawTransition, and each flag is cleared once used.
     */
    public void setShowProgress(boolean show) {
        this.showProgress = show;
        if (showProgress) {
            startProgressAnimation = true;
            stopProgressAnimation = false;
        } else {
            stopProgressAnimation = true;
            startProgressAnimation = false;
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    /**
     * Uses the elapsed time to pick between slide, resize and static layout, then paints the
     * shadow, drop icon and progress; this order matters because later drawables paint over the
     * cells.
     */
    public void draw(Canvas canvas) {
        String[] s = segments != null ? segments : new String[]{""};
        boolean slide = false;
        float slideFraction = 0.0f;
        if (animating) {
            if (animationStartTime == -1) {
                animationStartTime = System.currentTimeMillis();
            }
            long deltaTime = System.currentTimeMillis() - animationStartTime;
            if (deltaTime <= animationDuration) {
                s = previousSegments;
                // Example: 250 ms into the 500 ms animation the fraction is 0.5, and
                // AccelerateDecelerateInterpolator also gives 0.5 there; direction 1 turns it into
                // -0.5 (half a step left), and direction -1 into -(1 - 0.5) = -0.5, since -1 runs
                // from -1 to 0 and 1 from 0 to -1.
                float fraction = deltaTime * 1.0f / animationDuration;
                slideFraction = interpolator.getInterpolation(fraction);
                if (direction == -1) { // slide rightwards
                    slideFraction = (1.0f - slideFraction) * (-1.0f);
                    slide = false;
                } else if (direction == 1) { // slide leftwards
                    slideFraction = 0 - slideFraction;
                    slide = false;
                } else if (segments.length != previousSegments.length) {
                    slide = true;
                } else {
                    slide = false;
                }
            } else {
                // Past the duration the current segments are drawn at rest, and no further
                // invalidation is posted.
                resetAnimation();
            }
        }
        if (slide) {
            String[] ss;
            // The longer array is passed so every index up to the larger count exists; when
            // shrinking, the old array is used with its first entry set to the new first one.
            if (previousSegments.length > segments.length) {
                ss = previousSegments;
                ss[0] = segments[0];
            } else {
                ss = segments;
            }
            drawAnimatedSegments(canvas, ss, previousSegments.length,
                    segments.length, slideFraction);
        } else {
            // Once the animation has ended slideFraction is 0, so a leftover direction causes no
            // shift.
            drawSegments(canvas, s, direction != 0 ? slideFraction : 0);
        }

        if (!compact) {
            drawBackground(canvas);
        }
        drawDropIcon(canvas);

        if (showProgress) {
            if (startProgressAnimation) {
                Animatable animatable = null;
                if (progressDrawable instanceof Animatable) {
                    animatable = (Animatable) progressDrawable;
                }
                if (animatable != null) {
                    animatable.start();
                }
                startProgressAnimation = false;
            }
            drawProgress(canvas);
        }
        if (stopProgressAnimation) {
            Animatable animatable = null;
            if (progressDrawable instanceof Animatable) {
                animatable = (Animatable) progressDrawable;
            }
            if (animatable != null) {
                animatable.stop();
            }
            stopProgressAnimation = false;
        }
        if (animating) {
            bar.postInvalidate();
        }
    }

    /**
     * The caller drives this transition: each new offset needs another drawTransition call, and
     * nothing here invalidates the bar.
     */
    public void setTransition(List<String> segments1, List<String> segments2, float offset) {
        oldSegments = segments1;
        newSegments = segments2;
        slideOffset = offset;
    }

    public void drawTransition(Canvas canvas) {
        float fraction;
        // Example: offset 0.3 gives -0.3 and offset -0.3 gives -0.7; the strip of old then new
        // segments moves left by that fraction of bar width plus gap and padding.
        if (slideOffset > 0) {
            fraction = 0 - slideOffset;
        } else {
            fraction = -1 - slideOffset;
        }

        drawTransitionSegments(canvas, oldSegments, newSegments, fraction);

        if (!compact) {
            drawBackground(canvas);
        }
        drawDropIcon(canvas);

        if (showProgress) {
            if (startProgressAnimation) {
                Animatable animatable = null;
                if (progressDrawable instanceof Animatable) {
                    animatable = (Animatable) progressDrawable;
                }
                if (animatable != null) {
                    animatable.start();
                }
                startProgressAnimation = false;
            }
            drawProgress(canvas);
        }
        if (stopProgressAnimation) {
            Animatable animatable = null;
            if (progressDrawable instanceof Animatable) {
                animatable = (Animatable) progressDrawable;
            }
            if (animatable != null) {
                animatable.stop();
            }
            stopProgressAnimation = false;
        }
    }

    /**
     * Draws the old segments at their own equal widths, then the new segments straight after at
     * theirs, as one strip starting from a shifted left edge.
     */
    private void drawTransitionSegments(Canvas canvas, List<String> segs1, List<String> segs2, float fraction) {
        int segCount1 = segs1.size();
        int segCount2 = segs2.size();
        // Cells overlap their neighbour by separatorPadding - segmentGap and reach
        // separatorPadding past each edge. Example: width 600, padding 8, gap 1 and 2 segments
        // give (600 + 7 + 16) / 2 = 311, so the cells span -8..303 and 296..607.
        int segmentWidth1 = (bar.getWidth() - (segCount1 - 1)
                * (segmentGap - separatorPadding) + separatorPadding * 2)
                / segCount1;
        int segmentWidth2 = (bar.getWidth() - (segCount2 - 1)
                * (segmentGap - separatorPadding) + separatorPadding * 2)
                / segCount2;

        // getFontMetricsInt(null) returns the font's line spacing, which is used to centre one
        // line of text vertically.
        int metrics = (int) Math.round(textPaint.getFontMetricsInt(null));
        int textTop2 = (bar.getMeasureHeight() - metrics) / 2;

        int lastLeft2 = bar.getWidth() + segmentGap;
        int lastLeft = 0 - separatorPadding + (int) ((lastLeft2 + separatorPadding) * fraction);
        for (int i = 0; i < segCount1; i++) {
            int lastRight = lastLeft + segmentWidth1;
            Drawable drawable = selectedIndex == i && !animating ? arrowSelected : arrowNormal;
            drawDrawable(canvas, drawable, lastLeft, 0, lastRight, bar.getMeasureHeight());
            drawText(canvas, segs1.get(i), lastLeft + separatorPadding, textTop2, lastRight - separatorPadding,
                    bar.getMeasureHeight(), i);
            lastLeft = lastRight + segmentGap - separatorPadding;
            // Every old segment, the last one included, gets a forward arrow, because the new
            // strip continues after it.
            if (!leftAligned && showSeparators) {
                drawDrawable(canvas, forwardArrow, lastRight - forwardArrow.getIntrinsicWidth(),
                        (bar.getMeasureHeight() - forwardArrow.getIntrinsicHeight()) / 2, lastRight,
                        (bar.getMeasureHeight() + forwardArrow.getIntrinsicHeight()) / 2);
            }
        }

        for (int i = 0; i < segCount2; i++) {
            int lastRight = lastLeft + segmentWidth2;
            Drawable drawable = selectedIndex == i && !animating ? arrowSelected : arrowNormal;
            drawDrawable(canvas, drawable, lastLeft, 0, lastRight, bar.getMeasureHeight());
            drawText(canvas, segs2.get(i), lastLeft + separatorPadding, textTop2, lastRight - separatorPadding,
                    bar.getMeasureHeight(), i);
            lastLeft = lastRight + segmentGap - separatorPadding;
            if (i != segCount2 - 1 && !leftAligned && showSeparators) {
                drawDrawable(canvas, forwardArrow, lastRight - forwardArrow.getIntrinsicWidth(),
                        (bar.getMeasureHeight() - forwardArrow.getIntrinsicHeight()) / 2, lastRight,
                        (bar.getMeasureHeight() + forwardArrow.getIntrinsicHeight()) / 2);
            }
        }
    }

    public int getPreferredWidth() {
        return minSegmentWidth * getSegmentCount() + DensityUtils.dipToPx(context, 10);
    }

    /**
     * Draws each entry of segs in cells sized for segmentCount and shifts them by deltaScale times
     * one step; entries past segmentCount lie beyond the right edge, which is where the extra
     * slide entry waits before moving in.
     */
    private void drawSegments(Canvas canvas, String[] segs, float deltaScale) {
        int len = segs.length;
        int metrics = (int) Math.round(textPaint.getFontMetricsInt(null));

        // Nothing is drawn while the measured height exceeds 1000 px.
        if (bar.getMeasureHeight() > 1000) {
            return;
        }
        int textTop2 = (bar.getMeasureHeight() - metrics) / 2;

        // lastLeft2 holds the cell width. In compact mode it comes from minSegmentWidth times the
        // count, with the padding added once instead of twice; in both modes leftInset is taken
        // off every cell.
        int lastLeft2;
        if (compact) {
            int w = minSegmentWidth * getSegmentCount();
            lastLeft2 = (w - (segmentCount - 1) * (segmentGap - separatorPadding) + separatorPadding)
                    / segmentCount - leftInset;
        } else {
            lastLeft2 = (bar.getWidth() - (segmentCount - 1) * (segmentGap - separatorPadding) + separatorPadding * 2) / segmentCount
                    - leftInset;
        }
        // One slide step: the cell width less gap and padding, scaled by deltaScale below.
        int segmentWidth = (lastLeft2 - segmentGap - separatorPadding);

        int lastLeft = 0 - separatorPadding + (int) (segmentWidth * deltaScale);
        for (int i = 0; i < len; i++) {
            int lastRight = lastLeft + lastLeft2;
            Drawable drawable = selectedIndex == i && !animating ? arrowSelected : arrowNormal;
            drawDrawable(canvas, drawable, lastLeft, 0, lastRight, bar.getMeasureHeight());
            String seg = segs[i];
            drawText(canvas, seg, lastLeft + separatorPadding, textTop2, lastRight - separatorPadding,
                    bar.getMeasureHeight(), i);
            // With showSeparators off, separatorDrawable goes between cells and its width
            // lengthens the step to the next cell; with it on, forwardArrow sits inside the right
            // end of each cell except the last.
            if (i != len - 1 && !showSeparators) {
                Drawable separator = separatorDrawable;
                int separatorTop = (bar.getMeasureHeight() - separator
                        .getIntrinsicHeight()) / 2;
                drawDrawable(canvas, separator, lastRight, separatorTop,
                        lastRight + separator.getIntrinsicWidth(), separatorTop
                        + separator.getIntrinsicHeight());
            }
            if (showSeparators) {
                lastLeft = lastRight + segmentGap - separatorPadding;
            } else {
                lastLeft = lastRight + segmentGap - separatorPadding
                        + separatorDrawable.getIntrinsicWidth();
            }
            if (i != len - 1) {
                if (showSeparators) {
                    drawDrawable(canvas, forwardArrow,
                            lastRight - forwardArrow.getIntrinsicWidth(),
                            (bar.getMeasureHeight() - forwardArrow
                                    .getIntrinsicHeight()) / 2, lastRight,
                            (bar.getMeasureHeight() + forwardArrow
                                    .getIntrinsicHeight()) / 2);
                }

            }
        }
    }

    private void drawDropIcon(Canvas canvas) {
        if (compact) {
            return;
        }
        // Anchored to the bottom-right corner, dropMargin in from both edges, at its intrinsic
        // size.
        int dropRight = bar.getWidth() - dropMargin;
        int dropBottom = bar.getMeasureHeight() - dropMargin;
        int dropLeft = dropRight - dropDrawable.getIntrinsicWidth();
        int dropTop = dropBottom - dropDrawable.getIntrinsicHeight();
        drawDrawable(canvas, dropDrawable, dropLeft, dropTop, dropRight, dropBottom);
    }

    /**
     * A progressSize square, centred vertically and progressMargin in from the right edge.
     */
    private void drawProgress(Canvas canvas) {
        int progressRight = bar.getWidth() - progressMargin;
        int progressBottom = (bar.getMeasureHeight() + progressSize) / 2;
        int progressLeft = progressRight - progressSize;
        int progressTop = (bar.getMeasureHeight() - progressSize) / 2;
        drawDrawable(canvas, progressDrawable, progressLeft, progressTop, progressRight, progressBottom);
    }

    /**
     * Cell width moves linearly from the count1 width to the count2 width as deltaScale goes from
     * 0 to 1. Example at width 600, padding 8, gap 1: 2 cells give 311, 3 give 210, and deltaScale
     * 0.5 gives 311 - 101 * 0.5 = 260. The text spans the whole cell, and every cell uses
     * arrowNormal.
     */
    private void drawAnimatedSegments(Canvas canvas, String[] segs, int count1, int count2, float deltaScale) {
        int segmentWidth1 = (bar.getWidth() - (count1 - 1)
                * (segmentGap - separatorPadding) + separatorPadding * 2)
                / count1;
        int segmentWidth2 = (bar.getWidth() - (count2 - 1)
                * (segmentGap - separatorPadding) + separatorPadding * 2)
                / count2;
        int maxCount = Math.max(count1, count2);
        int segmentWidth = (int) (segmentWidth1 - (segmentWidth1 - segmentWidth2)
                * deltaScale);
        int metrics = (int) Math.round(textPaint.getFontMetricsInt(null));
        int textTop2 = (bar.getMeasureHeight() - metrics) / 2;
        int lastLeft = 0 - separatorPadding;
        for (int i = 0; i < maxCount; i++) {
            int lastRight = lastLeft + segmentWidth;
            drawDrawable(canvas, arrowNormal, lastLeft, 0, lastRight, bar.getMeasureHeight());
            drawText(canvas, segs[i], lastLeft, textTop2, lastRight, bar.getMeasureHeight(), i);
            lastLeft = lastRight + segmentGap - separatorPadding;
        }
    }

    private void drawBackground(Canvas canvas) {
        drawDrawable(canvas, shadowDrawable, 0, 0, bar.getWidth(), bar.getMeasureHeight());
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }

    /**
     * The cache key is the text alone, so a cached layout keeps the width and alignment it was
     * first built with until the cache is cleared; it is drawn with its top-left corner at (left,
     * top).
     */
    private void drawText(Canvas canvas, String segment, int left, int top, int right, int bottom, int i) {
        int segmentWidth = right - left;

        Layout layout = layoutCache.get(segment);
        if (layout == null) {
            String text = segment;
            if (StaticLayout.getDesiredWidth(text, textPaint) > segmentWidth) {
                text = ellipsize(text, segmentWidth);
            }
            Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
            if (leftAligned) {
                try {
                    // Looked up by name: if the constant is absent, valueOf throws
                    // IllegalArgumentException and ALIGN_NORMAL is used instead.
                    alignment = Layout.Alignment.valueOf("ALIGN_LEFT");
                } catch (Exception e) {
                    e.printStackTrace();
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                }
            }
            layout = new StaticLayout(text, textPaint, segmentWidth, alignment, 1.0f, 0, false);
            layoutCache.put(segment, layout);
        }
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Guesses a character count in proportion to the width, then drops one character at a time
     * until the prefix plus an ellipsis is strictly narrower than width. Example: 40 characters
     * measuring 400 px in a 200 px cell start at 20. Callers pass text wider than width, so the
     * guess stays below the length; if nothing fits, the text comes back unchanged.
     */
    private String ellipsize(String segment, int width) {
        float textWidth = StaticLayout.getDesiredWidth(segment, textPaint);
        int count = (int) (segment.length() * width / textWidth);
        String ret = segment;
        for (; count > 0; count--) {
            String str = segment.substring(0, count) + "\u2026";
            float strWidth = StaticLayout.getDesiredWidth(str,
                    textPaint);
            if (strWidth < width) {
                ret = str;
                break;
            }
        }
        return ret;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isShowingProgress() {
        return showProgress;
    }

    private void resetAnimation() {
        animating = false;
        animationStartTime = -1;
        // The slide laid the texts out at its own widths; the static draw needs them rebuilt.
        layoutCache.clear();
    }

    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    /**
     * Makes drawText rebuild each layout at the current cell width the next time it is used.
     */
    public void clearLayoutCache() {
        layoutCache.clear();
    }

    /**
     * Cached layouts carry their alignment, so the cache is dropped.
     */
    public void setLeftAligned(boolean leftAligned) {
        this.leftAligned = leftAligned;
        clearLayoutCache();
    }

    /**
     * Changes the cell sizing and removes the shadow, drop icon and segment cap; the cap change
     * applies from the next setSegments.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Only this method assigns leftInset; it also replaces separatorDrawable. initPaint runs again so the new
     * text colour applies.
     */
    public void setStyle(AddressBarStyle style2) {
        // style2 must be non-null, and when its showSeparators is false it also needs a
        // separatorDrawable, whose width drawSegments reads.
        this.style = style2;
        arrowNormal = style.normalArrow;
        arrowSelected = style.selectedArrow;
        showSeparators = style2.showSeparators;
        separatorPadding = style2.separatorPadding;
        separatorDrawable = style.separatorDrawable;
        // leftInset narrows cells only in drawSegments; the transition and resize paths ignore it.
        leftInset = DensityUtils.dipToPx(context, 14);
        initPaint(context);
    }

}
