/*
 * Supplies thumbnail views for a gallery of media items. It builds one ImageView per item with a
 * shared placeholder drawable and caches it by item, so later requests for that item return the
 * same view. Bitmaps come later: preloadRange walks a range of positions and queues a background
 * decode for each cached view still showing the placeholder. The decode callback posts the result
 * to the UI through the listener. currentPosition, set by getView and setCurrentPosition, decides
 * whether a finished load is still near enough to be shown.
 */
package com.pelvorix.android.pop.app.imageviewer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelvorix.android.pop.StyleableAttrs;
import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.utils.ErrorReporter;
import com.file.android.filemanaget.R;

import app.analysis.MediaItem;
import app.analysis.MediaItemSource;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private MediaItemSource pageSource;
	private Drawable loadingDrawable;
	private Bitmap brokenBitmap;
	private int backgroundResId;
	private int currentPosition = 0; // current position
	/**
	 * LruCache counts each entry as size 1 by default, so this keeps at most 512 views and drops
	 * the least recently used one beyond that.
	 */
	private LruCache<MediaItem, ImageView> viewCache = new LruCache<MediaItem, ImageView>(512);
	UiHandler listener = null;
	int thumbSize = 100;
	ImageLoader loader;

	public GalleryAdapter(Context c, MediaItemSource pageSource) {
		this.context = c;
		this.pageSource = pageSource;

		// Only index 0 of the styled attributes is read, as the item background; 0 is the fallback
		// when the theme sets none.
		TypedArray a = c
				.obtainStyledAttributes(StyleableAttrs.CoordinatorStyleable.Gallery);
		backgroundResId = a.getResourceId(0, 0);
		a.recycle();
		loadingDrawable = c.getResources().getDrawable(R.drawable.format_picture);
		brokenBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.format_picture_broken);
	}
	
	
	@Override
	public int getCount() {
		return pageSource.getCount();
	}

	@Override
	public Object getItem(int position) {
		return pageSource.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Records the last requested position, which load callbacks compare against before showing
		// a bitmap.
		currentPosition = position;
		ImageView i = null;
		MediaItem item = pageSource.getItem(position);

		i = viewCache.get(item);
		// A cached view is always reused, so a pending load still updates the view on screen.
		if (i != null) {
			return i;
		}

		i = new ESImageView(context);
		i.setDrawingCacheEnabled(true);
		i.setLayoutParams(new Gallery.LayoutParams(thumbSize, thumbSize));
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);

		try {
			i.setBackgroundResource(backgroundResId);
		} catch (Exception e) {

		}

		// The shared placeholder instance is what preloadRange tests by identity to tell that a
		// view is still waiting for its image.
		i.setImageDrawable(loadingDrawable);
		viewCache.put(item, i);
		i.setFocusable(true);
		return i;
	}

	public void setCurrentPosition(int i) {
		currentPosition = i;
	}

	/**
	 * The request loads the item at position from pageSource rather than the item argument, and
	 * the callback writes into the view passed in.
	 */
	private void loadThumbnail(int position, MediaItem item, ImageView view) {

		MediaItem mi = pageSource.getItem(position);
		loader.enqueue(mi, new ImageLoader.LoadCallback() {
			@Override
			public void onBitmapLoaded(final MediaItem item, final Bitmap bitmap) {
				// The distance test runs on the loader thread to skip posting, and again on the UI
				// thread because currentPosition can move meanwhile. Example: loaded 10 with
				// current 14 gives 4 and is shown; current 15 gives 5 and is dropped, leaving the
				// placeholder.
				if (Math.abs(position - currentPosition) < 5) {
					listener.post(new Runnable() {
						public void run() {
							if (Math.abs(position - currentPosition) < 5) {
								if (bitmap == null) {
									view.setImageBitmap(brokenBitmap);
								} else {
									// A non-zero EXIF rotation, in degrees, yields a rotated copy,
									// and the decoded original is recycled since only the copy is
									// shown.
									int orientation = ErrorReporter.getExifRotation(item.getPath());
									if (orientation != 0) {
										Matrix matrix = new Matrix();
										matrix.setRotate(orientation);
										Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
										bitmap.recycle();
										view.setImageBitmap(result);
									} else {
										view.setImageBitmap(bitmap);
									}
								}
							}
						}
					});
				}
			}

		}, position);
	}
	
	public void setThumbSize(int size) {
		thumbSize = size;
	}
	

	public void setListener(UiHandler l) {
		listener = l;
	}
	
	public void recycle() {
		if (brokenBitmap != null) {
			if (!brokenBitmap.isRecycled()) {
				brokenBitmap.recycle();
				brokenBitmap = null;
			}
		}

		if (viewCache != null) {
			viewCache.evictAll();
		}

		if (loader != null) {
			// Queued requests are discarded before stopping, so the thread does not decode them;
			// the returned ids are not used.
			loader.takePendingIds();
			loader.stop();
			loader = null;
		}
	}

	public void preloadRange(int start, int end) {
		if (loader == null) {
			loader = new ImageLoader();
		}
		
		// The range is clamped to [0, count) and end is exclusive, so preloadRange(3, 7) visits
		// positions 3 to 6.
		if (start < 0)
			start = 0;
		if (end > pageSource.getCount()) {
			end = pageSource.getCount();
		}
		ImageView i;
		MediaItem item;
		for (int j = start; j < end; ++j) {
			item = pageSource.getItem(j);
			i = viewCache.get(item);
			// Views not yet built by getView, and views already given a bitmap, are skipped.
			if (i != null && i.getDrawable() == loadingDrawable) {
				loadThumbnail(j, item, i);
			}
		}
	}
	
	
	
}
