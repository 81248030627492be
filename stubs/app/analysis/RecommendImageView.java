package app.analysis;

import android.content.Context;
import android.widget.ImageView;

/**
 * A recommendation of the ad slot adSlot19 in the app property dialog. The recommendation service is
 * an ad service and a plain stand-in (RecommendManager recommends nothing): this shows the title as its description.
 */
public class RecommendImageView extends ImageView {
    public RecommendImageView(Context context) {
        super(context);
    }

    public void setData(RecommendItem item) {
        setContentDescription(item.title);
    }
}
