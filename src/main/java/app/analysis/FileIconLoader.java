/*
 * Shows file, resource and app icons in image views through one lazily created Universal Image
 * Loader instance, then draws state overlays on top. Most display methods end in displayImage,
 * which picks a placeholder resource, shows it at once, and asks the loader for the real image
 * unless the uri is null. When a load completes or fails, a listener passes the view and the file
 * stored in its tag to applyFileOverlays, which sets overlay and corner drawables on ESImageView
 * instances. The static loader, default options, displayers and a single options builder are
 * shared by every caller.
 */
package app.analysis;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.ui.pcs.PcsMessageHelper;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.pcs.PcsNetDiskEntry;
import com.pelvorix.fs.util.FileLockCache;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class FileIconLoader {
    /**
     * Stays null until initLoader runs; isLoaderReady reports this.
     */
    private static ImageLoader loader = null;
    private static DisplayImageOptions displayOptions = null;
    /**
     * One builder reused by every displayImage call; each call overwrites the downloader extra,
     * caching flags, displayer and loading image before building.
     */
    private static DisplayImageOptions.Builder cachedOptions = null;
    /**
     * Displayers are created on first need and then reused; the circle one is used only for music
     * icons.
     */
    private static BitmapDisplayer musicDisplayer;
    private static BitmapDisplayer defaultDisplayer;

    /**
     * Initializes on first use, so pause, resume and display calls work without an explicit
     * initLoader call.
     */
    public static ImageLoader getLoader() {
        initLoader();
        return loader;

    }

    /**
     * Idempotent: the options and loader are built only while loader is null, and the image cache
     * lives under AppPaths.rootPath + "/.image".
     */
    public static void initLoader() {
        if (loader != null) {
            return;
        }
        initDisplayOptions();
        // Uses ten loader threads, keeps decoded images no larger than 320x480 in the memory
        // cache, and keeps an unlimited disk cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(FexApplication.getInstance()).memoryCache(DefaultConfigurationFactory.createMemoryCache(FexApplication.getInstance(), 0)).defaultDisplayImageOptions(displayOptions).threadPoolSize(10).memoryCacheExtraOptions(320, 480).diskCache(new UnlimitedDiskCache(new File(AppPaths.rootPath + "/.image"))).build();
        // ImageLoader.getInstance returns the process-wide loader, so this configuration applies
        // to every user of that instance.
        loader = ImageLoader.getInstance();
        loader.init(config);
    }

    public static boolean isLoaderReady() {
        return (loader != null);
    }

    private static void initDisplayOptions() {
        if (displayOptions == null) {
            // Defaults: 2-byte RGB_565 pixels, integer in-sample downscaling, EXIF orientation
            // respected, memory caching on and disk caching off.
            displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).cacheInMemory(true).cacheOnDisk(false).build();
        }
    }

    public static DisplayImageOptions.Builder newDisplayOptions() {
        initDisplayOptions();
        // Returns a fresh copy so callers can change options without altering the shared defaults.
        return new DisplayImageOptions.Builder().cloneFrom(displayOptions);
    }

    /**
     * A resourceId of -1 means "pick from the file": with a file it comes from
     * FileIcons.getIconResId, and if it is still -1 it becomes format_unkown, so displayFileIcon,
     * which passes -1, gets a type-based placeholder.
     */
    public static void displayImage(String uri, ImageView imageView, FileSystemEntry file, int resourceId, boolean memcache) {
        if (cachedOptions == null) {
            cachedOptions = newDisplayOptions();
            cachedOptions.considerExifParams(true);
        }

        // The file goes to the downloader as its extra object, so the download step can see the
        // entry as well as the uri.
        cachedOptions.extraForDownloader(file);
        cachedOptions.cacheInMemory(memcache).cacheOnDisk(false);
        if (resourceId == -1 && file != null)
            resourceId = FileIcons.getIconResId(file);
        if (resourceId == -1)
            resourceId = R.drawable.format_unkown;
        if (resourceId == R.drawable.format_music) {
            if (musicDisplayer == null)
                musicDisplayer = new CircleBitmapDisplayer();
            cachedOptions.displayer(musicDisplayer);
        } else {
            if (defaultDisplayer == null)
                defaultDisplayer = new SimpleBitmapDisplayer();
            cachedOptions.displayer(defaultDisplayer);

        }

        // The themed placeholder is shown at once and also handed to the loader. The file is
        // stored as the view tag, and the listener later reads it back as a FileSystemEntry to draw
        // overlays.
        Drawable dr = ThemeManager.getInstance().getDrawable(resourceId);
        // The tag is set even to null; the listener checks for a null tag before drawing overlays.
        imageView.setImageDrawable(dr);
        imageView.setTag(file);

        cachedOptions.showImageOnLoading(dr);
        // A null uri cancels any pending load for this view, so a late result from an earlier
        // request cannot replace the placeholder just set.
        if (uri != null) {
            getLoader().displayImage(uri, imageView, cachedOptions.build(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String uri, View view) {
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason reason) {
                    // Failure and completion both draw overlays; the tag is read at callback time,
                    // so the entry bound to the view at that moment is used.
                    if (view != null && view.getTag() != null) {
                        applyFileOverlays((ImageView) view, (FileSystemEntry) view.getTag());
                    }
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    if (view != null && view.getTag() != null) {
                        applyFileOverlays((ImageView) view, (FileSystemEntry) view.getTag());
                    }
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {

                }

            });
        } else
            getLoader().cancelDisplayTask(imageView);
    }

    public static void displayResourceWithFile(int resid, ImageView view, FileSystemEntry fileEntry) {
        // With no file the resource is loaded through a drawable uri; with a file, displayImage
        // gets a null uri and only the placeholder is shown.
        if (fileEntry == null) {
            displayResourceIcon(resid, view);
        } else {
            displayImage(null, view, fileEntry, resid, true);
        }
    }

    public static void displayResourceIcon(int resid, ImageView view) {
        displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resid)), view, null, resid, true);
    }

    public static void displayFileIcon(String uri, ImageView imageView, FileSystemEntry file) {
        // The path is passed as is; displayFileWithType wraps it as a file uri.
        displayFileWithType(uri, imageView, file, -1, true);
    }

    public static void displayFileWithType(String uri, ImageView imageView, FileSystemEntry file, int resId, boolean memcache) {
        displayImage(ImageDownloader.Scheme.FILE.wrap(uri), imageView, file, resId, memcache);
    }

    public static void loadImage(String path, ImageView imageWatermarkedView, ImageLoadingListener watermarkLoadListener) {
        // Uses the loader's configured default options, with no placeholder, displayer choice or
        // overlays.
        getLoader().displayImage(ImageDownloader.Scheme.FILE.wrap(path), imageWatermarkedView, watermarkLoadListener);
    }

    public static Drawable getThemeDrawable(int resId) {
        return ThemeManager.getInstance().getDrawable(resId);
    }

    public static Drawable getThemeDrawableAlt(int resId) {
        return ThemeManager.getInstance().getThemeDrawable(resId);
    }

    public static void pauseLoader() {
        getLoader().pause();
    }

    public static void resumeLoader() {
        getLoader().resume();
    }

    /**
     * Pauses and then at once resumes the loader.
     */
    public static void resetLoader() {
        pauseLoader();
        resumeLoader();
    }

    public static void applyFileOverlays(ImageView imageView, final FileSystemEntry entry) {
        // Only ESImageView supports overlays and corner images; other views and null entries are
        // left untouched.
        if (entry == null || !(imageView instanceof ESImageView)) {
            return;
        }
        ThemeManager tm = ThemeManager.getInstance();
        ESImageView view = (ESImageView) imageView;

        // Redraws the icon once an overlay drawable has finished loading
        RemnantModel.LoadCallback callback = new RemnantModel.LoadCallback() {
            @Override
            protected void onLoaded() {
                AppLog.logVerbose("folder onLoaded");
                FileIconLoader.displayFileIconAuto(entry, view);
            }
        };

        // Up to three overlay lookups run in order, and each non-null result is passed to
        // setOverlayImage; this first one is skipped when the config flag is set or the entry is a
        // VirtualFileEntry.
        if (!AppConfig.skipThumbnailOverlay && !(entry instanceof VirtualFileEntry)) {
            Drawable dr = RemnantModel.getInstance().loadDrawable(FexApplication.getInstance(), entry, callback);
            if (dr != null) {
                view.setOverlayImage(dr, 0.5f);
            }
        }
        if (entry instanceof AppEntry) {
            // Uses the first element of the app entry's file list; files.get(0) throws if that
            // list is empty.
            Drawable d = RemnantModel.getInstance().loadDrawable(FexApplication.getInstance(), ((AppEntry) entry).files.get(0), callback);
            if (d != null) {
                view.setOverlayImage(d, 0.5f);
            }
        }
        if (RemnantModel.getInstance().hasRemnant(entry)) {
            FileSystemEntry remnant = RemnantModel.getInstance().getRemnant(entry);
            Drawable d = RemnantModel.getInstance().loadDrawable(FexApplication.getInstance(), remnant, callback);
            if (d != null) {
                view.setOverlayImage(d, 0.5f);
            }
        }

        // At most one left-corner badge is set, by priority shared, then hidden, then unlocked; if
        // none applies the left corner is not changed.
        if (FormatUtils.isShared(entry)) {
            view.setLeftCornerImage(tm.getDrawable(R.drawable.pcs_icon_share));
        } else if (entry.isHidden()) {
            view.setLeftCornerImage(tm.getDrawable(R.drawable.icon_folder_shortcut));
        } else if (FileLockCache.unlockedFiles.size() > 0 && FileLockCache.isLockable(entry.getFullPath()) && FileLockCache.unlockedFiles.get(FileLockCache.getLockKey(entry.getFullPath())) != null) {
            view.setLeftCornerImage(tm.getDrawable(R.drawable.file_unlock));
        }

        if (entry instanceof PcsNetDiskEntry && PcsMessageHelper.hasNewMessage()) {
            view.showTopCornerImage(tm.getDrawable(R.drawable.pcs_message_one), 0.2f);
        } else {
            // Clearing the top corner keeps a reused view from showing a badge left over from
            // another entry.
            view.setTopCornerImage(null);
        }
        view.invalidate();
    }

    public static void displayFileIconAuto(FileSystemEntry file, ImageView view) {
        int resId = FileIcons.getIconResId(file);
        displayFileIconWithType(file, view, resId);
    }

    public static void displayFileIconWithType(FileSystemEntry file, ImageView view, int resId) {
        // Thumbnail-capable files load from their path with resId as placeholder; other files show
        // only the resource icon.
        if (FileIcons.supportsThumbnail(file)) {
            displayFileWithType(file.getFullPath(), view, file, resId, true);
        } else {
            displayResourceWithFile(resId, view, file);
        }
    }

    public static void displayAppIcon(String packageName, ImageView imageView) {
        FileIconLoader.displayImage("appIcon://" + packageName, imageView, null, R.drawable.format_app, true);
    }
}
