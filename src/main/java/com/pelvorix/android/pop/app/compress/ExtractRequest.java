/*
 * A plain holder for one extraction's choices. Its public fields are read and written directly,
 * and nothing checks or defaults them.
 */
package com.pelvorix.android.pop.app.compress;

import java.util.List;

/**
 * An extraction chosen in ArchiveExtractDialog: which entries (null for all) of which archive go
 * where.
 */
public class ExtractRequest {
    public String archivePath;
    public String charset;
    public List<String> entries;
    public boolean autoStart;
    public String outputPath;
    public int pathType;
    public String password;
}
