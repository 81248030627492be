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
        settingsHelper.syncSettings();
        settingsHelper.loadSettings();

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
