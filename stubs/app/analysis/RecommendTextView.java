package app.analysis;

import android.content.Context;
import android.widget.TextView;

/**
 * A recommendation of the ad slot adSlot19 in the app property dialog. The recommendation service is
 * an ad service and a plain stand-in (RecommendManager recommends nothing): this shows the title.
 */
public class RecommendTextView extends TextView {
    public RecommendTextView(Context context) {
        super(context);
    }

    public void setData(RecommendItem item) {
        setText(item.title);
    }
}
