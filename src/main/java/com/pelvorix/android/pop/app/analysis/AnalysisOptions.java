package com.pelvorix.android.pop.app.analysis;

/**
 * One row of the analysis page's loading list: the task's name, the task number the analyzers
 * report (type), and whether it has finished. Plain holder with no defaults beyond Java's null, 0
 * and false.
 */
public class AnalysisOptions {
    public String label;
    public int count;
    public boolean enabled;
    public String name;
    public int type;
    public boolean finished;

    public AnalysisOptions() {
    }

    public AnalysisOptions(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
