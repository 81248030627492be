/*
 * Lists every mount point reported by LocalFileHelper.getMounts, each with a read-only or
 * read-write radio group. Edits go into MountEntry objects held by the adapter. On OK, if any
 * entry differs from its starting mode, the whole table is saved to settings and only the changed
 * mounts are remounted. A static helper also turns root access on and rolls the setting back if
 * the request fails.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.local.LocalFileHelper;
import com.file.android.filemanaget.R;

import com.pelvorix.fs.FileSystemManager;

public class RootExplorerDialog extends BaseDialog {
	private ListView mountList;
	private MountAdapter mountAdapter;

	/**
	 * One mount row. originalAccessMode is fixed at construction, and isModified compares the
	 * current edit against it.
	 */
	private class MountEntry {
		String mountPoint = "";
		String device = "";
		String accessMode = ""; // "ro": read-only, "rw": read-write
		private String originalAccessMode = "";

		MountEntry(String mountPoint, String device, String readWriteMode) {
			this.mountPoint = mountPoint;
			this.device = device;
			this.accessMode = readWriteMode;
			this.originalAccessMode = readWriteMode;
		}

		/**
		 * Switching ro to rw and back to ro gives false, so that mount is neither counted nor
		 * remounted.
		 */
		boolean isModified() {
			return !originalAccessMode.equals(accessMode);
		}
	}
	
	private class MountAdapter extends BaseAdapter {
		private Context context;
		private MountEntry[] mounts;

		public MountAdapter(Context context, MountEntry[] mounts) {
			this.context = context;
			this.mounts = mounts;
		}

		/**
		 * Flattens every entry back into triples in list order, changed or not. Two mounts give an
		 * array of 6.
		 */
		public String[] toStringArray() {
			String[] mountsStringArray = new String[mounts.length * 3];
			for (int i = 0; i < mounts.length; i++) {
				int index = i * 3;
				mountsStringArray[index] = mounts[i].mountPoint;
				mountsStringArray[index + 1] = mounts[i].device;
				mountsStringArray[index + 2] = mounts[i].accessMode;
			}
			return mountsStringArray;
		}

		/**
		 * Works in two passes: first count the changed entries, then fill a right-sized array.
		 * With three mounts and only the middle one changed, the result holds that one triple
		 * (length 3). With no changes it is empty.
		 */
		public String[] getChangedMounts() {
			int changedCount = 0;
			int index = 0;
			for (int i = 0; i < mounts.length; i++) {
				if (mounts[i].isModified()) {
					++changedCount;
				}
			}

			String[] changedMountsStringArray = new String[changedCount * 3];

			index = 0;
			for (int i = 0; i < mounts.length && index < changedCount; i++) {
				if (mounts[i].isModified()) {
					int si = index * 3;
					changedMountsStringArray[si] = mounts[i].mountPoint;
					changedMountsStringArray[si + 1] = mounts[i].device;
					changedMountsStringArray[si + 2] = mounts[i].accessMode;
					++index;
				}
			}
			return changedMountsStringArray;
		}
		
		@Override
		public int getCount() {
			// The constructor always passes an array, which may be empty.
			if (mounts == null)
				return 0;
			
			return mounts.length;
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
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = WrappedLayoutInflater.wrap(context);
				v = inflater.inflate(R.layout.root_explorer_mount_item, null);
			}

			TextView nameText = (TextView) v.findViewById(R.id.pathName);
			nameText.setText(mounts[position].mountPoint);

			final RadioGroup rwTypeRadioGroup = (RadioGroup) v.findViewById(R.id.rw_type);

			// The tag is set before check(). A recycled row's earlier listener, which check() may
			// fire, then writes the value being shown into this row's entry.
			rwTypeRadioGroup.setTag(Integer.valueOf(position));

			if (mounts[position].accessMode.equals("ro")) {
				rwTypeRadioGroup.check(R.id.readOnly);
			} else {
				rwTypeRadioGroup.check(R.id.readWrite);
			}

			rwTypeRadioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							int position = ((Integer) group.getTag()).intValue();
							// Any checked id other than readOnly is stored as "rw".
							if (checkedId == R.id.readOnly) {
								mounts[position].accessMode = "ro";
							} else {
								mounts[position].accessMode = "rw";
							}

						}
					});
			return v;
		}
	}

	
	public RootExplorerDialog(Context context) {
		super(context);
		LayoutInflater inflater = WrappedLayoutInflater.wrap(context);
		View body = inflater.inflate(R.layout.root_explorer, null);
		setContentView(body);
		setTitle(R.string.preference_root_settings);

		mountList = (ListView) body.findViewById(R.id.mountList);
		mountList.setSelector(R.drawable.popupbox_listview_selector);

		// the mount data is a flat list of (mount point, device, mode) triples
		String[] orgMounts = LocalFileHelper.getMounts();
		// Integer division by 3, so a trailing partial triple is ignored. A null result gives an
		// empty array.
		MountEntry[] mounts = new MountEntry[(orgMounts != null ? orgMounts.length : 0) / 3];
		if (orgMounts != null) {
			for (int i = 0; i < mounts.length; i++) {
				int index = i * 3;
				// The mode is compared in lower case, and anything but "ro" becomes "rw". For
				// example "RO" becomes "ro" and "RW" becomes "rw".
				if (!orgMounts[index + 2].toLowerCase().equals("ro")) {
					// ++index reads the device at index + 1, and the mount point is taken from
					// index before the increment.
					mounts[i] = new MountEntry(orgMounts[index], orgMounts[++index],
							"rw");
				} else {
					mounts[i] = new MountEntry(orgMounts[index], orgMounts[++index],
							"ro");
				}

			}
		}

		mountAdapter = new MountAdapter(mContext, mounts);
		mountList.setDivider(mContext.getResources().getDrawable(R.drawable.toolbar_search_sp));
		mountList.setFocusable(true);
		mountList.setCacheColorHint(0);
		mountList.setAdapter(mountAdapter);

		setConfirmButton(context.getText(R.string.confirm_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] changedMounts = mountAdapter.getChangedMounts();
				// With no changed rows nothing is saved or remounted. The dialog closes either
				// way.
				if (changedMounts.length > 0) {
					// The full table is saved before remounting. If remount throws, the exception
					// is printed and setRemounted is skipped, but the saved modes stay.
					String changeStr = LocalFileHelper.joinMounts(mountAdapter.toStringArray());
					AppSettings.getInstance().saveMountModes(changeStr);
					try {
						LocalFileHelper.remount(changedMounts);
						PathUtils.setRemounted(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dismiss();
			}
		});
		setCancelButton(context.getText(R.string.confirm_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}

	/**
	 * Turns the root setting on before asking for root and turns it off again if the request
	 * fails. The event is logged only on success and when a reporter exists. FileSystemManager is
	 * refreshed in both cases.
	 */
	public static boolean tryEnableRoot(Context context) {
		AppSettings.getInstance().setRootEnabled(true);
		boolean enable = LocalFileHelper.requestRoot(context, true);
		if (enable) {
			EventReporter er = EventReporter.getInstance();
			if (er != null) {
				er.logMtj("Root_Try");
			}
		} else {
			AppSettings.getInstance().setRootEnabled(false);
		}
		FileSystemManager.getInstance().refresh();
		return enable;
	}

}
