/*
 * Shows a property dialog for a package file or an installed app. An inflated detail view reads
 * the package archive and fills in the name, version, size and package rows, and the dialog offers
 * install, store and cancel buttons. The detail view is built in the constructor before the
 * buttons are wired. It writes packageName and versionName into the outer fields, which the
 * install and store handlers read later, at click time. Its own buttons close the dialog through
 * dialogBuilder, which is assigned after the view exists. Non-premium users may also see one
 * recommendation picked at random.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.messagebox.MessageBoxRegistry;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.view.InflatedView;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import app.analysis.AdIds;
import app.analysis.AppFile;
import app.analysis.ApkFile;
import app.analysis.FileIconLoader;
import app.analysis.PremiumManager;
import app.analysis.RecommendBannerView;
import app.analysis.RecommendImageView;
import app.analysis.RecommendItem;
import app.analysis.RecommendListView;
import app.analysis.RecommendManager;
import app.analysis.RecommendTextView;

import java.util.List;

public class AppPropertyDialog {
	private Activity activity;
	private BaseDialog.Builder dialogBuilder;
	private FileSystemEntry fileInfo;
	/**
	 * Filled by DetailView from the archive's package info. It stays null when the archive cannot
	 * be read, which the store button checks for.
	 */
	private String packageName;
	private String versionName;
	private DetailView detailView;

	public AppPropertyDialog(Activity activity, FileSystemEntry fileInfo) {
		this.activity = activity;
		this.fileInfo = fileInfo;
		// fileInfo must be assigned before this line, because the DetailView constructor reads it
		// at once.
		this.detailView = new DetailView(this.activity);
		final View root = detailView.getRootView();

		dialogBuilder = new BaseDialog.Builder(root.getContext()).setTitle(R.string.property_title);
		dialogBuilder.setView(root);

		dialogBuilder.setPositiveButton(R.string.button_install, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ApkFile entries go through the APK installer path with their parsed object; any
				// other entry is installed by path alone.
				if (fileInfo instanceof ApkFile) {
					FileCopyHelper.installApk(AppPropertyDialog.this.activity, fileInfo.getFullPath(), (ApkFile) fileInfo);
				} else {
					FileCopyHelper.installFile(AppPropertyDialog.this.activity, fileInfo.getFullPath());
				}
				// The install event is reported after the install call, with packageName and
				// versionName as DetailView read them, and either may be null.
				FileCopyHelper.reportApkAction(".apk", packageName, "install", true, -2, versionName);
			}
		});
		dialogBuilder.setNeutralButton(R.string.recommend_button_market_download, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Without a package name there is nothing to look up in the store, so the user
				// gets a failure toast instead.
				if (packageName != null) {
					try {
						AppInfoUtils.openInMarket(AppPropertyDialog.this.activity, packageName, "pname");
						// Reported only after openInMarket returns. If no activity can handle the
						// store request, the exception skips the report and is only logged.
						FileCopyHelper.reportApkAction(".apk", packageName, "gomarket", true, -2, versionName);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Toaster.showResource(AppPropertyDialog.this.activity, R.string.operation_failed, Toast.LENGTH_SHORT);
				}
			}
		});
		dialogBuilder.setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	public void show() {
		dialogBuilder.show();
	}

	public void dismiss() {
		dialogBuilder.dismiss();
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public AppPropertyDialog setOnDismissListener(android.content.DialogInterface.OnDismissListener dismissListener) {
		dialogBuilder.setOnDismissListener(dismissListener);
		return this;
	}

	/**
	 * An inner class, so it can read fileInfo and write packageName and versionName on the outer
	 * dialog.
	 */
	class DetailView extends InflatedView {

		public DetailView(Activity activity) {
			super(activity);

			ImageView typeIcon = (ImageView) findView(R.id.property_type_icon);
			TextView nameText = (TextView) findView(R.id.property_file_name);
			TextView versionText = (TextView) findView(R.id.property_version_text);
			TextView sizeText = (TextView) findView(R.id.property_size_text);
			TextView packageText = (TextView) findView(R.id.property_pname_text);
			FrameLayout recommendFL = (FrameLayout) findView(R.id.app_detail_frm_content);

			FileIconLoader.displayFileIcon(fileInfo.getFullPath(), typeIcon, fileInfo);
			nameText.setText(fileInfo.getName());

			PackageManager pm = activity.getPackageManager();
			// Parses the file on disk as a package archive. On null, the version, size and package
			// rows keep their layout defaults.
			PackageInfo packageInfo = AppInfoUtils.getArchiveInfo(pm, fileInfo.getFullPath());
			if (packageInfo != null) {
				packageName = packageInfo.packageName;
				versionName = packageInfo.versionName;
				versionText.setText(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
				sizeText.setText(FormatUtils.formatSize(fileInfo.getSize()));
				packageText.setText(packageName);
			}

			// installed version and app store recommendations
			try {
				// Looks up an installed package with the same name. If one is found, the app label
				// and installed version appear beside the file's version for comparison.
				PackageInfo localInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				if (localInfo != null) {
					findView(R.id.app_name_view).setVisibility(View.VISIBLE);
					((TextView) findView(R.id.app_name_label)).setText(getString(R.string.sort_by_name) + ":");
					((TextView) findView(R.id.app_name_text)).setText(AppInfoUtils.getAppName(pm, localInfo.applicationInfo));

					findView(R.id.row_new_version).setVisibility(View.VISIBLE);
					((TextView) findView(R.id.property_new_version)).setText(getString(R.string.app_installed) + ":");
					((TextView) findView(R.id.property_new_version_text)).setText(localInfo.versionName + " (" + localInfo.versionCode + ")");
				}

				// manager stays null for premium users, which skips the whole recommendation
				// block.
				RecommendManager manager = null;
				if (!PremiumManager.getInstance().isPremium()) {
					manager = (RecommendManager) MessageBoxRegistry.getInstance().getScene(AdIds.adSlot19);
				}
				if (manager != null) {
					List<RecommendItem> recommends = manager.getRecommends(packageName);
					if (recommends != null && recommends.size() > 0) {
						// The index is round(random × (n − 1)). With 3 items the product lies in
						// [0, 2), so the index is 0 for random < 0.25, 1 for 0.25 to 0.75, and 2
						// from 0.75 up. With 1 item it is always 0.
						double random = Math.random();
						double randomCount = random * (recommends.size() - 1);
						int index = (int) Math.round(randomCount);
						RecommendItem item = recommends.get(index);
						// caseType picks the view. A value other than s01 to s04 adds nothing to
						// the container.
						if ("s01".equals(item.caseType)) {
							RecommendTextView apkRecommendView = new RecommendTextView(context);
							apkRecommendView.setData(item);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							recommendFL.addView(apkRecommendView, params);
							recommendFL.setVisibility(View.VISIBLE);
						} else if ("s02".equals(item.caseType)) {
							RecommendImageView apkRecommendView = new RecommendImageView(context);
							apkRecommendView.setData(item);
							int deviceWidth = DeviceUtils.getScreenWidth(getContext());
							int dp12 = DeviceUtils.getDimenPx(getContext(), R.dimen.dp_12);
							// Width is the screen minus two 12dp and two 25dp margins, and height
							// follows at the fixed ratio. With a 1080 px screen, dp_12 at 36 px
							// and dp_25 at 75 px, space is 222, width is 858 and height is
							// round(858 × 0.5303571) = 455.
							int space = dp12 * 2;
							int dp25 = DeviceUtils.getDimenPx(getContext(), R.dimen.dp_25);
							space += dp25 * 2;
							int width = deviceWidth - space;
							int height = Math.round(width * 0.5303571f);
							FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(width, height);
							recommendFL.addView(apkRecommendView, imageParams);
							recommendFL.setVisibility(View.VISIBLE);
						} else if ("s03".equals(item.caseType)) {
							RecommendBannerView apkRecommendView = new RecommendBannerView(context);
							apkRecommendView.setData(item);
							FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							recommendFL.addView(apkRecommendView, bannerParams);
							recommendFL.setVisibility(View.VISIBLE);
						} else if ("s04".equals(item.caseType)) {
							RecommendListView apkRecommendView = new RecommendListView(context);
							apkRecommendView.setData(item);
							FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							recommendFL.addView(apkRecommendView, listParams);
							recommendFL.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			final String filePathTxt = fileInfo.getFullPath();
			if (fileInfo instanceof AppFile) {
				// An installed app: the permissions it requests, granted and revoked through the
				// permission manager app where that is installed, else only listed.
				final String appPackage = ((AppFile) fileInfo).getAppInfo().packageName;
				// manage is true when some service answers the ESPermMgrService action. It picks
				// the button label and is passed to PermissionDialog.
				final boolean manage = activity.getPackageManager().resolveService(new Intent("ESPermMgrService"), 0) != null;
				Button permission = (Button) findView(R.id.permissions);
				permission.setVisibility(View.VISIBLE);
				permission.setText(manage ? R.string.manage_permission : R.string.view_permission);
				permission.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the property dialog before opening the permission dialog.
						// dialogBuilder is set by then, because clicks come after the constructor.
						dialogBuilder.dialog.dismiss();
						new PermissionDialog(AppPropertyDialog.this.activity, appPackage, manage, manage).show();
					}
				});
			} else if (!TextUtils.isEmpty(filePathTxt) && filePathTxt.endsWith(".apk")) {
				Button permission = (Button) findView(R.id.permissions);
				permission.setVisibility(View.VISIBLE);
				permission.setText(R.string.apk_dialog_check_file);
				permission.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileExplorerActivity activity = FileExplorerActivity.getInstance();
						// With no explorer instance to navigate, the dialog only closes.
						if (activity == null) {
							dialogBuilder.dialog.dismiss();
							return;
						}
						dialogBuilder.dialog.dismiss();
						activity.navigateTo("archive://" + filePathTxt);
						EventReporter.getInstance().logEventDefault("key_apk_view");
					}
				});
			}
		}

		@Override
		protected int getLayoutId() {
			return R.layout.app_detail;
		}
	}
}
