/*
 * Builds launch intents and turns them into home screen shortcuts. buildIntent makes the intent
 * and createShortcut hands it to the platform. On Android O and later it goes as a pinned
 * ShortcutInfo built from the same name, intent and icon resource. Before O it goes as the
 * launcher install broadcast, with those values as extras.
 */
package com.pelvorix.android.pop.app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Creates home screen shortcuts: through the launcher's install broadcast before Android O, and
 * through ShortcutManager's pin request from O on.
 */
public class ShortcutUtils {

    /**
     * Action of the intent behind the disk analysis shortcut; the activity it starts checks it.
     */
    public static final String shortcutAction = "com.pelvorix.android.pop.action.DISK_ANALYSIS_SHORTCUT";

    /**
     * Broadcast action read by launchers before Android O; from O on, the pin request is used
     * instead.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * An intent that starts target with the given action in a fresh task.
     */
    public static Intent buildIntent(Context context, Class<?> target, String action) {
        Intent intent = new Intent(context, target);
        intent.setAction(action);
        // NEW_TASK lets a shortcut start the activity from outside an activity context, and
        // CLEAR_TOP closes activities above an existing instance of target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Asks the launcher to add a shortcut named name that fires intent. The icon is a resource of
     * the app's package.
     */
    public static void createShortcut(Context context, Intent intent, String name, Intent.ShortcutIconResource icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // Without the service or pin support the call returns silently, and the caller is not
            // told that no shortcut was made.
            if (manager == null || !manager.isRequestPinShortcutSupported()) {
                return;
            }
            // The ShortcutIconResource holds the full resource name, so no default type is passed;
            // an unknown name yields 0.
            int iconId = context.getResources().getIdentifier(icon.resourceName, null, icon.packageName);
            // The shortcut id is the intent's action, or else the name. For example, an intent
            // built with shortcutAction always gives the same id, so repeated requests carry the
            // same id.
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, intent.getAction() != null ? intent.getAction() : name)
                    .setShortLabel(name)
                    .setIntent(intent);
            // When the icon does not resolve, the shortcut is still requested, just without an
            // icon.
            if (iconId != 0) {
                builder.setIcon(Icon.createWithResource(context, iconId));
            }
            // No callback intent is passed, so the app is not told whether the user accepted the
            // pin.
            manager.requestPinShortcut(builder.build(), null);
        } else {
            Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // A second request for the same name must not add a second icon.
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
    }
}
