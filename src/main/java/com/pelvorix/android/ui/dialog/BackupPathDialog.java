/*
 * Builds a confirmation dialog that asks for a backup path and, when a list of entries is given,
 * lets the user pick one of them from a single-choice list. Each constructor inflates the layout
 * through initViews and then sets the title and path. Whether items was supplied before initViews
 * runs decides if the list is shown. On the positive button, the entered path, the entry at
 * selectedIndex and the checkbox state go to the OnBackupConfirmListener set through setCallback.
 * selectedIndex is shared by the list adapter, the row click handler and the confirm handler.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.List;

public class BackupPathDialog {

	private Context context;
	private BaseDialog dialog;
	private EditText pathInput;
	private CheckBox defaultCheckBox;
	private ListView backupList;
	private BackupAdapter backupAdapter;
	private List<FileSystemEntry> items;
	/**
	 * Index into items of the highlighted row. It starts at 0, is moved by selectDefaultItem and
	 * by row clicks, and is read both when drawing rows and on confirm.
	 */
	private int selectedIndex = 0;
	/**
	 * Stays null unless items is non-empty at confirm time, so in that case the listener gets a
	 * null entry.
	 */
	private FileSystemEntry selectedItem;
	private OnBackupConfirmListener callback;

	/**
	 * Leaves items null, so initViews hides the list and pre-checks the default checkbox.
	 */
	private BackupPathDialog(Context context) {
		this.context = context;
		initViews();
	}

	public BackupPathDialog(Context context, String title, String path, List<FileSystemEntry> items) {
		this.context = context;
		// Must be assigned before initViews, because initViews reads items to decide whether to
		// build and show the list.
		this.items = items;
		initViews();
		setTitle(title);
		setPath(path);
		// With an entry list the checkbox is hidden, which also lets the confirm handler accept an
		// empty path.
		defaultCheckBox.setVisibility(View.GONE);
	}

	public BackupPathDialog(Context context, String title, String path) {
		this(context, title, path, true);
	}

	public BackupPathDialog(Context context, String title, String path, boolean showChecker) {
		this(context);
		setTitle(title);
		setPath(path);
		if (showChecker) {
			defaultCheckBox.setVisibility(View.VISIBLE);
		} else {
			defaultCheckBox.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		LinearLayout view = (LinearLayout) WrappedLayoutInflater.wrap(context).inflate(R.layout.dialog_pcs_backup_path, null);
		pathInput = (EditText) view.findViewById(R.id.input);
		dialog = new BaseDialog.Builder(context).setContentView(view).setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String path = pathInput.getEditableText().toString();
				// An empty path is refused only while the checkbox is visible. For example, the
				// item constructor hides it, so an empty string can reach the listener.
				if (path.equals("") && defaultCheckBox.getVisibility() != View.GONE) {
					Toaster.showResource(context, R.string.pcs_bckup_path_empty, Toast.LENGTH_SHORT);
				} else {
					dialog.dismiss();
					if (callback != null) {
						// The entry is looked up from selectedIndex at confirm time rather than
						// stored on each click.
						if (items != null && items.size() > 0) {
							selectedItem = items.get(selectedIndex);
						}
						callback.onConfirm(path, selectedItem, defaultCheckBox.isChecked());
					}
				}
			}
		}).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();

		backupList = (ListView) view.findViewById(R.id.net_disk_backup_list);
		TextView backupTips = (TextView) view.findViewById(R.id.net_disk_backup_tips);
		backupTips.setText(context.getResources().getString(R.string.net_disk_backup_choose));

		defaultCheckBox = (CheckBox) view.findViewById(R.id.setAsDefault);
	
		// items is still null here for the constructors without a list, so those dialogs show only
		// the path field and the checkbox.
		if (items != null && items.size() > 0) {
			selectDefaultItem();
			setupList();
			backupList.setVisibility(View.VISIBLE);
			backupTips.setVisibility(View.VISIBLE);
		} else {
			backupList.setVisibility(View.GONE);
			backupTips.setVisibility(View.GONE);
			defaultCheckBox.setChecked(true);
		}
	}

	/**
	 * Selects the first entry whose parent path equals the saved default backup path. If none
	 * matches, selectedIndex keeps its starting value of 0.
	 */
	private void selectDefaultItem() {
		String defaultPath = AppSettings.getInstance().getDefaultBackupPath();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getParentPath().equals(defaultPath)) {
				selectedIndex = i;
				break;
			}
		}
	}

	private void setupList() {
		backupAdapter = new BackupAdapter(context);
		backupList.setAdapter(backupAdapter);

		backupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				backupAdapter.notifyDataSetChanged();
			}
		});

		// Caps the list at three and a half rows, so the half row hints that the list scrolls. For
		// example, a 48 px row gives 168 px for five items and 96 px for two.
		int lines = items.size();
		int itemHeight = measureItemHeight();
		int height = 0;
		if (lines > 3) {
			height = (int) (itemHeight * 3.5f);
		} else {
			height = lines * itemHeight;
		}
		ViewGroup.LayoutParams params = backupList.getLayoutParams();
		// The height is written only when the list already carries layout params from its parent
		// layout.
		if (params != null) {
			params.height = height;
		}
	}

	/**
	 * Inflates one throwaway row and measures it with UNSPECIFIED specs, so the result is the
	 * row's natural height with no parent constraint.
	 */
	private int measureItemHeight() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View child = inflater.inflate(R.layout.item_netdisk_backup_choose, null, false);
		int widtPspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightPspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		child.measure(widtPspec, heightPspec);
		int height = child.getMeasuredHeight();
		return height;
	}

	public void setPath(String path) {
		if (pathInput != null) {
			pathInput.setText(path);
			// Selecting the whole text lets the first keystroke replace the suggested path.
			pathInput.selectAll();
		}
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setCallback(OnBackupConfirmListener callback) {
		this.callback = callback;
	}

	public void show() {
		dialog.show();
	}

	private class BackupAdapter extends BaseAdapter {
		
		private Context context;

		private BackupAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder kept in the view tag, so findViewById runs only for
			// newly inflated rows.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.item_netdisk_backup_choose, null, false);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.net_disk_backup_name);
				holder.icon = (ImageView) view.findViewById(R.id.net_disk_backup_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}

			// Rows are labelled with a fixed GDrive prefix and the entry name, for example
			// GDrive:Photos.
			holder.name.setText("GDrive" + ":" + items.get(i).getName());

			// Only the row at selectedIndex shows the pressed checkbox icon. A click updates the
			// index, and notifyDataSetChanged then redraws every row's icon.
			if (i == selectedIndex) {
				holder.icon.setImageResource(R.drawable.btn_checkbox_pressed);
			} else {
				holder.icon.setImageResource(R.drawable.btn_checkbox_normal);
			}

			return view;
		}

		private class ViewHolder {
			TextView name;
			ImageView icon;
		}
	}

	public interface OnBackupConfirmListener {
		/**
		 * backupItem is null when the dialog was created without entries.
		 */
		void onConfirm(String backupPath, FileSystemEntry backupItem, boolean defaultPath);
	}
}
