/*
 * Shows the daily new-file report. On creation it binds its views, starts the shared analyzer
 * through AnalysisDailyManager, and picks a background for the weekday. The loading bar appears
 * when the analyzer starts and hides once the result is bound into the group list, the ring chart
 * and a summary line. Tapping a row selects the chart segment whose index equals that group's
 * rank, and a button leaves for the analysis scene. Back navigation and destruction both cancel
 * the shared load.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.app.analysis.daily.view.DailyChartView;
import com.pelvorix.android.pop.app.analysis.daily.view.DailyListView;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.AppLog;
import com.file.android.filemanaget.R;

import app.analysis.FileGroup;
import app.analysis.NewFileAnalyzer;
import app.analysis.UsageSummary;

import java.util.Date;
import java.util.List;

public class NewFileDailyActivity extends BaseActivity implements DailyListView.ItemClickListener {
    private DailyListView listView;
    private TextView descView;
    private DailyChartView chartView;
    private RelativeLayout backgroundView;
    private View chartContainer;
    private TextView findNowView;
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfile_daily);
        // Views must be looked up before loadReport, since its callbacks and applyBackground use
        // them.
        createDiskAnalysisShortcut();
        loadReport();
        EventReporter.getInstance().logEventDefault("storagedailyrepory_page_show");
    }

    private void createDiskAnalysisShortcut() {
        listView = findViewById(R.id.daily_app_list_view);
        loadingBar = findViewById(R.id.daily_loading_pb);
        descView = findViewById(R.id.daily_des_tv);
        // Starts empty until bindDescription fills it from the result.
        descView.setText("");
        findNowView = findViewById(R.id.daily_find_now_tv);
        findNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.getInstance().logEventDefault("storagedailyrepory_page_anlyze");
                AnalysisDailyManager.getInstance().openAnalysisScene(NewFileDailyActivity.this);
            }
        });
        chartContainer = findViewById(R.id.daily_chart_ll);
        // INVISIBLE rather than GONE keeps the chart's space in the layout until bindChart shows
        // it.
        chartContainer.setVisibility(View.INVISIBLE);
        chartView = findViewById(R.id.daily_chart_view);
        backgroundView = findViewById(R.id.new_file_daily_bg);
    }

    private void loadReport() {
        AnalysisDailyManager.getInstance().registerLoadListener(new NewFileAnalyzer.ResultCallback() {
            @Override
            public void onStart() {
                loadingBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(UsageSummary result) {
                // Bound before the bar is hidden, so the bar stays visible until the list, chart
                // and text hold the result.
                bindReport(result);
                loadingBar.setVisibility(View.GONE);
            }
        });
        // The background depends only on today's weekday, so it is set at once without waiting for
        // the result.
        applyBackground();
    }

    private void bindReport(UsageSummary report) {
        bindItems(report.getGroups());
        bindChart(report);
        bindDescription(report);
    }

    private void bindItems(List<FileGroup> items) {
        // No groups hides the whole list, and no rows are added.
        if (items == null || items.isEmpty()) {
            listView.setVisibility(View.GONE);
            return;
        }

        listView.setVisibility(View.VISIBLE);
        listView.setItems(items);
        listView.setOnItemClickListener(this);
    }

    private void bindChart(UsageSummary report) {
        chartContainer.setVisibility(View.VISIBLE);
        // With groups, 0 lifts the size cap and leaves the layout size alone; without groups the
        // chart is capped and sized to dp_184. setData then selects index 0, matching the list's
        // preselected rank 0.
        if (report.hasGroups) {
            chartView.setMaxSize(0);
        } else {
            chartView.setMaxSizeRes(R.dimen.dp_184);
        }
        chartView.setData(report.percents, 0);
    }

    private void bindDescription(UsageSummary report) {
        if (report.hasGroups) {
            // The size text is wrapped in a font tag before formatting, and Html.fromHtml turns it
            // into a colored span inside the formatted sentence.
            Spanned spannedText = Html.fromHtml(getString(R.string.newfile_daily_des,
                    "<font color='#f5d762'>" + report.sizeText() + "</font>",
                    report.percentText()));
            descView.setText(spannedText);
        } else {
            descView.setText(R.string.newfile_daily_no_file_des);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The load is cancelled here and again in onDestroy, so release runs twice on the shared
        // loader along this path.
        AnalysisDailyManager.getInstance().cancelLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalysisDailyManager.getInstance().cancelLoad();
    }

    @Override
    public void onItemClicked(FileGroup item) {
        // A group's rank doubles as the chart segment index, so the percents must be ordered by
        // rank; a rank at or past their length is ignored by setSelectedIndex.
        AppLog.logDebug("onItemClicked", "index = " + item.rank);
        if (chartView != null) {
            chartView.setSelectedIndex(item.rank);
        }
    }

    private void applyBackground() {
        Date dateNow = new Date();
        int index = AnalysisDailyManager.getWeekdayIndex(dateNow);
        // Index 0 is Sunday and uses style07; Monday to Saturday, indexes 1 to 6, use style01 to
        // style06.
        switch (index) {
            case 0:
                backgroundView.setBackgroundResource(R.drawable.daily_report_load_page_bg_style07);
                break;
            case 1:
                backgroundView.setBackgroundResource(R.drawable.daily_report_load_page_bg_style01);
                break;
            case 2:
                backgroundView.setBackgroundResource(R.drawable.daily_report_load_page_bg_style02);
                break;
            case 3:
                backgroundView.setBackgroundResource(R.drawable.daily_report_load_page_bg_style03);
                break;
            case 4:
                backgroundView.setBackgroundResource(R.drawable.daily_report_load_page_bg_style04);
                break;
            case 5:
                backgroundView.setBackgroundResource(R.drawable.daily_report_load_page_bg_style05);
                break;
            case 6:
                backgroundView.setBackgroundResource(R.drawable.daily_report_load_page_bg_style06);
                break;
        }
    }
}
