/*
 * Asks the user for access to a storage path and reports the outcome through PermissionCallback.
 * On API 24 and above it first tries the volume's own access intent. Otherwise, or when no such
 * intent is available, it shows a dialog explaining the steps and, on confirm, opens the system
 * document-tree picker. Both routes start an activity for result through ActivityResultHandler,
 * which registers with the host, forwards the returned URI, or null on cancel, and then
 * unregisters.
 */
package com.pelvorix.fs.impl.local;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

import app.analysis.ActivityResultHub;
import app.analysis.SceneActivityHost;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdCardPermissionRequester {
    public interface PermissionCallback {
        /**
         * Callback when user clicks cancel or there are errors
         *
         * @param inN true if the request went through the Android 7+ volume access path.
         */
        void onResult(boolean inN);

        /**
         * Callback when user authorize the access to the path.
         *
         * @param uri the uri selected by the user
         * @param inN true if the request went through the Android 7+ volume access path.
         */
        void onUriGranted(Uri uri, boolean inN);
    }

    public static SdCardPermissionRequester create(Context context, String label, String path) {
        return new SdCardPermissionRequester(context, label, path);
    }

    private final Context context;
    private String label;
    private String path;
    private String source;

    private SdCardPermissionRequester(Context context, String label, String path) {
        this.context = context;
        // Null label and path become empty strings so the dialog text and the volume lookup never
        // receive null.
        this.label = label != null ? label : "";
        this.path = path != null ? path : "";
    }


    /**
     * Request for getting access for the target path
     *
     * @param source    an identity for who are requesting
     * @param callback  receives the result of the request
     */
    public void requestPermission(String source, final PermissionCallback callback) {
        boolean inLollipop = true;
        if (!(context instanceof SceneActivityHost) && !(context instanceof com.rennenia.editor.v2.ui.EditorActivity)) {
            // Only these two host types can receive activity results; for any other context the
            // request ends at once, reporting true on API 24 and above and false below.
            callback.onResult(Build.VERSION.SDK_INT < 24 ? false : inLollipop);
            return;
        }
        this.source = TextUtils.isEmpty(source) ? "unknown" : source;

        // Returns early only when the volume access intent was launched; if no intent can be made,
        // control falls through to the dialog.
        if (Build.VERSION.SDK_INT >= 24) {
            UriCallback cb = makeCallback(callback, true);
            if (context instanceof SceneActivityHost) {
                TreeAccessRequester resolver = new TreeAccessRequester((SceneActivityHost) context, cb, this.path);

                if(resolver.requestAccess()) {
                    logShown(true, this.source);
                    return;
                }
            }
            else {
                TreeAccessRequester resolver = new TreeAccessRequester((com.rennenia.editor.v2.ui.EditorActivity) context, cb, this.path);

                if(resolver.requestAccess()) {
                    logShown(true, this.source);
                    return;
                }
            }
		}

		BaseDialog.Builder builder = new BaseDialog.Builder(context);
		builder.setTitle(R.string.permissions_title);
		View view = WrappedLayoutInflater.wrap(context).inflate(R.layout.dialog_message_pic, null);
		((TextView)view.findViewById(R.id.message)).setText(context.getString(R.string.need_lollipop_sd_permission_msg, label, this.path));
		((ImageView)view.findViewById(R.id.image)).setImageResource(R.drawable.sd_operate_step);
		builder.setContentView(view);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				try {
					// The false flag tags results from this route as the picker path rather than
					// the volume-intent path.
					UriCallback cb = makeCallback(callback, false);

					if (context instanceof SceneActivityHost) {
						ActivityResultHandler resolver = new ActivityResultHandler((SceneActivityHost) context, cb);
						resolver.openTree();
					} else {
						ActivityResultHandler resolver = new ActivityResultHandler((com.rennenia.editor.v2.ui.EditorActivity) context, cb);
						resolver.openTree();
					}
				} catch (Exception e) {
					// If launching the picker throws, the caller still receives a cancel-style
					// result.
					callback.onResult(false);
				} finally {
					d.dismiss();
				}
				logClick("conf", SdCardPermissionRequester.this.source);
			}
		};
		builder.setPositiveButton(context.getString(R.string.allow_grant), listener);
		listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				callback.onResult(false);
				d.dismiss();
				logClick("canc", SdCardPermissionRequester.this.source);
			}
		};
		builder.setNegativeButton(context.getString(R.string.confirm_cancel), listener);

		// Being non-cancelable, the dialog closes only through its two buttons, and each one
		// either calls the callback or launches the picker.
		builder.setCancelable(false);
		builder.show();

		logShown(false, this.source);
	}

    /**
     * A null URI means cancel or failure and goes to onResult; any other URI goes to onUriGranted,
     * and both carry the route flag.
     */
    private UriCallback makeCallback(final PermissionCallback callback, final boolean inN) {
        return new UriCallback() {
            @Override
            public void onUriSelected(Uri uri) {
                if (uri == null) {
                    callback.onResult(inN);
                } else {
                    callback.onUriGranted(uri, inN);
                }
            }
        };
    }


    public static void logClick(String n, String f) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("click", n);
            obj.put("from", f);
            // All three log helpers send under the event name "sdcp"; JSON errors are dropped so
            // logging never interrupts the request.
            EventReporter.getInstance().logEventDirect("sdcp", obj);
        } catch (JSONException e) {
            // ignore
        }
    }

    public static void logShown(boolean inN, String f) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("from", f);
            obj.put("ver", inN ? "n" : "l");
            EventReporter.getInstance().logEventDirect("sdcp", obj);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * The reason is added only when non-empty, and ver is "n" for the Android 7+ route and "l"
     * otherwise.
     */
    public static void logResult(String n, boolean inN, String from, String reason) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("gprst", n);
            obj.put("from", from);
            if (!TextUtils.isEmpty(reason)) {
                obj.put("reas", reason);
            }
            obj.put("ver", inN ? "n" : "l");
            EventReporter.getInstance().logEventDirect("sdcp", obj);
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Exactly one of wa and wb is set, chosen by the constructor, and every method picks its host
     * by checking whether wb is null.
     */
    private static class ActivityResultHandler implements BaseActivity.ActivityResultListener, ActivityResultHub.Listener {
        private final UriCallback cb;
        private com.rennenia.editor.v2.ui.EditorActivity wa;
        private SceneActivityHost wb;

        private ActivityResultHandler(SceneActivityHost cx, UriCallback cbk) {
            wb = cx;
            cb = cbk;
        }

        private ActivityResultHandler(com.rennenia.editor.v2.ui.EditorActivity cx, UriCallback cbk) {
            wa = cx;
            cb = cbk;
        }

        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            // Results with other request codes are ignored; after the first matching result the
            // handler unregisters itself, so each instance handles one launch.
            if (requestCode == 0x101F) {
                if (resultCode == Activity.RESULT_OK) {
                    cb.onUriSelected(data.getData());
                } else {
                    cb.onUriSelected(null);
                }
                if (wb != null) {
                	wb.removeListener(this);
				} else {
					wa.removeActivityResultListener(this);
				}
            }
        }

        public void openTree() {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startIntent(intent);
        }

        void startIntent(Intent intent) {
            if (wb != null) {
                // Registering before launching ensures the listener is in place when the result is
                // delivered.
                wb.addListener(this);
                wb.getActivity().startActivityForResult(intent, 0x101F);
            } else {
                wa.addActivityResultListener(this);
                wa.startActivityForResult(intent, 0x101F);
            }
        }
    }

    /**
     * Request the path access permission in Android 7 and above.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static class TreeAccessRequester extends ActivityResultHandler {
        private String path;

        private TreeAccessRequester(SceneActivityHost cx, UriCallback cbk, String path) {
            super(cx, cbk);
            this.path = path;
        }

        private TreeAccessRequester(com.rennenia.editor.v2.ui.EditorActivity cx, UriCallback cbk, String path) {
            super(cx, cbk);
            this.path = path;
        }

        /**
         * Finds the StorageVolume holding the path and launches its createAccessIntent(null),
         * which asks for the whole volume. Returns false when the service, the volume or the
         * intent is unavailable, so the caller can fall back to the dialog.
         */
        boolean requestAccess() {
            StorageManager sm = (StorageManager) FexApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
            if (sm != null) {
                StorageVolume storageVolume = sm.getStorageVolume(new File(path));
                if (storageVolume != null) {
                    Intent intent = storageVolume.createAccessIntent(null);
                    if (intent != null) {
                        startIntent(intent);
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Launches happen only through requestAccess in this subclass, so the picker route is
         * turned off here.
         */
        @Override
        public void openTree() {
            // no-op
        }
    }

    public interface UriCallback {
        void onUriSelected(Uri uri);
    }
}
