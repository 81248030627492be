package app.analysis;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds the image loader's work while a list flings, and lets it go on once the list rests.
 */
public class ImageScrollListener extends RecyclerView.OnScrollListener {
    private final ImageLoader loader;

    public ImageScrollListener(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            loader.pause();
        } else {
            loader.resume();
        }
    }
}
