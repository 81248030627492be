/*
 * Builds the guide screen in code, with no layout file, as a centered column holding the logo, the
 * app name and a start button. Tapping start opens the file explorer with a copy of this screen's
 * extras and closes the guide.
 */
package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.file.android.filemanaget.R;

/**
 * First-launch guide shown by the splash screen: the app's logo and name with a start button that
 * opens the file explorer, passing on the extras the splash screen gave (such as "splash").
 */
public class GuidePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permissions BaseActivity has already sent the user to the splash screen.
        if (!hasPermission()) {
            return;
        }
        setContentView(buildGuideView());
    }

    private View buildGuideView() {
        // Sizes are given in dp and turned into pixels with the screen density: at density 2.0 the
        // padding of 24 is 48 px and the 96-dp logo is 192 px square.
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (24 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo_pelvorix);
        int logoSize = (int) (96 * density);
        root.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));

        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        name.setGravity(Gravity.CENTER);
        // Half the padding above the name and the full padding below it set the name apart from
        // the logo and the button.
        name.setPadding(0, pad / 2, 0, pad);
        root.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button start = new Button(this);
        start.setText(R.string.action_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });
        root.addView(start, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void openMain() {
        Intent intent = new Intent(this, FileExplorerActivity.class);
        Bundle extras = getIntent().getExtras();
        // Extras are copied only when there are any; getExtras returns null for an intent that has
        // none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Finishing removes the guide from the back stack, so pressing back in the explorer does
        // not return here.
        finish();
    }
}
