/*
 * Builds the settings list from XML and adds the privacy entries only when the remote config
 * allows them. Every tap goes through onPreferenceTreeClick: an entry that names a fragment opens
 * it over the list, known keys open their dialogs or switch root access, and the rest go to the
 * superclass. An optional "category" extra picks one entry to open at launch, either as a
 * fragment, as a nested screen hosted by SecondSettingsFragment, or by scrolling the list to its
 * row. getPreferenceRoot exposes the combined root, so SecondSettingsFragment can find nested
 * screens by key.
 */
package com.pelvorix.android.pop.app;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.settings.SecondSettingsFragment;
import com.pelvorix.android.pop.app.unlock.UnlockController;
import com.pelvorix.android.pop.esclasses.ThemedPreferenceActivity;
import com.pelvorix.android.ui.adapter.GestureAdapter;
import com.pelvorix.android.ui.adapter.ThemeListAdapter;
import com.pelvorix.android.ui.dialog.AppSelectDialog;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.DocumentFormatDialog;
import com.pelvorix.android.ui.dialog.GestureActionDialog;
import com.pelvorix.android.ui.dialog.RootExplorerDialog;
import com.pelvorix.android.ui.dialog.UpgradeDialog;
import com.pelvorix.android.ui.dialog.WhatsNewDialog;
import com.pelvorix.android.ui.dialog.WindowListDialog;
import com.pelvorix.android.ui.theme.ThemeInfo;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.android.filemanaget.R;
import com.valvatec.checker.ui.PrivacyDetailActivity;
import com.valvatec.checker.ui.UserPlanLauncher;

import app.analysis.AppRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen: the notification, new-file and download preferences in one list. The extra
 * "category" names a preference to open at start: a nested screen opens in SecondSettingsFragment,
 * anything else is scrolled to.
 */
public class PopPreferenceActivity extends ThemedPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One entry per settings page; each page is a fragment with its own preferences.
        addPreferencesFromResource(R.xml.pref_settings);
        // The privacy XML is added after the main settings, so its entries always come last in the
        // list.
        if (AppRemoteConfig.getInstance().showPrivacy) {
            addPrivacyPreferences();
        }

        String category = getIntent().getStringExtra("category");
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // its back stack itself, and opening the category again would add a second copy.
        if (savedInstanceState == null && !TextUtils.isEmpty(category)) {
            openCategory(category);
        }
    }

    /** The remote switch on, the privacy policy and the user experience plan are offered here. */
    private void addPrivacyPreferences() {
        addPreferencesFromResource(R.xml.pref_privacy);
        // Returning true marks the click as handled, so nothing else acts on it.
        findPreference("privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The policy page is a bundled asset, passed to the detail activity under
                // "pri_url".
                startActivity(new Intent(PopPreferenceActivity.this, PrivacyDetailActivity.class)
                        .putExtra("pri_url", "file:///android_asset/es_privacy_content.html"));
                return true;
            }
        });
        findPreference("user_plan").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new UserPlanLauncher(PopPreferenceActivity.this).show();
                return true;
            }
        });
    }

    /**
     * The root of all preferences shown here; SecondSettingsFragment looks its screens up in it.
     */
    public PreferenceScreen getPreferenceRoot() {
        return getPreferenceScreen();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // Order matters here. An entry with a fragment always opens it, even if its key also
        // matches a general entry, and only clicks matched by neither reach the superclass.
        if (preference.getFragment() != null) {
            openFragment(preference);
            return true;
        }
        if (onGeneralPreferenceClick(preference)) {
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    /**
     * The general entries: each opens its dialog; a root explorer switched on asks for root and
     * goes off again without it.
     */
    private boolean onGeneralPreferenceClick(Preference preference) {
        // Each matched branch falls through to return true; an unknown key returns false so that
        // the caller passes the click on.
        String key = preference.getKey();
        if ("preference_window_list".equals(key)) {
            // A LinkedHashMap keeps insertion order, so the dialog lists internal storage,
            // Downloads and DCIM in that order; the icon map is only looked up by name and needs
            // no order.
            Map<String, String> places = new LinkedHashMap<String, String>();
            Map<String, Integer> icons = new HashMap<String, Integer>();
            String storage = AppContext.getSdcardPath();
            places.put(getString(R.string.storage_internal), storage);
            // With storage "/sdcard" this entry is "/sdcard/Download", and it is keyed by the
            // folder name itself.
            places.put(Environment.DIRECTORY_DOWNLOADS, storage + "/" + Environment.DIRECTORY_DOWNLOADS);
            places.put(Environment.DIRECTORY_DCIM, storage + "/" + Environment.DIRECTORY_DCIM);
            for (String name : places.keySet()) {
                icons.put(name, R.drawable.format_folder);
            }
            new WindowListDialog(this, places, icons).show();
        } else if ("preference_document_format".equals(key)) {
            DocumentFormatDialog dialog = new DocumentFormatDialog(this);
            // The chosen extension is stored only when the dialog reports a result, so closing it
            // without one changes nothing.
            dialog.setResultListener(new DocumentFormatDialog.ResultListener() {
                @Override
                public void onResult(String extension) {
                    AppSettings.getInstance().addDocumentExtension(extension);
                }
            });
            dialog.show();
        } else if ("preference_app_check_list".equals(key)) {
            new AppSelectDialog(this).show();
        } else if ("preference_gesture_action".equals(key)) {
            final GestureActionDialog dialog = new GestureActionDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // This is read on dismiss, however the dialog closes; a null selection means
                    // nothing was picked, and the stored action stays.
                    if (dialog.getSelectedAction() != null) {
                        AppSettings.getInstance().setGestureAction(dialog.getSelectedAction());
                    }
                }
            });
            dialog.show();
        } else if ("preference_gesture_manage".equals(key)) {
            ListView gestures = new ListView(this);
            gestures.setAdapter(new GestureAdapter(this));
            BaseDialog dialog = new BaseDialog(this);
            dialog.setTitle(R.string.gesture_manage_title);
            dialog.setContentView(gestures);
            dialog.show();
        } else if ("preference_theme".equals(key)) {
            showThemes();
        } else if ("root_explorer_enabled".equals(key)) {
            // A check box toggles before this click reaches the handler, so isChecked is the new
            // state. Switching on without root access reverts the box and tells the user, while
            // switching off needs no check.
            if (((CheckBoxPreference) preference).isChecked() && !RootExplorerDialog.tryEnableRoot(this)) {
                ((CheckBoxPreference) preference).setChecked(false);
                Toast.makeText(this, R.string.root_not_available, Toast.LENGTH_SHORT).show();
            }
        } else if ("preference_root_settings".equals(key)) {
            new RootExplorerDialog(this).show();
        } else if ("preference_whats_new".equals(key)) {
            new WhatsNewDialog(this).show();
        } else if ("preference_check_update".equals(key)) {
            new UpgradeDialog(this, 1, AppSettings.getInstance().getUpdateUrl()).onShow();
        } else {
            return false;
        }
        return true;
    }

    /**
     * The themes: the app's own and the three that their locks name. A tap on an installed one
     * applies it; the others download and install.
     */
    private void showThemes() {
        // The list is final because the handler reads its adapter when a message arrives.
        final ListView list = new ListView(this);
        // The handler is created here on the main thread, which runs preference clicks, so the
        // adapter's messages are handled there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ThemeListAdapter adapter = (ThemeListAdapter) list.getAdapter();
                // Every message refreshes the rows. Only what 1 also switches to the theme at
                // position arg1, applying it and saving its package.
                if (msg.what == 1) {
                    String packageName = adapter.getTheme(msg.arg1).packageName;
                    ThemeManager.getInstance().applyThemePackage(packageName);
                    ThemeManager.getInstance().saveThemePackage(packageName);
                }
                adapter.notifyDataSetChanged();
            }
        };
        final ThemeListAdapter adapter = new ThemeListAdapter(this, handler);
        int version = AppPaths.getVersionCode();
        List<ThemeInfo> themes = new ArrayList<ThemeInfo>();
        // The default theme carries no lock key, unlike the three after it, which each come with
        // an UnlockController lock.
        themes.add(new ThemeInfo(getPackageName(), null, getString(R.string.theme_default), version));
        themes.add(new ThemeInfo("com.pelvorix.android.pop.dark", UnlockController.LOCK_THEME,
                getString(R.string.theme_dark), version));
        themes.add(new ThemeInfo("com.pelvorix.android.pop.summer", UnlockController.LOCK_SUMMER_THEME,
                getString(R.string.scene_unlock_summer_theme_card_title), version));
        themes.add(new ThemeInfo("com.pelvorix.android.pop.dawn", UnlockController.LOCK_DAWN_THEME,
                getString(R.string.scene_unlock_dawn_theme_card_title), version));
        adapter.setThemes(themes, 0);
        // Marks the row of the theme in use, compared by package name.
        adapter.selectByPackage(ThemeManager.getInstance().getCurrentTheme().packageName);
        list.setAdapter(adapter);
        BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.theme_list_title);
        dialog.setContentView(list);
        // Unregistering on dismiss stops the adapter's unlock listener once the list is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                adapter.unregisterUnlockListener();
            }
        });
        dialog.show();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // The platform calls this check for fragments launched by name through the activity's
        // intent; only classes from this package pass.
        return fragmentName.startsWith("com.pelvorix.android.ui.preference.fragments.");
    }

    /** Shows the settings page the preference names over the list; Back returns to the list. */
    private void openFragment(Preference preference) {
        // The fragment class comes from the preference's XML, and replacing android.R.id.content
        // covers the whole list.
        Fragment fragment = Fragment.instantiate(this, preference.getFragment());
        // The back stack entry, named by the key, lets Back remove the fragment and show the list
        // again.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(preference.getKey()).commit();
    }

    private void openCategory(String key) {
        // The search covers the whole root, so the key may name an entry inside a category; an
        // unknown key does nothing.
        Preference preference = getPreferenceRoot().findPreference(key);
        if (preference == null) {
            return;
        }
        if (preference.getFragment() != null) {
            openFragment(preference);
            return;
        }
        // A nested screen has no fragment of its own. SecondSettingsFragment shows it, receiving
        // only the key under "pref_screen_key" and finding the screen through getPreferenceRoot.
        if (preference instanceof PreferenceScreen) {
            SecondSettingsFragment fragment = new SecondSettingsFragment();
            Bundle args = new Bundle();
            args.putString("pref_screen_key", key);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                    .addToBackStack(key).commit();
        } else {
            // A fresh counter starts at row 0 for each search.
            final int position = indexOf(getPreferenceRoot(), preference, new int[]{0});
            if (position >= 0) {
                // The selection is posted, so it runs after onCreate returns and the list has its
                // rows.
                getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        getListView().setSelection(position);
                    }
                });
            }
        }
    }

    /**
     * Position of the preference in the flattened list, counting groups and their children as
     * the list shows them; -1 when absent.
     */
    private static int indexOf(PreferenceGroup group, Preference target, int[] counter) {
        // The counter is shared across the recursion through the array, so the rows of earlier
        // groups are still counted while a later group is searched.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p == target) {
                return counter[0];
            }
            // Every row counts, a category header included, before its children are searched. For
            // root [A(x, y), B(z)], searching for z pushes the counter to 3 through A, x and y; B
            // makes it 4, and z is found at 4.
            counter[0]++;
            // A nested PreferenceScreen shows as one row and lists its children elsewhere, so
            // those children are not counted.
            if (p instanceof PreferenceGroup && !(p instanceof PreferenceScreen)) {
                int found = indexOf((PreferenceGroup) p, target, counter);
                if (found >= 0) {
                    return found;
                }
            }
        }
        return -1;
    }
}
