package com.pelvorix.android.pop.app.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.BasePreferenceFragment;

public class BaseSettingsFragment extends BasePreferenceFragment {

    protected AppSettings settingsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsHelper = AppSettings.getInstance();
        // AppSettings reads every value from the default SharedPreferences when asked, so there
        // is nothing to load or sync here.

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setPadding(0, 0, 0, 0);
    }

}
