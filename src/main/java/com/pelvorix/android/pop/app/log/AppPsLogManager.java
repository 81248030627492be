/*
 * Holds one shared list of package names and two stored flags: whether a feature was clicked and
 * whether it is enabled. It also sends show and click events that carry a style value. The
 * constructor fills the list with eleven defaults, and addPackages can add more. The flags are
 * kept in FeatureSettings, not in this object, so they outlast the instance. enable writes both
 * flags in one call.
 */
package com.pelvorix.android.pop.app.log;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.statistics.EventReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AppPsLogManager {
    private static AppPsLogManager instance;
    private List<String> packageNames = new ArrayList<>();
    public static String logKey = "log_app_ps";

    private AppPsLogManager() {
        addDefaultPackages();
    }

    /**
     * Creates the single instance on first use. The second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static AppPsLogManager getInstance() {
        if (instance == null) {
            synchronized (AppPsLogManager.class) {
                if (instance == null) {
                    instance = new AppPsLogManager();
                }
            }
        }

        return instance;
    }

    /**
     * Appends each name not already present, keeping first-seen order with no duplicates. A null
     * list is ignored. Example: with the defaults and ["a","a"], only one "a" is added.
     */
    public void addPackages(List<String> list) {
        if (list == null) {
            return;
        }

        Iterator<String> iterator = list.iterator();

        while (iterator.hasNext()) {
            String name = iterator.next();

            if (!packageNames.contains(name)) {
                packageNames.add(name);
            }
        }
    }

    /**
     * Marks the feature clicked before storing the new value, so after any call isClicked returns
     * true, whether enable is true or false.
     */
    public void enable(boolean enable) {
        markClicked();
        setEnabled(enable);
    }

    public boolean isPackageIncluded(String pkgName) {
        return packageNames.contains(pkgName);
    }

    public void markClicked() {
        FeatureSettings.getInstance().putBoolean("key_log_apps_ps_clicked", true);
    }

    /**
     * Both getters return false until the matching setter has stored a value.
     */
    public boolean isClicked() {
        return FeatureSettings.getInstance().getBoolean("key_log_apps_ps_clicked", false);
    }

    public void setEnabled(boolean enable) {
        FeatureSettings.getInstance().putBoolean("key_log_apps_ps_enabled", enable);
    }

    public boolean isEnabled() {
        return FeatureSettings.getInstance().getBoolean("key_log_apps_ps_enabled", false);
    }

    private void addDefaultPackages() {
        packageNames.add("com.picsart.studio");
        packageNames.add("com.neuralprisma");
        packageNames.add("com.roidapp.photogrid");
        packageNames.add("com.cardinalblue.piccollage.google");
        packageNames.add("com.zentertain.photoeditor");
        packageNames.add("com.lyrebirdstudio.collage");
        packageNames.add("com.lyrebirdstudio.montagenscolagem");
        packageNames.add("com.studio8apps.instasizenocrop");
        packageNames.add("com.photo.picsinphoto");
        packageNames.add("com.photofunia.android");
        packageNames.add("com.rcplatform.fontphoto");
    }

    // 行为统计
    public void logShowEvent(String style) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("style", style);
            EventReporter.getInstance().logEventDirect("noti_app_ps_show", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same payload as logShowEvent, one "style" key, under the click event name. Any
     * failure is printed and not rethrown.
     */
    public void logClickEvent(String style) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("style", style);
            EventReporter.getInstance().logEventDirect("noti_app_ps_click", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
