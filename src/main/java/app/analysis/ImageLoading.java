/*
 * Static helpers that display or preload images through the shared Universal Image Loader instance
 * from ThumbnailLoader. Each call first runs initOptions, which creates one shared
 * DisplayImageOptions.Builder on first use with RGB_565, exact scaling and memory and disk
 * caching, then sets its own placeholder and displayer on that builder before building. Because
 * the builder is shared static state, a placeholder set by one call stays in effect for later
 * calls until overwritten. ImageView variants tag the view with the URI and show the default
 * resource at once when the URI is null.
 */
package app.analysis;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoading {
    /**
     * Created once by initOptions and mutated by later display calls.
     */
    private static DisplayImageOptions.Builder displayOptions;

    private static void initOptions() {
        if (displayOptions == null) {
            displayOptions = ThumbnailLoader.newDisplayOptions();
            displayOptions.bitmapConfig(Bitmap.Config.RGB_565);
            displayOptions.imageScaleType(ImageScaleType.EXACTLY);
            displayOptions.cacheInMemory(true);
            displayOptions.cacheOnDisk(true);
        }
        // Reset on each call, so a rounded displayer left by displayImageSized does not carry into
        // the next load.
        displayOptions.displayer(new SimpleBitmapDisplayer());
    }

    public static ImageLoader getLoader() {
        return ThumbnailLoader.getLoader();
    }

    /**
     * Fetches the image into the loader's caches without a target view, using whatever
     * placeholders earlier calls left on the shared builder.
     */
    public static void loadImage(String imageUri) {
        initOptions();
        getLoader().loadImage(imageUri, displayOptions.build(), null);
    }

    public static void loadImageWithListener(String imageUri, ImageLoadingListener listener) {
        initOptions();
        getLoader().loadImage(imageUri, displayOptions.build(), listener);
    }

    /**
     * A null URI shows defRes immediately and loads nothing; otherwise the load starts in a
     * Runnable posted to the view.
     */
    public static void displayImage(final ImageView iv, final String imageUri, int defRes) {
        iv.setTag(imageUri);
        if (imageUri == null) {
            iv.setImageResource(defRes);
            return;
        }
        initOptions();
        displayOptions.showImageOnLoading(defRes);
        displayOptions.showImageOnFail(defRes);
        // Options are built before posting, so a call made in between cannot change them.
        final DisplayImageOptions options = displayOptions.build();
        iv.post(new Runnable() {
            @Override
            public void run() {
                ImageLoading.getLoader().displayImage(imageUri, iv, options);
            }
        });
    }

    public static void displayImageSized(ImageAware iv, String url, int defRes, int cornerRadius, ImageLoadingListener listener) {
        initOptions();
        displayOptions.showImageOnLoading(defRes);
        displayOptions.showImageOnFail(defRes);
        // A positive radius rounds corners by that many pixels; zero or a negative value draws the
        // bitmap unrounded.
        if (cornerRadius > 0) {
            displayOptions.displayer(new RoundedBitmapDisplayer(cornerRadius));
        } else {
            displayOptions.displayer(new SimpleBitmapDisplayer());
        }
        // The overload without a listener is used when listener is null.
        if (listener != null) {
            getLoader().displayImage(url, iv, displayOptions.build(), listener);
        } else {
            getLoader().displayImage(url, iv, displayOptions.build());
        }
    }

    /**
     * Same as displayImageSized with no corner rounding.
     */
    public static void displayImageInto(final ImageAware target, String imageUri, int defRes, ImageLoadingListener listener) {
        displayImageSized(target, imageUri, defRes, 0, listener);
    }

    /**
     * Tags the view with the URI even when it is null, then shows defRes directly or loads through
     * an ImageViewAware wrapper.
     */
    public static void displayImageWithListener(ImageView iv, String imageUri, int defRes, ImageLoadingListener listener) {
        iv.setTag(imageUri);
        if (imageUri == null) {
            iv.setImageResource(defRes);
        } else {
            displayImageInto(new ImageViewAware(iv), imageUri, defRes, listener);
        }
    }

    public static void displayImageWithDefault(ImageView iv, String imageUri, int defRes) {
        displayImageWithListener(iv, imageUri, defRes, null);
    }
}
