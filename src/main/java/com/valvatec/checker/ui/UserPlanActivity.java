/*
 * Lets the user switch acceptance of the plan. onCreate reads the stored flag, each toggle flips
 * it and updates the image and text, and onPause writes it back. The choice is therefore saved
 * whenever the screen leaves the foreground, not on each tap.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.analysis.ConsentStore;
import app.analysis.R;

public class UserPlanActivity extends Activity {
    /**
     * Static so start can pass the layout to the new instance; the last start call wins.
     */
    private static int layoutRes = R.layout.gdpr_activity_user_plan;
    /**
     * Replaced by the stored value in onCreate before the screen is shown.
     */
    private boolean agreed = true;
    private ImageView toggleView;
    private TextView contentView;

    public static void start(Context context, int res) {
        layoutRes = res;
        context.startActivity(new Intent(context, UserPlanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        toggleView = (ImageView) findViewById(R.id.iv_toggle);
        contentView = (TextView) findViewById(R.id.tv_content);
        agreed = ConsentStore.isPlanAccepted(this);
        updateToggle(agreed);
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onClickToggle(View view) {
        agreed = !agreed;
        updateToggle(agreed);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConsentStore.setPlanAccepted(this, agreed);
    }

    /**
     * Also sets the field, which the parameter shadows, so the field, the selected state and the
     * text stay in step.
     */
    private void updateToggle(boolean agreed) {
        this.agreed = agreed;
        toggleView.setSelected(this.agreed);
        contentView.setText(agreed ? R.string.gdpr_user_plan_content : R.string.gdpr_user_plan_content_deny);
    }

}
