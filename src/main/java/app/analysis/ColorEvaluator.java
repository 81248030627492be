/*
 * Interpolates between two ARGB colour ints in linear light. Each RGB channel is raised to the
 * power 2.2, blended, and raised to 1/2.2 again; alpha is blended directly. For example, at
 * fraction 0.5 from 0xFF000000 to 0xFFFFFFFF, each channel goes 0 and 1 to 0.5, and 0.5^0.4545 ×
 * 255 ≈ 186, which gives 0xFFBABABA rather than 0xFF808080.
 */
package app.analysis;

import android.animation.TypeEvaluator;
import android.support.annotation.RestrictTo;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ColorEvaluator implements TypeEvaluator {

    /**
     * One shared instance is enough because evaluate keeps no state between calls.
     */
    private static final ColorEvaluator INSTANCE = new ColorEvaluator();

    /**
     * An implementation of {@link TypeEvaluator} that can be reused without creating a new instance.
     */
    public static ColorEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Object evaluate(float fraction, Object start, Object end) {
        // start and end must be Integer values; the casts unbox them, and any other type throws
        // ClassCastException.
        int alpha = (((int) start) >> 24 & 0xff);
        float alphaFrac = alpha / 255f;

        float r1 = (float) Math.pow((((int) start) >> 16 & 0xff) / 255f, 2.2);
        float g1 = (float) Math.pow((((int) start) >> 8 & 0xff) / 255f, 2.2);
        float b1 = (float) Math.pow((((int) start) & 0xff) / 255f, 2.2);

        float r2 = (float) Math.pow((((int) end) >> 16 & 0xff) / 255f, 2.2);
        float g2 = (float) Math.pow((((int) end) >> 8 & 0xff) / 255f, 2.2);
        float b2 = (float) Math.pow((((int) end) & 0xff) / 255f, 2.2);

        float r = r1 + fraction * (r2 - r1);
        float g = g1 + fraction * (g2 - g1);
        float b = b1 + fraction * (b2 - b1);

        float alpha2 = (((int) end) >> 24 & 0xff);
        float alpha2Frac = alpha2 / 255f;

        alphaFrac = alphaFrac + fraction * (alpha2Frac - alphaFrac);


        // 0.4545… is 1/2.2, which undoes the gamma expansion applied above.
        r = (float) Math.pow(r, 0.45454545454545453) * 255f;
        g = (float) Math.pow(g, 0.45454545454545453) * 255f;
        b = (float) Math.pow(b, 0.45454545454545453) * 255f;

        // A rounded alpha of 255 shifts into the sign bit, so an opaque result is a negative int,
        // as usual for ARGB.
        return (int)(Math.round(alphaFrac * 255f) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
    }
}
