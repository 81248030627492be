package app.analysis;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener with empty callbacks; a finished load is passed on to onImageLoaded, so
 * callers that only need the bitmap override that one method.
 */
public class ImageLoadListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onImageLoaded(imageUri, view, loadedImage);
    }

    /**
     * Called with the loaded bitmap once a load completes.
     */
    public void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
    }
}
