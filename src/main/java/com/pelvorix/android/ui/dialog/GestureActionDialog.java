/*
 * Shows an expandable list of gesture actions and records the one the user picks. Tapping a child
 * row stores that row's action string. Tapping the first group opens a folder chooser, and
 * confirming a folder stores "open_folder" followed by that folder's path. Either choice closes
 * the dialog, so a caller registers a dismiss listener and then reads getSelectedAction, which
 * stays null if the dialog closes with no choice. The adapter receives a Handler so it can send
 * message 1 back to collapse the list.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.adapter.GestureActionAdapter;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.widget.DirChooserDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;
import com.file.android.filemanaget.R;

public class GestureActionDialog {

	private Context context;
	private BaseDialog dialog;
	/**
	 * Set by the child click listener or by the folder chooser's OK button, always before the
	 * dismiss that follows, so a dismiss listener already sees the new value.
	 */
	private String selectedAction;
	
	public GestureActionDialog(Context context) {
		this.context = context;
		
		// The dialog is built here, so setOnDismissListener, show and dismiss work on it straight
		// after construction.
		buildDialog();
	}

	private void buildDialog() {
		LayoutInflater inflater = WrappedLayoutInflater.wrap(context);
		View body = inflater.inflate(R.layout.dialog_gesture_action, null);
		final NaviListView listView = (NaviListView) body.findViewById(R.id.listview);
		Handler handler = new  Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
					// Only arg2 changes anything: 0 collapses every group, and any other value
					// leaves the list as it is.
					case 1 :
						int groupPos = msg.arg1;
						int isExpand = msg.arg2;
						if(isExpand == 0){
							listView.collapseAll();
						}
						break;
				}
			}
		};
		final GestureActionAdapter adapter = new GestureActionAdapter(context, handler);
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Group 0 opens a folder chooser. For every group, returning false below keeps the
				// list's default expand and collapse handling.
				if (groupPosition == 0) {
					final boolean showHidden = AppSettings.getInstance().isShowHidden();
					FileSystemEntryFilter filter = new FileSystemEntryFilter() {

						@Override
						public boolean accept(FileSystemEntry file) {
							// A directory passes if its name doesn't start with a dot or hidden
							// entries are shown. For example, ".cache" passes only when showHidden
							// is true, and a plain file never passes.
							return (!file.getName().startsWith(".") || showHidden) && file.getFileType().isDirectory();
						}
					};
					// Set to -1 by default and to -2 when AppConfig.extendedFolderFilter is on. It
					// is given both to the constructor and to setFilterType below.
					int filterType = -1;
					if(AppConfig.extendedFolderFilter) {
						filterType = -2;
					}
					// The context is cast to Activity here, so a group 0 tap throws
					// ClassCastException if this dialog was built with any other kind of context.
					final DirChooserDialog chooser = new DirChooserDialog((Activity) context,
							AppContext.getHomePath(), filter, filterType);
	
					
					chooser.setShowFiles(false);
					chooser.setSelectFolder(true);
					chooser.setNegativeButton(context.getString(R.string.confirm_cancel), (DialogInterface.OnClickListener) null);
					chooser.setFilterType(filterType);
					chooser.setTitle(context.getString(R.string.open_folder_title));
					chooser.setPositiveButton(context.getString(R.string.confirm_ok),
							new DialogInterface.OnClickListener() {
	
								public void onClick(DialogInterface dialog, int whichButton) {
									String currPath = chooser.getCurrentFolder().getFullPath();
									// The path is appended with no separator, so the folder
									// "/sdcard/Music" gives "open_folder/sdcard/Music".
									selectedAction = "open_folder" + currPath;
									// The chooser closes first, then this dialog, so the caller's
									// dismiss listener runs after selectedAction is set.
									dialog.dismiss();
									GestureActionDialog.this.dismiss();
								}
							});
					chooser.show();
				}
				return false;
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The tapped row's action becomes the result before dismiss(), so the dismiss
				// listener can read it.
				GestureActionAdapter.ActionItem shortcutInfo = adapter.getActionItem(groupPosition, childPosition);
				selectedAction = shortcutInfo.action;
				dismiss();
				return false;
			}
		});
		
		dialog = new BaseDialog.Builder(context)
		.setContentView(body)
		.setTitle(R.string.gesture_select_action_title).create();
	}
	
	public String getSelectedAction() {
		return selectedAction;
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
}
