/*
 * Opens UserPlanActivity with the default plan layout, which nothing here lets the caller change.
 */
package com.valvatec.checker.ui;

import android.content.Context;

import app.analysis.R;

public class UserPlanLauncher {
    private Context context;
    private int layoutRes = R.layout.gdpr_activity_user_plan;

    public UserPlanLauncher(Context context) {
        this.context = context;
    }

    public void show() {
        UserPlanActivity.start(context, layoutRes);
    }

}
