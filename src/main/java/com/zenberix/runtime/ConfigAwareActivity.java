/*
 * Keeps the application-wide Resources orientation matched to this activity. After onCreate and
 * after every configuration change, it copies the activity's orientation into the application
 * Configuration and applies that to the activity's resources.
 */
package com.zenberix.runtime;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * @see PermissionCheckActivity
 * @see PermissionProxyActivity
 */
public class ConfigAwareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyConfiguration();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyConfiguration();
    }

    private void applyConfiguration() {
        Context context = getApplicationContext();
        Resources applicationResources = context.getResources();
        if (applicationResources != null) {
            Configuration applicationConfig = applicationResources.getConfiguration();
            // The application Configuration object is changed in place, then applied using the
            // application's display metrics.
            applicationConfig.orientation = getResources().getConfiguration().orientation;
            getResources().updateConfiguration(applicationConfig, applicationResources.getDisplayMetrics());
        }
    }
}
