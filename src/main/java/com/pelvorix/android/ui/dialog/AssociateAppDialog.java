/*
 * Lets the user pick which installed app a file entry is associated with, or none, and saves the
 * choice through RemnantModel. The constructor builds and shows the dialog at once with an empty
 * list whose empty view is a progress bar. loadAppList then builds sorted entries on a worker
 * thread and posts them to the adapter. The first entry is null and stands for none; the current
 * association becomes the initial selection, and OK only saves when the user picked a different
 * row. After saving, the explorer activity is reloaded on its UI thread.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import app.analysis.DensityUtils;
import app.analysis.RemnantModel;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AssociateAppDialog {
	/**
	 * Icons keyed by package name, filled on demand by getView and kept for the dialog's lifetime.
	 */
	private HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
	AssociateAppAdapter adapter;
	PackageManager packageManager;
	Handler handler;
	Context context;
	FileSystemEntry target;
	CheckBox rememberCheckBox;
	private ThemeManager theme;

	public AssociateAppDialog(final Context context, final FileSystemEntry fileEntry) {
		packageManager = context.getPackageManager();
		handler = new Handler();
		this.context = context;
		target = fileEntry;

		View contentView = createContentView(context);
		
		BaseDialog.Builder builder = new BaseDialog.Builder(context);
		builder.setTitle(R.string.associate_app_dialog_title)
				.setContentView(contentView)
				.setPositiveButton(context.getResources().getString(R.string.confirm_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Pressing OK without picking another row only closes the dialog,
								// so the stored association is not rewritten.
								if (!adapter.hasSelectionChanged()) {
									dialog.dismiss();
									return;
								}
								// Null when the none row is selected; that null is passed on to
								// setAssociation as is.
								String pkgname = adapter.getSelectedPackage();
								RemnantModel.getInstance().setAssociation(context, fileEntry, pkgname,
										true, new RemnantModel.DoneCallback() {
											@Override
											public void onDone() {
												// The refresh goes through runOnUiThread so it runs
												// on the activity's UI thread whatever thread
												// invokes the callback; it is skipped when no
												// activity instance exists.
												final FileExplorerActivity activity = FileExplorerActivity
														.getInstance();
												if (activity != null) {
													activity.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															activity.reload(false);
															activity.refreshViews();
														}

													});
												}
											}
										});

								dialog.dismiss();
							}
						})
				.setNegativeButton(context.getResources().getString(R.string.confirm_cancel),
						null).create().show();

		// Loading starts after the dialog is shown, so the progress bar is visible until the
		// adapter receives its items.
		loadAppList();
	}

	protected View createContentView(final Context context) {	
		adapter = new AssociateAppAdapter();
		
		View contentView = WrappedLayoutInflater.wrap(context).inflate(
				getLayoutId(), null);
		
		final ListView listView = (ListView) contentView.findViewById(R.id.listView1); 
		theme = ThemeManager.getInstance();
		listView.setDivider(new ColorDrawable(theme.getColor(R.color.es_base_divider_color)));
		listView.setDividerHeight(context.getResources().getDimensionPixelOffset(R.dimen.dp_1));
		listView.setCacheColorHint(0);
		// The progress bar doubles as the empty view: it shows while getCount is 0, that is until
		// update runs.
		listView.setEmptyView(contentView.findViewById(R.id.progressBar1));
		
		listView.setAdapter(adapter);
		
		rememberCheckBox = ((CheckBox)contentView.findViewById(R.id.checkBox1));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				adapter.setSelectedIndex(position);
				updateCheckBox(position);
			}
			
		});
		
		// Index 0 is the none row, so the checkbox starts disabled and unchecked until the real
		// selection arrives.
		updateCheckBox(0);
		
		rememberCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox stores one global setting, not anything tied to this file entry.
				AppSettings.getInstance().setRememberAssociation(rememberCheckBox.isChecked());
			}
			
		});
		
		return contentView;
	}

	private void loadAppList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RemnantModel.RemoteEntry current = RemnantModel.getInstance().getAssociation(target);
				String assocPackage = current == null ? null : current.packageName;
				final RemnantModel.AssociationInfo rae = RemnantModel.getInstance().getRecommendation(target);
				
				final List<AppEntry> entries = new ArrayList<AppEntry>();
				// These statics must be set before fromApplicationInfo runs, since it reads
				// associatedPackage to mark the current app and compareWith reads associatedName
				// to move the recommended app up; they are shared by every instance.
				AppEntry.associatedPackage = assocPackage;
				AppEntry.associatedName = rae == null ? null : rae.packageName;
				
				// The null placeholder is the none row, expected at index 0; compareWith ranks a
				// null argument ahead of any entry.
				entries.add(null);
				PackageManager pm = context.getPackageManager();
				// System apps are kept here; the sort places them after the others.
				List <ApplicationInfo> apps = FexApplication.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				for (ApplicationInfo app : apps) {
					AppEntry ae = AppEntry.fromApplicationInfo(pm, app);
					entries.add(ae);
				}
				
				// compareWith orders none first, then the recommended package, then non-system
				// before system apps, each group by collated label; update relies on the
				// recommended app landing at index 1.
				Collections.sort(entries);
				
				int selectedPos = 0;
				
				int count = entries.size();
				// The first entry whose package matches the current association becomes the
				// selection; with no match the none row at 0 stays selected.
				for (int i=0; i<count; i++) {
					AppEntry ae = entries.get(i);
					if (ae != null && ae.associated) {
						selectedPos = i;
						break;
					}
				}
				
				final int selPos = selectedPos;

				handler.post(new Runnable() {

					@Override
					public void run() {						
						// Without a recommendation both index and count are -1, so no row matches
						// recommendIndex and no tip is shown. The selection is passed as both the
						// current and the original index.
						adapter.update(entries, rae == null ? -1 : 1, rae == null ? -1:rae.position, selPos);
					}
					
				});				
			}
			
		}).start();
	}
	
	protected void updateCheckBox(int selectedIndex) {
		// The checkbox only applies to a real app: on the none row it is disabled and forced
		// unchecked; otherwise its check follows the stored setting, and the text colour follows
		// the enabled state.
		rememberCheckBox.setEnabled(selectedIndex != 0);
		rememberCheckBox.setChecked(selectedIndex != 0
				&& AppSettings.getInstance().isRememberAssociation());

		rememberCheckBox.setTextColor(context.getResources().getColor(
				 rememberCheckBox.isEnabled() ? R.color.popupbox_button_text : R.color.popupbox_button_text_disabled));

	}

	private static class AssociateItemHolder {
		ImageView iconView;
		TextView labelView;
		ImageView radioView;
		TextView tipView;
	}
	
	class AssociateAppAdapter extends BaseAdapter {
		List<AppEntry> items;
		/**
		 * originalIndex keeps the index from the last update so hasSelectionChanged can tell
		 * whether the user moved the selection.
		 */
		int selectedIndex = 0, originalIndex = 0;
		int recommendIndex = -1, recommendCount = -1;

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getItemViewType(int position) {
			// The recommended row gets its own view type, so a recycled view is only reused with
			// the layout it was inflated from; getViewTypeCount must cover both types.
			return position == recommendIndex ? 1 : 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			AssociateItemHolder holder = null;
						
			if (view == null) {
				
				if (position == recommendIndex) {
					view = WrappedLayoutInflater.wrap(context).inflate(
							R.layout.associate_app_recommend_item, null);
				} else { 
					view = WrappedLayoutInflater.wrap(context).inflate(
							R.layout.associate_app_item, null);
				}
				holder = new AssociateItemHolder();
				holder.iconView = (ImageView) view.findViewById(R.id.imageView1);
				holder.labelView = (TextView) view.findViewById(R.id.textView1);
				holder.labelView.setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
				holder.radioView = (ImageView) view.findViewById(R.id.imageView2);
				holder.tipView = (TextView) view.findViewById(R.id.textView2);
				
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 50.0F));
				view.setLayoutParams(lp);

				view.setTag(holder);
			} else {
				holder = (AssociateItemHolder) view.getTag();
			}
			
			AppEntry app = items.get(position);
			Drawable icon = null;
			// The none row hides the icon; the app branch makes it visible again because a
			// recycled view may come from the none row.
			if (app == null) {
				holder.iconView.setVisibility(View.GONE);
				holder.labelView.setText(R.string.none);
			} else {
				icon = drawableCache.get(app.packageName);
				if (icon == null) {
					try {
						icon = packageManager.getApplicationIcon(app.packageName);
						drawableCache.put(app.packageName, icon);
					} catch (NameNotFoundException e) {
					}
				}
				
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setImageDrawable(icon);
				holder.labelView.setText(app.label);
				
				// The tip is filled only for the recommended row and only when its layout provides
				// the tip view.
				if (position == recommendIndex && holder.tipView != null)
					holder.tipView.setText(
							MessageFormat.format(context.getString(R.string.recommend_app_tip),
									recommendCount));
			}

			// Every row redraws its radio image on each bind, so setSelectedIndex only needs
			// notifyDataSetChanged to move the check.
			holder.radioView.setImageResource(selectedIndex == position ? R.drawable.popupbox_radio_button_checked :
				R.drawable.popupbox_radio_button_unchecked);

			return view;
		}
		
		protected void update(List<AppEntry> apps, int recIndex, int recCount, int selIndex) {
			this.items = apps;
			this.recommendIndex = recIndex;
			this.recommendCount = recCount;
			this.selectedIndex = selIndex;
			this.originalIndex = selIndex;
			
			if (AppSettings.getInstance().isRememberAssociation()) {
				rememberCheckBox.setEnabled(selIndex != 0);
			}
			
			// Applies the enabled and checked rules for the loaded selection, replacing the
			// disabled state set when the view was created.
			updateCheckBox(selIndex);
			
			this.notifyDataSetChanged();
		}
		
		protected void setSelectedIndex(int n) {
			selectedIndex = n;
			this.notifyDataSetChanged();
		}
		
		protected String getSelectedPackage() {
			// Index 0 holds the null none entry, which maps to a null package.
			AppEntry app = items.get(selectedIndex);
			if (app == null)
				return null;
			return app.packageName;
		}
		
		protected boolean hasSelectionChanged() {
			return originalIndex != selectedIndex;
		}
	}
	
	protected int getLayoutId() {
		return R.layout.associate_app_dialog;
	}

	/**
	 * Default-locale collator, so labels sort by language rules rather than by raw character
	 * codes.
	 */
	private static final Collator collator = Collator.getInstance();

	private static final class AppEntry implements Comparable {
		public String packageName = null;
		public String label = null;
		ApplicationInfo appInfo;
		boolean systemApp;
		public boolean associated = false;

		@Override
		public int compareTo(Object another) {
			return compareWith((AppEntry) another);
		}
		
		public int compareWith(AppEntry another) {
			// A null argument, or one whose package is the recommended one (associatedName), ranks
			// ahead of this entry; this entry ranks ahead when it is the recommended one.
			// Otherwise non-system apps come before system apps and ties fall to the collated
			// labels, so a non-system Notes sorts before a system Camera.
			if (another == null || another.packageName.equals(associatedName))
				return 1;

			if (packageName.equals(associatedName))
				return another == null ? 1 : -1;
			
			if (systemApp && !another.systemApp)
				return 1;
			if (!systemApp && another.systemApp)
				return -1;
			
			return collator.compare(label, another.label);
		}

		@Override
		public boolean equals(Object object) {
			if (this == object)
				return true;

			// Equality follows compareWith, so two distinct entries are equal when they share
			// label and system flag and neither is the recommended app.
			if (object instanceof AppEntry)
				return compareWith((AppEntry)object) == 0;

			return false;
		}
		
		public static String associatedPackage = null;
		public static String associatedName = null;

		public static AppEntry fromApplicationInfo(PackageManager pm, ApplicationInfo info) {
			if (info == null)
				return null;

			AppEntry ae = new AppEntry();
			// The label starts as the package name and keeps that value if the label lookup fails.
			ae.packageName = ae.label = info.packageName;
			ae.appInfo = info;
			ae.systemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
			try {
				ae.label = pm.getApplicationLabel(pm.getApplicationInfo(info.packageName, 0)).toString();
			} catch (NameNotFoundException e) {
			}
			
			// Marks the entry holding the current association; loadAppList selects the first such
			// entry.
			ae.associated = info.packageName.equals(associatedPackage);
			return ae;
		}
	}
}
