/*
 * Rounded text button whose look switches between two color schemes. One GradientDrawable is made
 * once and set as the background, and applyMode recolors it together with the text each time
 * setPlusMode is called.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Rounded buy button of the premium screens; plus mode paints it gold with dark text, the regular
 * mode blue with white text.
 */
public class PremiumPayButton extends TextView {
    /**
     * Background colors of the two modes; applyMode chooses between them, and the text color
     * changes with them.
     */
    private static final int PLUS_COLOR = 0xFFE8C889;
    private static final int REGULAR_COLOR = 0xFF3D7EFF;

    private final GradientDrawable background = new GradientDrawable();
    private boolean plusMode;

    public PremiumPayButton(Context context) {
        this(context, null);
    }

    public PremiumPayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The radius is 24 density-independent pixels, so at density 2.0 it is 48 px.
        background.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        // The field keeps this same drawable instance, so applyMode can recolor the background in
        // place.
        setBackgroundDrawable(background);
        setClickable(true);
        // plusMode is still false here, so a new button starts in the blue regular scheme.
        applyMode();
    }

    public void setPlusMode(boolean plusMode) {
        this.plusMode = plusMode;
        applyMode();
    }

    public boolean isPlusMode() {
        return plusMode;
    }

    private void applyMode() {
        background.setColor(plusMode ? PLUS_COLOR : REGULAR_COLOR);
        setTextColor(plusMode ? 0xFF3B2A0F : Color.WHITE);
    }
}
