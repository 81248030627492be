package app.analysis;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.app.premium.newui.CenteredImageSpan;

/**
 * Small flag image ("new", "plus") placed after a title and centred on its line.
 */
public class FlagImageSpan extends CenteredImageSpan {

    public FlagImageSpan(Context context, int drawableRes) {
        super(loadDrawable(context, drawableRes));
    }

    private static Drawable loadDrawable(Context context, int drawableRes) {
        Drawable d = context.getResources().getDrawable(drawableRes);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }
}
