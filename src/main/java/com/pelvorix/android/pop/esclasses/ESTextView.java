/*
 * Lays out three strings on one line by padding them with spaces to the view's width. The left
 * text goes in the first third, the center text is centered in the second third and the right text
 * is pushed toward the end. setTexts stores the parts and marks them dirty; onDraw then builds the
 * padded string through buildPaddedText and sets it as the text. When LocaleHelper.isRtl() is
 * true, the left and right parts swap places.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This custom TextView can truncate the text according to the width dynamically
 */
public class ESTextView extends TextView {

    private String leftText;
    private String centerText;
    private String rightText;

    private int lastWidth = 0;
    private boolean textDirty = false;

    public ESTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Estimates an average character width and keeps about as many characters as fit, minus two
     * for the ellipsis. A 20-character text measuring 200 px in a 100 px slot gives 10 px per
     * character, so 10 characters fit and the first 8 are kept plus "...". When the cut length
     * would be negative, substring throws and the full text is returned.
     */
    private String truncateText(String text, int width, int textWidth) {
        String result = text;
        if (textWidth > width) {
            int yu = textWidth / text.length();
            int length = width / yu;

            try {
                result = text.substring(0, length - 2) + "...";
            } catch (Exception e) {
                result = text;
            }
        }
        return result;
    }

    private String buildPaddedText(int width) {
        Paint paint = getPaint();
        int leftWidth, centerWidth, rightWidth;
        leftWidth = leftText != null ? (int) paint.measureText(leftText) : 0;
        centerWidth = centerText != null ? (int) paint.measureText(centerText) : 0;
        rightWidth = rightText != null ? (int) paint.measureText(rightText) : 0;
        // When only the left text has width, it is returned unpadded.
        if (centerWidth == 0 && rightWidth == 0) {
            return leftText;
        }
        int space1 = (int) paint.measureText(" ");
        int wLeft = width / 3;

        StringBuilder builder = new StringBuilder();
        //left part:
        int sc = (wLeft - leftWidth - 1) / space1;
        if (sc > 0) {
            if (LocaleHelper.isRtl()) {
                builder.append(rightText);
            } else {
                builder.append(leftText);
            }

            for (int k = 0; k < sc; k++) {
                builder.append(' ');
            }
        } else {
            if (LocaleHelper.isRtl()) {
                builder.append(truncateText(rightText, wLeft, rightWidth));
            } else {
                builder.append(truncateText(leftText, wLeft, leftWidth));
            }
            builder.append(' ');
        }
        //center part:
        sc = (wLeft - centerWidth - 1) / 2 / space1;
        for (int k = 0; k < sc; k++) {
            builder.append(' ');
        }
        builder.append(centerText);
        for (int k = 0; k < sc; k++) {
            builder.append(' ');
        }
        //right part:
        int widthUsed = (int) paint.measureText(builder.toString());
        sc = (width - widthUsed - rightWidth - 1) / space1;
        for (int k = 0; k < sc; k++) {
            builder.append(' ');
        }
        if (LocaleHelper.isRtl()) {
            builder.append(leftText);
        } else {
            builder.append(rightText);
        }

        return builder.toString();
    }

    public void setTexts(String left, String center, String right) {
        setEllipsize(null);
        leftText = left;
        centerText = center;
        rightText = right;
        lastWidth = 0;
        textDirty = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // setTexts zeroes lastWidth, so the first draw with a nonzero width after new texts
        // rebuilds the string. Later draws rebuild only when the width has changed. If building
        // fails, the three parts are joined with two spaces instead.
        if (textDirty) {
            int width = getWidth();
            if (width != lastWidth) {
                try {
                    // Padding is subtracted so that the spaces fill only the text area.
                    String padded = buildPaddedText(width - getPaddingLeft() - getPaddingRight());
                    setText(padded);
                } catch (Exception e) {
                    setText(leftText + "  " + centerText + "  " + rightText);
                }
                lastWidth = width;
            }
        }
        super.onDraw(canvas);
    }


}
