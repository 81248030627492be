package com.pelvorix.android.pop.app.imageviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.ui.view.Toaster;
import com.file.android.filemanaget.R;

import java.io.File;
import java.lang.ref.SoftReference;

import app.analysis.MediaItem;
import app.analysis.MediaItemList;
import app.analysis.MediaItemSource;

/**
 * The image viewer: shows the image its intent names (a file or content Uri), fitted to the
 * screen, titled with its name. A local image comes with the other images of its folder (MediaItemList), by name:
 * a swipe shows the next or the previous one, and the strip below (GalleryAdapter) shows them all.
 * An image that cannot be read is reported and the viewer closes.
 */
public class ViewImage21 extends ESActivity {
    protected ImageView imageView;
    private Gallery gallery;
    private MediaItemSource items;
    private GalleryAdapter adapter;
    private ImageLoader loader;
    private ImageCache cache;
    /**
     * -1 until the first show(), then the index of the image on screen. Stale load results and
     * repeated gallery selections are compared against it.
     */
    private int position = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permission, onCreate stops before any view or field is set up, so later code
        // must allow for null fields.
        if (!hasPermission()) {
            return;
        }
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        Uri uri = getIntent().getData();
        if (uri == null) {
            onLoadFailed();
            return;
        }
        File file = FileContentProvider.isFileUri(uri) ? FileContentProvider.getFile(uri)
                : "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        items = file != null ? new MediaItemList(file.getParentFile(), 1) : new MediaItemList(getContentResolver(), uri, 1);
        // Finds the opened image among its folder's images. If it is not there, the index is -1
        // and the viewer reports a failure.
        int start = file != null ? items.indexOf(items.findItem(Uri.fromFile(file))) : 0;
        if (start < 0 || items.getCount() == 0) {
            onLoadFailed();
            return;
        }
        loader = new ImageLoader("Image Loader - Full");
        cache = new ImageCache(items, 3);
        final GestureDetector swipe = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes the detector receive the rest of the
                // gesture, including the fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are more vertical than horizontal are not treated as swipes.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A left swipe (negative velocityX) moves forward. From position 3, a left swipe
                // shows 4 and a right swipe shows 2. At either end nothing happens.
                int next = position + (velocityX < 0 ? 1 : -1);
                if (next >= 0 && next < items.getCount()) {
                    show(next);
                }
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipe.onTouchEvent(event);
            }
        });
        addGallery();
        show(start);
    }

    /** The strip of all the images along the bottom; picking one shows it. */
    private void addGallery() {
        int size = getResources().getDimensionPixelSize(R.dimen.image_viewer_thumb);
        adapter = new GalleryAdapter(this, items);
        adapter.setListener(new UiHandler());
        adapter.setThumbSize(size);
        gallery = new Gallery(this);
        gallery.setSpacing(size / 10);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                adapter.setCurrentPosition(pos);
                // Warms the thumbnails around the selection: for position 10, entries 6 through
                // 15.
                adapter.preloadRange(pos - 4, pos + 5);
                // show() calls gallery.setSelection, which fires this listener again. The check
                // stops that from loading the same image twice.
                if (pos != position) {
                    show(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        addContentView(gallery, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size,
                Gravity.BOTTOM));
    }

    private void show(final int pos) {
        position = pos;
        final MediaItem item = items.getItem(pos);
        setTitle(item.getTitle());
        // Keeps the strip in step when the change comes from a swipe rather than from the strip.
        gallery.setSelection(pos);
        // A cached bitmap is shown at once, without going through the loader.
        CachedBitmap cached = cache.get(item);
        if (cached != null) {
            imageView.setImageBitmap(cached.getBitmap());
            return;
        }
        loader.enqueue(item, new ImageLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(MediaItem image, final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops results for an image the user has already moved past, or that
                        // arrive after the viewer is closing.
                        if (isFinishing() || position != pos) {
                            return;
                        }
                        // A null bitmap means the image could not be decoded, and that closes the
                        // whole viewer.
                        if (bitmap == null) {
                            onLoadFailed();
                            return;
                        }
                        // Held through a SoftReference, so the garbage collector may reclaim it
                        // when memory runs low.
                        cache.put(item, new SoftReference<CachedBitmap>(new CachedBitmap(bitmap)));
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }, pos);
    }

    @Override
    protected void onDestroy() {
        // Both may be null when onCreate returned early, for lack of permission or a bad Uri.
        if (adapter != null) {
            adapter.recycle();
        }
        if (loader != null) {
            loader.stop();
        }
        super.onDestroy();
    }

    private void onLoadFailed() {
        Toaster.showResource(this, R.string.msg_file_not_supported, Toast.LENGTH_SHORT);
        finish();
    }
}
