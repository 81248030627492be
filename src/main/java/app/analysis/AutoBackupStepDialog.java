/*
 * Shows a step dialog about automatic backup that can only be dismissed with its "got it" button,
 * or with the back key, since outside taps are turned off.
 */
package app.analysis;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.file.android.filemanaget.R;

public class AutoBackupStepDialog extends AlertDialog implements View.OnClickListener{


    public AutoBackupStepDialog(Context context) {
        super(context, R.style.common_alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored, so the user has to press the button.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.autobackup_step_dialog);
        findViewById(R.id.tv_got_it).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
