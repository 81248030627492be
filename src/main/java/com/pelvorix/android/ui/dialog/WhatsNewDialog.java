/*
 * Shows the release notes as a list of three groups that always stay expanded, inside a
 * non-cancel-on-outside-touch dialog. Construction inflates the layout, fills the list and
 * registers an unlock listener, which is removed again when the dialog is dismissed. The listener
 * redraws the list when the summer theme lock is released. showWhatsNew stores the version being
 * announced only when the dialog may be shown. After showing, adjustHeight sets the window height
 * to a fraction of the screen height.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.unlock.UnlockController;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.view.AppInfo;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.adapter.WhatsNewAdapter;
import com.pelvorix.android.ui.adapter.WhatsNewGroup;
import com.pelvorix.android.util.StringUtils;
import com.file.android.filemanaget.R;

import app.analysis.LockItem;
import app.analysis.LockManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhatsNewDialog extends Dialog {

	private ImageView closeButton;
	private Button doneButton;

	private Context context;

	private ExpandableListView listView;

	private WhatsNewAdapter adapter;
	private UnlockController.ReleaseListener themeChangeListener;
	
	public WhatsNewDialog(Context context) {
		super(context, R.style.common_alert_dialog);
		this.context = context;
		init();
	}

	private void init() {
		initContentView();
		
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		
		registerListener();

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				unregisterListener();
			}
		});
	}
	
	/**
	 * The null check keeps a second call from adding a second listener.
	 */
	private void registerListener() {
		if (themeChangeListener == null) {
			themeChangeListener = new UnlockController.ReleaseListener() {
				
				@Override
				public void onReleased(String lockName) {
					// Only the summer theme lock matters; the list is redrawn only if that lock
					// exists, is now unlocked, and fillList has already created the adapter.
					if ("lock_summer_theme".equalsIgnoreCase(lockName)) {
						LockItem summerThemeItem = LockManager.getInstance().findByName(lockName);
						if (summerThemeItem != null && !summerThemeItem.isLocked() && adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				
			};
			UnlockController.getInstance().addListener(themeChangeListener);
		}
	}
	
	private void unregisterListener() {
		if (themeChangeListener != null) {
			UnlockController.getInstance().removeListener(themeChangeListener);
		}
	}

	private void initContentView() {

		View contentView = WrappedLayoutInflater.wrap(context)
				.inflate(R.layout.dialog_update_msg, null);
		// Both dimensions wrap the content; the height is then replaced by adjustHeight once the
		// dialog is showing.
		super.setContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		closeButton = (ImageView) contentView
				.findViewById(R.id.dialog_update_msg_img_close);
		doneButton = (Button) contentView
				.findViewById(R.id.dialog_update_msg_btn_done);

		listView = (ExpandableListView) contentView
				.findViewById(R.id.dialog_update_msg_listview);
		
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}

		});
		
		doneButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}

		});
		fillList();

	}

	/**
	 * The version name and the installed version code are saved only when canShowDialog allows the
	 * dialog; a null context does nothing at all.
	 */
	public void showWhatsNew(Context context, String updateVersion) {
		if (context == null) {
			return;
		}
		if (StringUtils.canShowDialog(context)) {
			FeatureSettings.getInstance().setWhatsNewVersion(updateVersion);
			FeatureSettings.getInstance().setWhatsNewVersionCode(AppInfo.getVersionCode());
			show();
			EventReporter.getInstance().logEventValue("whatsnew_show", "show");
		}
	}

	@Override
	public void show() {

		super.show();

		// Must come after super.show(), because adjustHeight does nothing unless isShowing is
		// true.
		adjustHeight();
	}

	public void adjustHeight() {
		if (isShowing()) {

			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();// 获取对话框当前的参数值
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = manager.getDefaultDisplay(); // 获取屏幕宽、高度
			WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

			boolean isOlder = DeviceUtils.isOldDevice(context);

			boolean isLandScape = DeviceUtils.isLandscape(context);

			// Example: on a portrait display 1280 high the dialog gets 896; in landscape, older
			// devices get 0.4 of the height and others 0.6.
			if (isLandScape) {

				if (isOlder) {
					p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
				} else {
					p.height = (int) (d.getHeight() * 0.6);
				}
			} else {
				p.height = (int) (d.getHeight() * 0.7);
			}

			window.setAttributes(p); // 设置生效
		}
	}

	private void fillList() {
		WhatsNewGroup firstGroup = new WhatsNewGroup(
				R.string.what_is_new_first_group,
				R.drawable.what_is_new_icon_theme);

		WhatsNewGroup secondGroup = new WhatsNewGroup(
				R.string.what_is_new_second_group,
				R.drawable.what_is_new_feature);

		WhatsNewGroup thirdGroup = new WhatsNewGroup(
				R.string.what_is_new_third_group,
				R.drawable.what_is_new_bug_fix);

		List<WhatsNewGroup> groups = new ArrayList<WhatsNewGroup>();
		// childs ends up one list shorter than groups: only the second and third groups get lines
		// here.
		List<List<String>> childs = new ArrayList<List<String>>();

		List<String> secondGroupList = getLines(R.string.what_is_new_second_group_child);

		List<String> thirdGroupList = getLines(R.string.what_is_new_third_group_child);

		groups.add(firstGroup);
		groups.add(secondGroup);
		groups.add(thirdGroup);

		childs.add(secondGroupList);
		childs.add(thirdGroupList);

		adapter = new WhatsNewAdapter(context, true, groups, childs);
		listView.setAdapter(adapter);

		// Every group is expanded, and the listener below keeps them open by consuming group
		// clicks.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}

		// groups stay expanded: swallow group clicks
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}

		});
	}

	/**
	 * Splits the resource on newlines into a fixed-size list; text with no newline gives a single
	 * entry, and split drops trailing empty lines.
	 */
	private List<String> getLines(int resId) {
		String txt = context.getString(resId);
		return Arrays.asList(txt.split("\n"));
	}

}
