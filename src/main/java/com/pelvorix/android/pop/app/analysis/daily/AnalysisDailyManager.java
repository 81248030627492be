/*
 * Holds one shared manager for the daily new-file report. It starts and releases a single
 * NewFileAnalyzer whose results the report screen binds, and it opens the report or analysis
 * screens through intents. It stores the report switch and a setting-clicked mark in
 * FeatureSettings, and it logs a status event through reportStatusEvent when the switch changes.
 * It also keeps a scene tag built from two caller strings, and getWeekdayIndex maps a date to 0–6
 * for the page background.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.DailyCounter;

import app.analysis.NewFileAnalyzer;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AnalysisDailyManager {
    private static AnalysisDailyManager instance;
    private String sceneTag;
    private NewFileAnalyzer loader;
    /**
     * Counter that gates the status event in setCmsReportEnabled.
     */
    private DailyCounter cmsStatus;

    private AnalysisDailyManager() {
        this.loader = new NewFileAnalyzer();
        this.cmsStatus = new DailyCounter("daily_cms_status");
    }

    /**
     * Creates the instance lazily under the class lock, checking null again inside the lock so two
     * callers racing past the first check still build one manager.
     */
    public static AnalysisDailyManager getInstance() {
        if (instance == null) {
            synchronized (AnalysisDailyManager.class) {
                if (instance == null) {
                    instance = new AnalysisDailyManager();
                }
            }
        }
        return instance;
    }

    public void openDailyReport(Context context) {
        Intent intent = null;
        // An application context has no activity task, so it needs FLAG_ACTIVITY_NEW_TASK and
        // routes through FileExplorerActivity with the report action; an activity context opens
        // the report screen directly.
        if (context instanceof FexApplication) {
            intent = new Intent(context, FileExplorerActivity.class);
            intent.setAction("show_disk_daily_report");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(context, NewFileDailyActivity.class);
        }
        context.startActivity(intent);
    }

    public void openDailyReportClearTop(Context context) {
        Intent intent = new Intent(context, NewFileDailyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Starts a run of the single shared loader, which reports to the given callback; cancelLoad
     * releases that same loader.
     */
    public void registerLoadListener(NewFileAnalyzer.ResultCallback listener) {
        loader.analyze(listener);
    }

    public void cancelLoad() {
        loader.release();
    }

    // 打开分析场景
    public void openAnalysisScene(Activity activity) {
        Intent intent = new Intent(activity, FileExplorerActivity.class);
        intent.setAction("com.pelvorix.android.pop.app.analysis.AnalysisSceneDialog");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public void setReportEnabled(boolean enabled) {
        FeatureSettings.getInstance().setBoolean("key_newfile_daily_report_enabled", enabled);
        // The clicked mark is set here and not in setCmsReportEnabled.
        FeatureSettings.getInstance().setBoolean("key_newfile_daily_report_setting_clicked", true);
        if (enabled) {
            reportStatusEvent("setting_open");
        } else {
            reportStatusEvent("setting_close");
        }
    }

    public void setCmsReportEnabled(boolean enabled) {
        FeatureSettings.getInstance().setBoolean("key_newfile_daily_report_enabled", enabled);
        // The setting is always stored, but the event goes out only while the counter reads below
        // 1. The counter is incremented first, so later calls store the value without an event.
        if (cmsStatus.getCount() < 1) {
            cmsStatus.increment();
            if (enabled) {
                reportStatusEvent("cms_open");
            } else {
                reportStatusEvent("cms_close");
            }
        }
    }

    public boolean isReportEnabled() {
        return FeatureSettings.getInstance().getBoolean("key_newfile_daily_report_enabled", false);
    }

    /** No time of day for the report is set anywhere in the program, so the summary gets none. */
    public String getReportTimeText() {
        return "";
    }

    public boolean hasClickedSetting() {
        return FeatureSettings.getInstance().getBoolean("key_newfile_daily_report_setting_clicked", false);
    }

    /**
     * For example, appTag "home" and sourceTag "push" give "(home-push)"; getSceneTag returns null
     * until this has run.
     */
    public void setSceneTag(String appTag, String sourceTag) {
        sceneTag = "(" + appTag + "-" + sourceTag + ")";
    }

    public String getSceneTag() {
        return sceneTag;
    }

    public static int getWeekdayIndex(Date date) {
        int[] weeks = new int[] { 0, 1, 2, 3, 4, 5, 6 };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday maps to 0 and Wednesday
        // to 3.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weeks[index < 0 ? 0 : index];
    }

    public static void reportStatusEvent(String status) {
        // A null status is dropped, and any Exception from building or logging the event is
        // printed and swallowed.
        if (status == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("eventValue", status);
            EventReporter.getInstance().logEventDirect("storagedailyrepory_status", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
