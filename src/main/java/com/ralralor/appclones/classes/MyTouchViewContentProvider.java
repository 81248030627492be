/*
 * Adds long-press actions to touch handling, gated by two manifest meta-data flags that onInit
 * reads. Long-pressing a TextView switches text selection on or off for it. Long-pressing an
 * ImageView renders its drawable to a PNG in the cache directory on a background thread and opens
 * a share chooser. The chooser gets a content URI that points back to this provider, and openFile
 * serves the cached PNG read-only. Once a long press is handled, mDispatchNextEvent is cleared, so
 * shouldDispatchEvent swallows the rest of that gesture.
 */
package com.ralralor.appclones.classes;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyTouchViewContentProvider extends AbstractTouchViewContentProvider {
    private static final String TAG = MyTouchViewContentProvider.class.getSimpleName();

    // onInit
    private boolean mAllowTextSelection;
    /**
     * Both flags default to false and stay false if the meta-data lookup throws.
     */
    private boolean mAllowSharingImages;

    // state
    private boolean mDispatchNextEvent = true;
    /**
     * Created at field initialisation, so it binds to the Looper of the thread that constructs the
     * provider. It carries the share thread's failure toast back to that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * At most one TextView is selectable at a time; mClickable holds its clickable state from
     * before selection so it can be restored.
     */
    private TextView mSelectableView;
    private boolean mClickable;

    /**
     * A BitmapDrawable's own bitmap is reused when present. Otherwise the drawable is drawn into a
     * new ARGB_8888 bitmap. When the intrinsic size is not positive, the current bounds are used
     * instead: intrinsic -1x-1 with bounds 200x100 gives a 200x100 bitmap. If both sizes are
     * non-positive, IllegalStateException is thrown.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width <= 0 || height <= 0) {
            Rect bounds = drawable.getBounds();
            width = bounds.width();
            height = bounds.height();
        }

        Log.i(TAG, "drawableToBitmap; w: " + width + ", h: " + height);

        if (width <= 0 || height <= 0) {
            throw new IllegalStateException();
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to fill the canvas so draw covers the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Any earlier view is restored first. The clickable flag is saved because setTextIsSelectable
     * also changes clickability. Re-setting the text as SPANNABLE lets selection spans attach, and
     * then everything is selected.
     */
    private void makeSelectable(TextView textView) {
        makeUnselectable();
        mSelectableView = textView;
        mClickable = mSelectableView.isClickable();
        mSelectableView.setCursorVisible(true);
        mSelectableView.setText(mSelectableView.getText(), TextView.BufferType.SPANNABLE);
        mSelectableView.setTextIsSelectable(true);
        mSelectableView.onTextContextMenuItem(android.R.id.selectAll);
    }

    /**
     * Does nothing when no view is selectable; otherwise it puts back the saved clickable flag.
     */
    private void makeUnselectable() {
        if ( mSelectableView != null ) {
            mSelectableView.setTextIsSelectable(false);
            mSelectableView.setClickable(mClickable);
            mSelectableView = null;
        }
    }

    @Override
    protected boolean onInit(Application application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            String packageName = application.getPackageName();
            // If the app has no meta-data, metaData is null and getBoolean throws. That exception
            // is caught below, leaving both flags false.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;

            mAllowTextSelection = metaData.getBoolean("com.ralralor.appclones.allowTextSelection");
            mAllowSharingImages = metaData.getBoolean("com.ralralor.appclones.allowSharingImages");

            Log.i(TAG, "onInit; mAllowTextSelection: " + mAllowTextSelection + ", mAllowSharingImages: " + mAllowSharingImages);

        } catch (Exception e) {
            Log.w(TAG, e);
        }
        // Initialisation reports success even when reading the flags failed.
        return true;
    }

    @Override
    protected void onLongClick(View view, MotionEvent event) {
        Log.i(TAG, "onLongClick; view: " + view);

        if (mAllowTextSelection && (view instanceof TextView)) {
            try {
                TextView textView = (TextView) view;
                // Long-pressing the same view again turns selection off. A different view takes
                // the selection over, through makeSelectable's own reset.
                if (textView == mSelectableView) {
                    makeUnselectable();
                    Toast.makeText(view.getContext(), "Text selection disabled.", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        makeSelectable(textView);
                        Toast.makeText(view.getContext(), "Text selection enabled. Double-tap to select.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.w(TAG, e);
                        Toast.makeText(view.getContext(), "Failed to enable text selection.", Toast.LENGTH_LONG).show();
                    }
                }
                // Set even when enabling failed, because that failure is handled by the inner
                // catch; the gesture is consumed either way.
                mDispatchNextEvent = false;
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }

        if (mAllowSharingImages && (view instanceof ImageView)) {
            try {
                final Drawable drawable = ((ImageView) view).getDrawable();
                final Context context = view.getContext();
                Toast.makeText(context, "Sharing image...", Toast.LENGTH_SHORT).show();

                // Rendering, file writing and the chooser launch run off the calling thread.
                // Failures go through mHandler because a toast needs a Looper thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = drawableToBitmap(drawable);

                            File cacheDir = context.getCacheDir();
                            Log.i(TAG, "run; cacheDir: " + cacheDir);

                            // The name is the app name, a yyyyMMdd_HHmmss timestamp and ".png".
                            // This is the same prefix and suffix that openFile checks before
                            // serving a file.
                            String name = Utils.getAppName(context) + " " +
                                    new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".png";
                            File file = new File(cacheDir, name);
                            file.deleteOnExit();
                            Log.i(TAG, "run; file: " + file);

                            // The authority is the package name plus
                            // ".MyTouchViewContentProvider", and the last path segment is the file
                            // name. openFile maps it back to the cache file through
                            // getLastPathSegment.
                            Uri uri = Uri.parse("content://" + context.getPackageName() + ".MyTouchViewContentProvider/" + file.getName());
                            Log.i(TAG, "run; uri: " + uri);

                            OutputStream outputStream = new FileOutputStream(file);
                            // PNG is lossless, so the quality argument 0 does not lower image
                            // quality.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
                            outputStream.close();

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/png");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            context.startActivity(Intent.createChooser(intent, "Share image"));

                        } catch (Exception e) {
                            Log.w(TAG, e);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Couldn't share image.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                };
                thread.start();

                // Set right after starting the thread, not when sharing finishes, so the gesture's
                // remaining events are swallowed.
                mDispatchNextEvent = false;
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.i(TAG, "openFile; uri: " + uri + ", mode: " + mode);
        Context context = getContext();

        File cacheDir = context.getCacheDir();
        String name = uri.getLastPathSegment();
        Log.i(TAG, "openFile; name: " + name);
        // only plain file names inside the cache directory are served
        if (name.startsWith(Utils.getAppName(context)) && name.endsWith(".png") && name.indexOf('/') < 0) {
            // The file is opened read-only whatever mode the caller asks for.
            return ParcelFileDescriptor.open(new File(cacheDir, name), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        // A name that fails any of the checks is reported as missing.
        throw new FileNotFoundException();
    }

    @Override
    protected boolean shouldDispatchEvent(MotionEvent event) {
        // After a handled long press, every event up to and including the next ACTION_UP returns
        // false. For example, a MOVE and then an UP are both swallowed, and the following DOWN is
        // dispatched again.
        if (!mDispatchNextEvent) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mDispatchNextEvent = true;
            }
            return false;
        }

        return true;
    }

}
