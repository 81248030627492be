/*
 * Shows the user's cloud accounts in a list, with the one whose name matches the stored backup
 * account flagged as current. An "add" row is always present. Tapping an account dismisses the
 * dialog and reports the tap to the listener only if it differs from the current one. Tapping the
 * add row dismisses the dialog and calls onAddClick. The listener is read at click time, so it can
 * be set any time before the user taps.
 */
package app.analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

import java.util.List;

public class NetdiskSelectDialog  {
    private BaseDialog dialog;
    private SelectListener listener;
    private List<FileSystemEntry> accounts;

    /**
     * Index of the current account in accounts; stays -1 when no name matches, and then no row is
     * flagged.
     */
    private int selectedIndex = -1;

    private ListView listView;
    private Context context;
    private AccountAdapter adapter;

    public NetdiskSelectDialog(Context context, List<FileSystemEntry> accounts) {
        this.context = context;
        this.accounts = accounts;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = WrappedLayoutInflater.wrap(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_select_netdisk, null);

        dialog = new BaseDialog.Builder(context).setView(layout).create();

        listView = layout.findViewById(R.id.list_view);
        // A null or empty list hides the list view, leaving only the add row.
        if (accounts != null && accounts.size() > 0) {
            selectCurrentAccount();
            setupList();

            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        layout.findViewById(R.id.add_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (listener != null) {
                    listener.onAddClick();
                }
            }
        });
    }

    private void selectCurrentAccount() {
        // The stored name is compared exactly with each entry's name; the first match wins.
        String lastAccount = AppSettings.getInstance().getBackupAccountName();
        for (int i = 0; i < accounts.size(); i++) {
            FileSystemEntry item = accounts.get(i);
            if (item.getName().equals(lastAccount)) {
                selectedIndex = i;
                break;
            }
        }
    }

    private void setupList() {
        adapter = new AccountAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();

                // Tapping the account that is already current only closes the dialog and does not
                // notify the listener.
                if (selectedIndex == position) {
                    return;
                }

                selectedIndex = position;

                FileSystemEntry entry = accounts.get(position);
                if (listener != null) {
                    listener.onItemSelected(position, entry.getName());
                }
            }
        });
        listView.setSelection(selectedIndex);

        // Show at most three and a half rows
        int itemNum = accounts.size();
        int itemHeight = listView.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_64);
        int listHeight;
        // For example, with a 64dp row height of 192 px, 5 accounts give 3.5 * 192 = 672 px and 2
        // accounts give 384 px; the half row shows that the list scrolls.
        if (itemNum > 3) {
            listHeight = (int) (3.5F * itemHeight);
        } else {
            listHeight = itemNum * itemHeight;
        }

        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // Without layout params the computed height is not applied and the list keeps its layout
        // height.
        if (lp != null) {
            lp.height = listHeight;
        }
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface SelectListener {
        void onItemSelected(int position, String account);
        void onAddClick();
    }

    private class AccountAdapter extends BaseAdapter {
        private Context context;

        private AccountAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_selecte_netdisk, parent, false);

                holder = new ViewHolder();
                holder.iconView = convertView.findViewById(R.id.account_icon);
                holder.nameView = convertView.findViewById(R.id.account_name);
                holder.flagView = convertView.findViewById(R.id.selected_flag);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FileSystemEntry entry = accounts.get(position);
            holder.nameView.setText(entry.getName());
            // Every account gets the same corner badge, whatever the entry is.
            holder.iconView.setLeftCornerImage(context.getResources().getDrawable(R.drawable.networkdisk_gdrive_corner));

            // The current account gets the flag and the highlight colour; because rows are
            // recycled, the else branch resets both on reused views.
            if (position == selectedIndex) {
                holder.flagView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.c_2274e6));
            } else {
                holder.flagView.setVisibility(View.GONE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.c_333333));
            }
            return convertView;
        }

        private class ViewHolder {
            ESImageView iconView;
            TextView nameView;
            ImageView flagView;

        }
    }
}
