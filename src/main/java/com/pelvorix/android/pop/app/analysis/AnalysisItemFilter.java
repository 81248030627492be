/*
 * Base for filters over lists of analysis items; DAY_MILLIS holds one day, 86,400,000 ms, for
 * subclasses.
 */
package com.pelvorix.android.pop.app.analysis;

import app.analysis.ListItem;

import java.util.List;

public abstract class AnalysisItemFilter {
    protected static long DAY_MILLIS = 24 * 60 * 60 * 1000;

    public abstract List<ListItem> filter(List<ListItem> items);
}
