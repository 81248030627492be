/*
 * Lets a subclass opt into its own toolbar by overriding shouldShowToolbar. beforeCreate then
 * switches to a no-action-bar AppCompat theme, setContentView calls setupToolbar once the layout
 * exists, and the home item finishes the activity. The order matters: the theme is set before any
 * content is created, and the toolbar view exists only after the layout is inflated.
 */
package app.analysis;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.pelvorix.android.pop.esclasses.BaseActivity;

/**
 * Activity that may bring its own toolbar: it then runs on an AppCompat theme without window
 * action bar (light or dark as the subclass asks) and gets its toolbar set up once the content
 * view is in place, with the home button closing the page.
 */
public abstract class ThemedActivity extends BaseActivity {

    private ActionBar toolbarActionBar;

    /** Whether the layout holds a toolbar that setupToolbar installs. */
    protected boolean shouldShowToolbar() {
        return false;
    }

    /** Installs the layout's toolbar as the action bar and returns it. */
    protected ActionBar setupToolbar() {
        return getSupportActionBar();
    }

    protected boolean shouldUseLightTheme() {
        return true;
    }

    @Override
    protected void beforeCreate() {
        super.beforeCreate();
        if (shouldShowToolbar()) {
            String name = shouldUseLightTheme() ? "Theme.AppCompat.Light.NoActionBar" : "Theme.AppCompat.NoActionBar";
            // The theme is looked up by name in the app's own package; when none is found the id
            // is 0 and the current theme stays.
            int theme = getResources().getIdentifier(name, "style", getPackageName());
            if (theme != 0) {
                setTheme(theme);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (shouldShowToolbar()) {
            toolbarActionBar = setupToolbar();
            if (toolbarActionBar != null) {
                toolbarActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the page only when a toolbar was installed in setContentView; otherwise the
        // item goes to the base class.
        if (item.getItemId() == android.R.id.home && toolbarActionBar != null) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
