/*
 * Shows installed apps that are neither system apps nor already on the check list, and lets the
 * user add each one to that list with a row button. The constructor inflates the layout and
 * creates the adapter. loadApps then filters the package list on a worker thread and posts the
 * result back through the handler, which hides the progress view and hands the list to the
 * adapter. Tapping a row's button writes the app to the check list and drops it from the shown
 * list. setReloadOnShow makes the next show rebuild the list.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSelectDialog extends BaseDialog {
	AppListAdapter adapter;
	/**
	 * Set by setReloadOnShow and consumed once by show, so later shows do not reload again unless
	 * the flag is set again.
	 */
	protected boolean reloadPending = false;
	/**
	 * Icons keyed by package name, filled on demand by getView so rows scrolled back into view
	 * skip the package manager lookup; entries are kept as long as the dialog.
	 */
	private HashMap<String, Drawable> iconCache;
	PackageManager packageManager;
    Handler handler;

	private static class AppItemHolder {
		ImageView iconView;
		TextView labelView;
		ImageView removeButton;
	}

	@Override
	public void show() {
		super.show();
		if (reloadPending) {
			// The flag is cleared before loading so only one reload starts per request.
			reloadPending = false;
			loadApps();
		}
	}
	
	public void setReloadOnShow(boolean reload) {
		reloadPending = reload;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public AppSelectDialog(final Context context) {
		super(context);
		setTitle(R.string.app_add_check_list);

		// initContentView must run first because it creates the adapter that the posted load
		// callback fills; loadApps comes last because its worker posts through handler.
		initContentView(context);
        
        setSingleButton(context.getResources().getString(R.string.progress_done), null);
		
		iconCache = new HashMap<String, Drawable>();
		packageManager = context.getPackageManager();
		// Created on the constructing thread, so the load result is applied on that thread's
		// looper rather than on the worker.
		handler = new Handler();
		loadApps();
	}

	private void initListView() {
		final ListView listView = (ListView) findViewById(R.id.user_list);
		
		listView.setItemsCanFocus(true);
		listView.setCacheColorHint(0);

		adapter = new AppListAdapter(false);
		listView.setAdapter(adapter);

	}

	private boolean isHiddenPackage(String packageName) {
		return AppSettings.isInCheckList(mContext, packageName);
	}

	private void loadApps() {
		// The progress view stays visible until the posted callback hides it.
		findViewById(R.id.load_progress).setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<ApplicationInfo> apps = FexApplication.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				final List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();
				for (ApplicationInfo app : apps) {
					// Apps already on the check list are skipped, so an app added with the row
					// button does not come back on the next reload.
					if (isHiddenPackage(app.packageName))
						continue;
					// Any app carrying FLAG_SYSTEM is left out.
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
						continue;
					result.add(app);
				}	

				// The progress view and adapter are only touched from the handler's thread, never
				// from the worker.
				handler.post(new Runnable() {

					@Override
					public void run() {
						findViewById(R.id.load_progress).setVisibility(View.GONE);
						adapter.setApps(result);
						adapter.notifyDataSetChanged();
					}
					
				});
			}
		
		}).start();
	}

	class AppListAdapter extends BaseAdapter {
		List<ApplicationInfo> apps;
		
		boolean includeSystem = false;

		public AppListAdapter(boolean includeSystem) {
			this.includeSystem = includeSystem;
		}
		
		public void setApps(List<ApplicationInfo> apps) {
			this.apps = apps;
		}

		@Override
		public int getCount() {
			// Until the first load finishes apps is null, so the list shows no rows and getView is
			// not asked for any.
			return apps != null ? apps.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			AppItemHolder holder = null;
			if (view == null) {
				view = WrappedLayoutInflater.wrap(mContext).inflate(
						R.layout.app_select_list_item, null);
				holder = new AppItemHolder();
				holder.iconView = (ImageView) view.findViewById(R.id.icon);
				holder.labelView = (TextView) view.findViewById(R.id.pkgname);
				holder.labelView.setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
				holder.removeButton = (ImageView) view
						.findViewById(R.id.taskman_list_item_button);
				holder.removeButton.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_pref_add));
				holder.removeButton.setFocusable(true);

				view.setTag(holder);
			} else {
				holder = (AppItemHolder) view.getTag();
			}
			
			// the row itself stays unfocusable so the button can take focus
			view.setFocusable(false);

			final ApplicationInfo app = apps.get(position);
			
			// On a cache miss the icon is fetched and stored; if the package is gone the icon
			// stays null, which also clears any icon left over from a recycled row.
			Drawable icon = iconCache.get(app.packageName);
			if (icon == null) {
				try {
					icon = packageManager.getApplicationIcon(app.packageName);
					iconCache.put(app.packageName, icon);
				} catch (NameNotFoundException e) {
				}
			}
			
			holder.iconView.setImageDrawable(icon);

			// Falls back to the package name when the label cannot be read, for example if the app
			// was removed after the list was built.
			String pkgLabel = app.packageName;
			try {
				pkgLabel = packageManager.getApplicationLabel(
						packageManager.getApplicationInfo(app.packageName, 0)).toString();
			} catch (NameNotFoundException e) {
			}
			holder.labelView.setText(pkgLabel);
			
			final String label = pkgLabel;
			holder.removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The package and its shown label are written to the check list, then that
					// same ApplicationInfo is removed from the adapter's list and the list
					// redrawn, so the row disappears at once.
					AppSettings.addToCheckList(mContext,app.packageName, label);
					apps.remove(app);
					AppListAdapter.this.notifyDataSetChanged();
					
				}
				
			});

			return view;
		}

	}

	protected void initContentView(Context context) {
        View contentView = WrappedLayoutInflater.wrap(context).inflate(getLayoutId(), null);
        // The minimum width is in pixels.
        contentView.setMinimumWidth(1000);
        setContentView(contentView);
        
        initListView();
    }
	
	protected int getLayoutId() {
        return R.layout.app_select_dialog;
    }
}
