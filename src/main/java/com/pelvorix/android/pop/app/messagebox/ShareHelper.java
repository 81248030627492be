/*
 * Shares text plus a store link, either with a screenshot of a view or as text only. The
 * screenshot path copies the view's drawing cache into a new bitmap and writes it as a PNG under
 * MessageBoxConstants.BASE_DIR. It then wraps the file's uri in an ACTION_SEND intent and hands
 * that to shareToSocialApp, which targets one installed app or lets the user pick from a grid. The
 * text path asks ShareUtils for share targets and then starts one directly or shows a dialog. The
 * icon and label maps must hold every package that shareToSocialApp can list.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.FileUriUtil;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper {

	public ShareHelper() {
		context = FexApplication.getInstance().getApplicationContext();
	}

	public void share(Activity activity, String textContent, boolean withImg, View view) {
		String shareText = textContent + "https://play.google.com/store/apps/details?id=com.pelvorix.android.pop";

		if (withImg) {
			StringBuilder sb = new StringBuilder();
			sb.append(MessageBoxConstants.BASE_DIR);
			sb.append("messagebox_share_");
			// The timestamp gives each capture its own file name.
			sb.append(System.currentTimeMillis());
			sb.append(".png");
			String share_image = sb.toString();

			Bitmap bitmap = captureView(view);
			if (bitmap == null) {
				return;
			}

			// If saving throws, nothing is shared. The finally block recycles the capture either
			// way; it is a copy, so the view's own cache is not affected.
			try {
				saveBitmap(bitmap, share_image);
			} catch (Exception e) {
				return;
			} finally {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

			Intent intent = buildShareIntent(share_image, shareText);
			shareToSocialApp(intent, activity);
		} else {
			List<ResolveInfo> shareTargets = ShareUtils.getShareTargets(activity);
			// With no share targets, the call does nothing.
			if (shareTargets == null || shareTargets.isEmpty()) {
				return;
			}
			if(shareTargets!=null && shareTargets.get(0)!=null && shareTargets.get(0).activityInfo!=null){
				if("com.facebook.katana".equals(shareTargets.get(0).activityInfo.packageName)){
					ShareUtils.startShareTarget(activity, shareText, shareTargets.get(0));
				}
			}
			// A single target is started directly; two or more go to the ShareUtils dialog.
			if (shareTargets.size() == 1) {
				ShareUtils.startShareTarget(activity, shareText, shareTargets.get(0));
			} else if (shareTargets.size() > 1) {
				ShareUtils.showShareDialog(activity, shareText, null, shareTargets);
			}
		}
	}

	private void saveBitmap(Bitmap bitmap, String filePath) {
		if (bitmap == null) {
			return;
		}

		if (!MessageBoxUtils.isExternalStorageWritable()) {
			return;
		}

		File file = new File(filePath);
		// A path without a parent directory cannot be written, so the save is skipped.
		if (file.getParent() == null || file.getParentFile() == null) {
			return;
		} else if (file.getParentFile().exists()) {
			if (!file.getParentFile().isDirectory()) {
				file.getParentFile().delete();
				file.getParentFile().mkdir();
			}
		} else {
			file.getParentFile().mkdir();
		}

		// Any older file at the same path is removed before the new PNG is written at quality 100.
		if (file.exists() && file.isFile()) {
			file.delete();
		}

		MessageBoxUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG, 100);
	}

	private void startChooser(Intent tempIntent, Activity activity) {
		// The chooser title comes from a string resource, read through the application context
		// held by this class.
		tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(Intent.createChooser(tempIntent,
				context.getString(R.string.net_speed_map_share_text)));
	}

	private Intent buildShareIntent(String imgPath, String text) {
		Intent tempIntent = new Intent(Intent.ACTION_SEND);
		tempIntent.setType("image/*");
		File file = new File(imgPath);
		Uri uri = FileUriUtil.getFileUri(FexApplication.getInstance(), file);

		// The read grant lets the receiving app open the content uri returned by FileUriUtil.
		tempIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		tempIntent.putExtra(Intent.EXTRA_STREAM, uri);
		tempIntent.putExtra(Intent.EXTRA_TEXT, text);

		return tempIntent;
	}

	private void shareToSocialApp(final Intent tempIntent, final Activity activity) {
		try {
			PackageManager pm = activity.getPackageManager();
			// getPackageInfo throws NameNotFoundException when an app is not installed, so these
			// calls serve as presence checks. When the first package is installed, the intent is
			// pinned to it and the rest of the method is skipped.
			pm.getPackageInfo("com.facebook.katana", 0);
			tempIntent.setPackage("com.facebook.katana");
			startChooser(tempIntent, activity);
			return;
		} catch (PackageManager.NameNotFoundException e1) {
			List<String> packages = new ArrayList<String>();
			try {
				PackageManager pm = activity.getPackageManager();
				pm.getPackageInfo("com.google.android.apps.plus", 0);
				packages.add("com.google.android.apps.plus");
			} catch (PackageManager.NameNotFoundException e) {
			}

			try {
				PackageManager pm = activity.getPackageManager();
				pm.getPackageInfo("com.twitter.android", 0);
				packages.add("com.twitter.android");
			} catch (PackageManager.NameNotFoundException e) {
			}

			try {
				PackageManager pm = activity.getPackageManager();
				pm.getPackageInfo("com.tencent.mm", 0);
				packages.add("com.tencent.mm");
			} catch (PackageManager.NameNotFoundException e) {
			}

			try {
				PackageManager pm = activity.getPackageManager();
				pm.getPackageInfo("com.instagram.android", 0);
				packages.add("com.instagram.android");
			} catch (PackageManager.NameNotFoundException e) {
			}

			// With no installed apps, the intent stays unpinned so the chooser lists every
			// handler. With exactly one, the intent is pinned to it. With two or more, a one-row
			// dialog shows a column per app.
			if (packages.size() == 0) {
				startChooser(tempIntent, activity);
			} else if (packages.size() == 1) {
				tempIntent.setPackage(packages.get(0));
				startChooser(tempIntent, activity);
			} else {
				final BaseDialog dialog = new BaseDialog(activity);
				final LayoutInflater inflater = LayoutInflater.from(activity);
				View view = inflater.inflate(R.layout.message_box_social_share_dialog, null);
				GridView gridView = (GridView) view.findViewById(R.id.social_share_app_gridview);
				gridView.setAdapter(new BaseAdapter() {
					@Override
					public int getCount() {
						return packages.size();
					}

					@Override
					public Object getItem(int position) {
						return null;
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						ShareItemHolder holder = null;
						if (convertView == null) {
							convertView = inflater
									.inflate(R.layout.message_box_social_share_app_item, null);
							holder = new ShareItemHolder();
							convertView.setTag(holder);
						} else {
							holder = (ShareItemHolder) convertView.getTag();
						}

						holder.label = (TextView) convertView.findViewById(R.id.social_share_app);
						// Each listed package needs entries in both static maps, since the
						// drawable and text ids are read from them by package name.
						holder.label.setCompoundDrawablesWithIntrinsicBounds(null, context
								.getResources().getDrawable(
										shareIconResIds.get(packages.get(position))), null, null);
						holder.label.setText(shareLabelResIds.get(packages.get(position)));
						holder.label.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A click pins the intent to this row's package, opens the chooser
								// and closes the dialog.
								tempIntent.setPackage(packages.get(position));
								startChooser(tempIntent, activity);
								dialog.dismiss();
							}
						});
						return convertView;
					}
				});
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setNumColumns(packages.size());

				dialog.setContentView(view);
				dialog.show();
			}
		}
	}

	private class ShareItemHolder {
		TextView label;
	}

	private Bitmap captureView(View view) {
		// Turning the cache off and then on discards any old cache, so buildDrawingCache renders
		// the view as it is now.
		view.setDrawingCacheEnabled(false);
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap origianl = view.getDrawingCache();
		if (origianl == null) {
			return null;
		}
		// The cache bitmap belongs to the view, so it is drawn into a new ARGB_8888 bitmap of the
		// same size, which the caller owns and may recycle.
		Rect rect = new Rect(0, 0, origianl.getWidth(), origianl.getHeight());
		Bitmap result = Bitmap.createBitmap(origianl.getWidth(), origianl.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(origianl, rect, rect, null);
		return result;
	}

	/**
	 * Keyed by the same four package names that shareToSocialApp checks for after the first one.
	 */
	public static final Map<String, Integer> shareIconResIds = new HashMap<String, Integer>();

	public static final Map<String, Integer> shareLabelResIds = new HashMap<String, Integer>();

	private Context context;
	static {
		shareIconResIds.put("com.google.android.apps.plus", R.drawable.share_dialog_google_plus);
		shareIconResIds.put("com.twitter.android", R.drawable.share_dialog_twitter);
		shareIconResIds.put("com.tencent.mm", R.drawable.share_dialog_wechat);
		shareIconResIds.put("com.instagram.android", R.drawable.share_dialog_instagram);

		shareLabelResIds.put("com.google.android.apps.plus", R.string.google_plus);
		shareLabelResIds.put("com.twitter.android", R.string.twitter);
		shareLabelResIds.put("com.tencent.mm", R.string.wechat);
		shareLabelResIds.put("com.instagram.android", R.string.instagram);
	}
}
