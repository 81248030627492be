package com.pelvorix.android.pop.app.analysis;

/**
 * Plain holder with no defaults beyond Java's null, 0 and false.
 */
public class AnalysisOptions {
    public String label;
    public int count;
    public boolean enabled;
}
