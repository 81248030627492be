package app.analysis;

import android.graphics.Color;

/**
 * A set of color-related utility methods, building upon those available in {@code Color}.
 */
public final class ColorUtils {

    /**
     * XYZ
     */
    private static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<>();

    /**
     * 得到层叠色彩。将一个半透明色(alpha<255)叠加到另一个色彩(通常是背景)上)
     */
    public static int blendColors(int color1, int color2) {
        final int color1A = Color.alpha(color1);
        final int color2A = Color.alpha(color2);
        final int alpha = combineAlpha(color1A, color2A);

        return Color.argb(alpha,
                blendChannel(Color.red(color1), color1A, Color.red(color2), color2A, alpha),
                blendChannel(Color.green(color1), color1A, Color.green(color2), color2A, alpha),
                blendChannel(Color.blue(color1), color1A, Color.blue(color2), color2A, alpha));
    }

    /**
     * 半透明色叠加的alpha值生成
     */
    private static int combineAlpha(int color1A, int color2A) {
        // Integer math. For example, 128 over 128 gives 255 - 16129/255 = 255 - 63 = 192. The
        // result is 0 only when both alphas are 0.
        return 255 - (((255 - color2A) * (255 - color1A)) / 255);
    }

    /**
     * Blends a single color channel, given the alpha value from each color.
     *
     * @param channel1 the first color's channel.
     * @param alpha1   the first color's alpha.
     * @param channel2 the second color's channel.
     * @param alpha2   the second color's alpha.
     * @param alpha    the alpha channel which results from blending the first color and second
     *                 color's alpha channels.
     */
    private static int blendChannel(int channel1, int alpha1, int channel2, int alpha2, int alpha) {
        if (alpha == 0) {
            // Avoid divide-by-zero
            return 0;
        }
        // color1 is weighted by 255*alpha1 and color2 by alpha2*(255-alpha1). When alpha1 is 255
        // this returns channel1 exactly. The largest numerator is about 3.3e7, which fits in an
        // int.
        return ((255 * channel1 * alpha1) + (channel2 * alpha2 * (255 - alpha1))) / (alpha * 255);
    }

    /**
     * 色彩亮度
     */
    public static double relativeLuminance(int color) {
        // XYZ的第二个分量包括亮度
        final double[] result = getXyzBuffer();
        colorToXyz(color, result);
        // Y runs from 0 to 100, so dividing by 100 gives a luminance from 0 to 1.
        return result[1] / 100;
    }

    /**
     * 两种色彩的对比度。前景色alpha为255，背景色alpha必须为255
     */
    public static double contrastRatio(int foreground, int background) {
        if (Color.alpha(background) != 255) {
            throw new IllegalArgumentException("background can not be translucent: #"
                    + Integer.toHexString(background));
        }
        if (Color.alpha(foreground) < 255) {
            // 如果前景色是半透明的，计算前景色会叠加在背景色上时的颜色
            foreground = blendColors(foreground, background);
        }

        // Adding 0.05 to both sides keeps the divisor above zero and limits the ratio to 1..21.
        // White on black gives 1.05 / 0.05 = 21.
        final double luminance1 = relativeLuminance(foreground) + 0.05;
        final double luminance2 = relativeLuminance(background) + 0.05;
        return Math.max(luminance1, luminance2) / Math.min(luminance1, luminance2);
    }

    /**
     * Finds the minimum alpha value which can be applied to {@code foreground} so that the resulting
     * foreground color would have a contrast value of at least {@code minRatio} when compared to
     * {@code background}.
     * The alpha in {@code foreground} is ignored.
     *
     * @param foreground the foreground color.
     * @param background the opaque background color.
     * @param minRatio   the minimum contract value
     */
    public static int minAlphaForContrast(int foreground, int background,
                                          float minRatio) {
        if (Color.alpha(background) != 255) {
            throw new IllegalArgumentException("background can not be translucent: #"
                    + Integer.toHexString(background));
        }

        // Returns -1 when even the opaque foreground cannot reach minRatio.
        final double testRatio = contrastRatio(withAlpha(foreground, 255), background);
        if (testRatio < minRatio) {
            // 最高透明度的前景色与背景色组合得到的最大对比度，也无法满足要求，所以返回-1
            return -1;
        }

        // 半透明色与背景色组合的对比度，取决于前景色alpha值。范围在0(背景色) ~ 255(前景色)
        int numIterations = 0;
        int minAlpha = 0;
        int maxAlpha = 255;

        // The gap starts at 255 and roughly halves each pass (128, 64 … 1), so it closes after 8
        // passes and the cap of 10 is never reached. maxAlpha is the lowest tested alpha that
        // still meets minRatio.
        while (numIterations <= 10 && (maxAlpha - minAlpha) > 1) { // 降低二分查找的时间复杂度
            final int testAlpha = (minAlpha + maxAlpha) / 2;
            final double testForegroundContrast =
                    contrastRatio(withAlpha(foreground, testAlpha), background);

            if (testForegroundContrast < minRatio) {
                minAlpha = testAlpha;
            } else {
                maxAlpha = testAlpha;
            }
            numIterations++;
        }

        return maxAlpha;
    }

    /**
     * Convert RGB components to HSL (hue-saturation-lightness).
     *
     * @param r     red component value [0, 255]
     * @param g     green component value [0, 255]
     * @param b     blue component value [0, 255]
     * @param hsl 3-element array which holds the resulting HSL components.
     */
    public static void rgbToHsl(int r,
                                int g,
                                int b,
                                float[] hsl) {
        final float rf = r / 255f;
        final float gf = g / 255f;
        final float bf = b / 255f;

        final float max = Math.max(rf, Math.max(gf, bf));
        final float min = Math.min(rf, Math.min(gf, bf));
        final float deltaMaxMin = max - min;

        float h, s;
        float l = (max + min) / 2f; //明度。最大色度和最小色度平均值。

        if (max == min) {
            // Monochromatic
            h = s = 0f;
        } else {
            if (max == rf) {
                // Java % keeps the sign, so h can be negative here. The wrap below fixes it. For
                // example, -1 sextant becomes -60, then 300 degrees.
                h = ((gf - bf) / deltaMaxMin) % 6f;
            } else if (max == gf) {
                h = ((bf - rf) / deltaMaxMin) + 2f;
            } else {
                h = ((rf - gf) / deltaMaxMin) + 4f;
            }

            // The divisor is above zero in this branch. l of 0 or 1 would force max == min.
            s = deltaMaxMin / (1f - Math.abs(2f * l - 1f));//饱和度。最大颜色和最小颜色的差绝对值与某个常量的关系（与明度有关）。
        }

        h = (h * 60f) % 360f;
        if (h < 0) {
            h += 360f;
        }

        hsl[0] = constrain(h, 0f, 360f);
        hsl[1] = constrain(s, 0f, 1f);
        hsl[2] = constrain(l, 0f, 1f);
    }

    /**
     * Convert the ARGB color to its HSL (hue-saturation-lightness) components.
     * <p>
     * <ul>
     * <li>outHsl[0] is Hue [0 .. 360)</li>
     * <li>outHsl[1] is Saturation [0...1]</li>
     * <li>outHsl[2] is Lightness [0...1]</li>
     * </ul>
     *
     * @param color the ARGB color to convert. The alpha component is ignored
     * @param hsl   3-element array which holds the resulting HSL components
     */
    public static void colorToHsl(int color, float[] hsl) {
        rgbToHsl(Color.red(color), Color.green(color), Color.blue(color), hsl);
    }

    /**
     * Convert HSL (hue-saturation-lightness) components to a RGB color.
     * <ul>
     * <li>hsl[0] is Hue [0 .. 360)</li>
     * <li>hsl[1] is Saturation [0...1]</li>
     * <li>hsl[2] is Lightness [0...1]</li>
     * </ul>
     * If hsv values are out of range, they are pinned.
     *
     * @param hsl 3-element array which holds the input HSL components
     * @return the resulting RGB color
     */
    public static int hslToColor(float[] hsl) {
        final float h = hsl[0];
        final float s = hsl[1];
        final float l = hsl[2];

        final float c = (1f - Math.abs(2 * l - 1f)) * s;
        final float m = l - 0.5f * c;
        final float x = c * (1f - Math.abs((h / 60f % 2f) - 1f));

        // An h of exactly 360 gives segment 6, which case 6 handles like 5.
        final int hueSegment = (int) h / 60;

        int r = 0, g = 0, b = 0;

        switch (hueSegment) {
            case 0:
                // Example: hsl (0, 1, 0.5) gives c=1, m=0, x=0, which is (255, 0, 0).
                r = Math.round(255 * (c + m));
                g = Math.round(255 * (x + m));
                b = Math.round(255 * m);
                break;
            case 1:
                r = Math.round(255 * (x + m));
                g = Math.round(255 * (c + m));
                b = Math.round(255 * m);
                break;
            case 2:
                r = Math.round(255 * m);
                g = Math.round(255 * (c + m));
                b = Math.round(255 * (x + m));
                break;
            case 3:
                r = Math.round(255 * m);
                g = Math.round(255 * (x + m));
                b = Math.round(255 * (c + m));
                break;
            case 4:
                r = Math.round(255 * (x + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (c + m));
                break;
            case 5:
            case 6:
                r = Math.round(255 * (c + m));
                g = Math.round(255 * m);
                b = Math.round(255 * (x + m));
                break;
        }

        r = constrain(r, 0, 255);
        g = constrain(g, 0, 255);
        b = constrain(b, 0, 255);

        return Color.rgb(r, g, b);
    }

    /**
     * Set the alpha component of {@code color} to be {@code alpha}.
     */
    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // alpha replaces the top byte. For example, 0x80 with 0x112233 gives 0x80112233. An alpha
        // of 255 makes the int negative, which is still a valid ARGB value.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /**
     * Convert the ARGB color to the CIE XYZ
     *
     * outXyz[0] is X [0...95.047)
     * outXyz[1] is Y [0...100)
     * outXyz[2] is Z [0...108.883)
     *
     * @param color the ARGB color to convert. The alpha component is ignored
     * @param outXyz 3-element array which holds the resulting XYZ components
     */
    public static void colorToXyz(int color, double[] outXyz) {
        rgbToXyz(Color.red(color), Color.green(color), Color.blue(color), outXyz);
    }

    /**
     * Convert RGB components to its CIE XYZ
     *
     * outXyz[0] is X [0...95.047)
     * outXyz[1] is Y [0...100)
     * outXyz[2] is Z [0...108.883)
     *
     * @param r red component value [0..255]
     * @param g green component value [0..255]
     * @param b blue component value [0..255]
     * @param outXyz 3-element array which holds the resulting XYZ components
     */
    public static void rgbToXyz(int r,
                                int g,
                                int b,
                                double[] outXyz) {
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }

        double sr = r / 255.0;
        // Standard sRGB transfer curve. Values below 0.04045 are linear and the rest use the 2.4
        // power.
        sr = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
        double sg = g / 255.0;
        sg = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
        double sb = b / 255.0;
        sb = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);

        // White (255,255,255) gives X 95.05, Y 100 and Z 108.9, because each row sums to that.
        outXyz[0] = 100 * (sr * 0.4124 + sg * 0.3576 + sb * 0.1805);
        outXyz[1] = 100 * (sr * 0.2126 + sg * 0.7152 + sb * 0.0722);
        outXyz[2] = 100 * (sr * 0.0193 + sg * 0.1192 + sb * 0.9505);
    }

    /**
     * One buffer per thread, so concurrent luminance calls never share the array.
     */
    private static double[] getXyzBuffer() {
        double[] result = xyzBuffer.get();
        if (result == null) {
            result = new double[3];
            xyzBuffer.set(result);
        }
        return result;
    }

    /**
     * Constrains {@code value} to the bounds of {@code min} and {@code max}.
     * @param value to be bounded
     * @param min lower bound
     * @param max upper bound
     * @return {@code value} if within bounds, {@code min} is it's lower than it, {@code max} if it's greater
     */
    private static float constrain(float value, float min, float max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Constrains {@code value} between the bounds of {@code min} and {@code max}.
     * @param value to be bounded
     * @param min lower bound
     * @param max upper bound
     * @return {@code value} if within bounds, {@code min} is it's lower than it, {@code max} if it's greater
     */
    private static int constrain(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }
}
