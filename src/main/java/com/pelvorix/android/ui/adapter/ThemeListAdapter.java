/*
 * Lists themes, and each row shows one of three things: a download, install or upgrade button; a
 * checkbox marking the selected installed theme; or an unlock button for a remotely locked theme.
 * Position 0 is handled as the built-in theme and skips the version check, the lock check and icon
 * loading. Selection changes are stored in selectedIndex and posted to the supplied handler as
 * message what=1, with the index in arg1. The constructor registers a release listener with the
 * UnlockController, and unregisterUnlockListener undoes it; releasing one of three theme lock ids
 * redraws the list.
 */
package com.pelvorix.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.app.unlock.UnlockController;
import com.pelvorix.android.pop.app.unlock.UnlockUtils;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.theme.ThemeInfo;
import com.file.android.filemanaget.R;

import app.analysis.LockItem;
import app.analysis.LockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends BaseAdapter {

    /**
     * Holds one row's child views and is stored as the row view's tag, so recycled rows skip the
     * findViewById lookups.
     */
    class ThemeViewHolder {
        public ImageView image;
        public TextView nameView;
        public Button button;
        public CheckBox checkBox;
        public ProgressBar progressBar;
        public LinearLayout customLayout;
    }

    /**
     * A final list refilled in place by setThemes; getTheme indexes into whatever setThemes last
     * added.
     */
    private final List<ThemeInfo> themes = new ArrayList<ThemeInfo>();
    private Context context = null;
    private Handler handler = null;
    private UnlockController.ReleaseListener unlockListener;
    /**
     * Position of the theme whose checkbox is checked; it is not bounds-checked, so an index past
     * the list checks no row.
     */
    private int selectedIndex = 0;

    public ThemeListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        selectedIndex = 0;
        registerUnlockListener();
    }

    /**
     * Replaces the contents and the selection in one step and redraws, but, unlike
     * setSelectedIndex, posts no message to the handler.
     */
    public void setThemes(List<ThemeInfo> newThemes, int index) {
        themes.clear();
        themes.addAll(newThemes);
        selectedIndex = index;
        notifyDataSetChanged();
    }

    private void registerUnlockListener() {
        // The listener fires for any released lock id; it redraws only when the id names an
        // enabled lock item and matches one of the three theme lock ids, compared
        // case-insensitively.
        unlockListener = new UnlockController.ReleaseListener() {
            @Override
            public void onReleased(String id) {
                LockItem lockItem = LockManager.getInstance().findByName(id);
                if (lockItem == null || !lockItem.getEnabled()) {
                    return;
                }
                if (!"lock_theme".equalsIgnoreCase(id) && !"lock_summer_theme".equalsIgnoreCase(id) && !"lock_dawn_theme".equalsIgnoreCase(id)) {
                    return;
                }
                LockItem searchResult = LockManager.getInstance().findByName(id);
                if (searchResult != null && searchResult.getEnabled()) {
                    notifyDataSetChanged();
                }
            }
        };
        UnlockController.getInstance().addListener(unlockListener);
    }



    /**
     * Undoes the registration made in the constructor; nothing happens if no listener was created.
     */
    public void unregisterUnlockListener() {
        if (unlockListener != null) {
            UnlockController.getInstance().removeListener(unlockListener);
        }
    }

    /**
     * Posts what=1 with the index in arg1 so the handler can apply the choice; it does not call
     * notifyDataSetChanged itself.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        sendSelectionMessage(1, index);

    }

    public void selectByPackage(String packageName) {
        // This local shadows the field, and -1 means no match, in which case the selection stays
        // as it was and no message is sent.
        int selectedIndex = -1;
        for (int i = 0; i < getCount(); ++i) {
            ThemeInfo item = (ThemeInfo) getItem(i);
            if (item != null && item.packageName.equals(packageName)) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex != -1) {
            setSelectedIndex(selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getTheme(arg0);
    }

    /**
     * A position outside the current list throws IndexOutOfBoundsException.
     */
    public ThemeInfo getTheme(int arg0) {
        return themes.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ThemeViewHolder holder;
        if (view == null) {
            view = WrappedLayoutInflater.wrap(context).inflate(R.layout.theme_list_item, null);
            holder = new ThemeViewHolder();

            holder.customLayout = (LinearLayout) view.findViewById(R.id.theme_item_custom_layout);
            holder.button = (Button) view.findViewById(R.id.btn_download);
            holder.image = (ImageView) view.findViewById(R.id.theme_item_image);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_checkbox);

            holder.nameView = (TextView) view.findViewById(R.id.tv_theme_name);

            holder.nameView = (TextView) view.findViewById(R.id.tv_theme_name);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.theme_download_progressbar);

            view.setTag(holder);
        } else {
            holder = (ThemeViewHolder) view.getTag();
        }

        final ThemeInfo info = getTheme(position);
        if (info == null) {
            return null;
        }
        boolean installed = info.isInstalled(context);
        boolean latest = true;

        // Only installed themes other than position 0 get a version check, and latest stays true
        // unless the installed versionCode is below AppPaths.getVersionCode(). For example, 40
        // against 42 gives false and an upgrade button, and a failed package lookup leaves it
        // true.
        if (position != 0 && installed) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                latest = packageInfo.versionCode >= AppPaths.getVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
            }

        }

        // Only installed themes whose package is not this app itself are refreshed.
        if (installed && !context.getPackageName().equals(info.packageName)) {
            info.refresh();
        }

        if (position == 0) {
            bindItemState(position, holder, info, installed, latest, view);
        } else {
            // When the theme's lockId is reported as remotely locked, the row gets the unlock
            // binding instead of the install or select state.
            boolean isLockRemote = UnlockUtils.isLockRemote(info.lockId, true);
            if (isLockRemote) {
                bindUnlockButton(holder, view, info.lockId);
            } else {
                bindItemState(position, holder, info, installed, latest, view);
            }
        }

        // bind image
        if (position <= 0) {
            holder.image.setImageResource(R.drawable.image_theme_default);
        } else {
            // The load takes the handler, and a null result falls back to a placeholder drawable.
            Drawable icon = info.loadIcon(context, handler);
            if (icon != null) {
                holder.image.setImageDrawable(icon);
            } else {
                holder.image.setImageResource(R.drawable.card_functionimg_default);
            }
        }
        // bind name
        holder.nameView.setText(info.title);

        // bind progress
        info.bindProgress(holder.progressBar);

        // Runs after bindItemState or bindUnlockButton, so anything it sets on the button is
        // applied last.
        info.bindButton(holder.button);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.duswipe_trigger_mode_guide_new);
        // Only the theme with lock id lock_dawn_theme gets the marker drawable after its name.
        // Every other row gets a fully transparent ColorDrawable with the same bounds, so all
        // names take the same space.
        Drawable colorDrawable = "lock_dawn_theme".equals(info.lockId) ? drawable : new ColorDrawable(0);
        colorDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        holder.nameView.setCompoundDrawables(null, null, colorDrawable, null);

        return view;
    }

    /**
     * Asks the UnlockController for a click listener built from this lock id, a route tag and an
     * origin tag, with an empty payload listener. The returned listener goes on the whole row, the
     * custom layout and the button, which shows the unlock label while the checkbox is hidden.
     */
    public void bindUnlockButton(ThemeViewHolder holder, View view, String lockId) {
        UnlockController.UnlockRequest unlockRequest = new UnlockController.UnlockRequest<>();
        unlockRequest.setContext(context)
                .setLockId(lockId).setRoute(TraceRoute.create("ThemeAct", lockId))
                .setFrom("unlock_theme").setPayload(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        unlockRequest.setInvokeOriginal(true);
        final View.OnClickListener onUnlockClick = (View.OnClickListener) UnlockController.getInstance().dispatch(unlockRequest);

        view.setOnClickListener(onUnlockClick);
        holder.customLayout.setOnClickListener(onUnlockClick);

        holder.button.setVisibility(View.VISIBLE);
        holder.checkBox.setVisibility(View.GONE);
        holder.button.setOnClickListener(onUnlockClick);
        holder.button.setText(context.getResources().getString(R.string.unlock));
    }



    /**
     * A theme that is missing or outdated gets a visible button, and tapping it starts the
     * download. An installed, up-to-date theme hides the button, shows a checkbox checked only at
     * selectedIndex, and becomes selected when its layout is tapped.
     */
    private void bindItemState(final int position, ThemeViewHolder holder, final ThemeInfo info, boolean installed, boolean latest, View view) {
        if (!installed || !latest) {
            holder.button.setVisibility(View.VISIBLE);

            if (installed) {
                holder.button.setText(context.getString(R.string.theme_btn_upgrade));
            } else {
                // No separator is added between the parts, so package p and version 3 give a file
                // name ending in p3.apk.
                String path = info.getBasePath() + info.packageName + info.version + ".apk";
                File file = new File(path);
                if (file.exists()) {
                    holder.button.setText(context.getString(R.string.button_install));
                } else {
                    holder.button.setText(context.getString(R.string.action_download));
                }
            }

            holder.checkBox.setVisibility(View.GONE);
            // Clears a select listener left over on a recycled row, so tapping the layout of a
            // theme that cannot be used selects nothing.
            holder.customLayout.setOnClickListener(null);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.startDownload(context, handler);
                    // Only the dark theme package reports a download-click event.
                    if ("com.pelvorix.android.pop.dark".equals(info.packageName)) {
                        EventReporter.getInstance().logEventValue("theme_dark_dl_click", "click");
                    }

                }
            });
        } else {
            holder.button.setVisibility(View.GONE);

            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectedIndex == position);
            holder.customLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(position);
                }
            });

        }

        // Clears any row-wide click listener that bindUnlockButton may have set on this recycled
        // view.
        view.setOnClickListener(null);
    }

    /**
     * A new Message is built on each call, and nothing is sent when the handler is null, so the
     * selection is then only stored in the field.
     */
    private void sendSelectionMessage(int what, int index) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = index;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

}
