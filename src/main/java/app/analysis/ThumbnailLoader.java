/*
 * Wraps the shared image loader. getLoader sets it up once with default options, a memory size
 * bound and an unlimited disk cache folder, and the load and thumbnail lookups go through it with
 * local paths turned into file URIs. The default options decode to RGB_565 with whole-number
 * subsampling and EXIF rotation, and cache in memory only. loadThumbnail and loadIcon hand the
 * request to FileIconLoader instead.
 */
package app.analysis;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.FexApplication;

import java.io.File;

/**
 * The app's one image loader for thumbnails of local pictures: set up on first use, with small
 * RGB_565 bitmaps cached in memory and, for downloaded images, on disk under the app folder's
 * ".image".
 */
public class ThumbnailLoader {
    /**
     * Built on first use and shared by the loader config and every builder from newDisplayOptions.
     */
    private static DisplayImageOptions defaultOptions;

    /**
     * The shared loader, set up on the first call.
     */
    public static synchronized ImageLoader getLoader() {
        // The library's loader is a single instance; holding the class lock here keeps two threads
        // from both seeing it uninitialised and both calling init.
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(FexApplication.getInstance())
                    .defaultDisplayImageOptions(getDefaultOptions())
                    .memoryCacheExtraOptions(320, 480)
                    .diskCache(new UnlimitedDiskCache(new File(AppPaths.rootPath, ".image")))
                    .build();
            loader.init(config);
        }
        return loader;
    }

    /**
     * A builder holding the default options, for callers to change.
     */
    public static DisplayImageOptions.Builder newDisplayOptions() {
        // cloneFrom copies the defaults into a new builder, so changes a caller makes never alter
        // the shared options.
        return new DisplayImageOptions.Builder().cloneFrom(getDefaultOptions());
    }

    /**
     * Loads the picture at the local path into imageView, at the view's size; listener is told
     * of the result.
     */
    public static void load(String path, ImageView imageView, ImageLoadingListener listener) {
        getLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(path), imageView, listener);
    }

    private static synchronized DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .build();
        }
        return defaultOptions;
    }

    /** Shows the picture at path, with the icon resId until it has loaded. */
    public static void loadThumbnail(String path, ImageView imageView, com.pelvorix.fs.FileSystemEntry file, int resId, boolean memCache) {
        FileIconLoader.displayFileWithType(path, imageView, file, resId, memCache);
    }

    /** Shows the file's icon, or its picture where it has one. */
    public static void loadIcon(com.pelvorix.fs.FileSystemEntry file, ImageView imageView) {
        FileIconLoader.displayFileIconAuto(file, imageView);
    }

    /** Whether the picture of file was loaded and is still in memory. */
    public static boolean hasThumbnail(com.pelvorix.fs.FileSystemEntry file) {
        return getThumbnail(file) != null;
    }

    /** The picture of file as loaded last, null when none is in memory. */
    public static android.graphics.drawable.Drawable getThumbnail(com.pelvorix.fs.FileSystemEntry file) {
        java.util.List<Bitmap> cached = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(
                ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()), getLoader().getMemoryCache());
        return cached.isEmpty() ? null : new android.graphics.drawable.BitmapDrawable(FexApplication.getInstance().getResources(), cached.get(0));
    }
}
