/*
 * Gives toolbar screens two hooks: hasToolbar, which is false unless overridden, and
 * getThemeContext, which returns the activity itself by default.
 */
package app.analysis;

import android.content.Context;

import com.pelvorix.android.pop.esclasses.BaseActivity;

/**
 * Base of the screens that bring their own toolbar (set as the action bar in onCreate).
 */
public abstract class ToolbarBaseActivity extends BaseActivity {

    protected boolean hasToolbar() {
        return false;
    }

    /** The context whose theme tints the toolbar's icons. */
    public Context getThemeContext() {
        return this;
    }
}
