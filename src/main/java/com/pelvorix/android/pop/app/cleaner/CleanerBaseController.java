/*
 * Base for the cleaner page controllers: it holds the activity and the CleanPageView for
 * subclasses, plus two flags that subclasses check, cancelled set by cancel and stopped set by
 * onStop.
 */
package com.pelvorix.android.pop.app.cleaner;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.view.CleanPageView;

public abstract class CleanerBaseController {

    protected boolean cancelled;

    /** Set once the page is gone: work still posted does nothing. */
    protected boolean stopped;

    protected BaseActivity activity;

    protected CleanPageView cleanView;

    public CleanerBaseController(BaseActivity activity, CleanPageView cleanView) {
        this.activity = activity;
        this.cleanView = cleanView;
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }

    public void onStop() {
        stopped = true;
    }
}
