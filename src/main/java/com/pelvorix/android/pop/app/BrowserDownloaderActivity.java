package com.pelvorix.android.pop.app;

/**
 * The downloader as browsers see it: the entry for web links (http, https, ftp) that another
 * app hands on. The download settings turn this component off and on.
 */
public class BrowserDownloaderActivity extends DownloaderActivity {
}
