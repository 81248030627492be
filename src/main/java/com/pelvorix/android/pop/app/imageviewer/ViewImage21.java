package com.pelvorix.android.pop.app.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.ThreadPools;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.io.InputStream;

/**
 * The image viewer: shows the image its intent names (a file or content Uri), fitted to the
 * screen, titled with its name. An image that cannot be read is reported and the viewer closes.
 */
public class ViewImage21 extends ESActivity {
    protected ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermission()) {
            return;
        }
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        final Uri uri = getIntent().getData();
        if (uri == null) {
            onLoadFailed();
            return;
        }
        setTitle(uri.getLastPathSegment());
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            onLoadFailed();
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            FormatUtils.closeQuietly(in);
        }
    }

    private void onLoadFailed() {
        Toaster.showResource(this, R.string.msg_file_not_supported, Toast.LENGTH_SHORT);
        finish();
    }
}
