/*
 * Loads the URL from the "url" intent extra in a WebView with script enabled and a
 * MessageBoxJavaScriptInterface bridge. It handles links, mail links, file uploads, the progress
 * bar and the back key. The chrome and view clients share hasPageError and pageFinished, which
 * decide when a load counts as finished. A file upload goes through a chooser offering the camera
 * and the gallery: the chooser's callback and the camera photo path are kept in fields until
 * onActivityResult delivers a result.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldato.DXStatService.stat.TokenManager;
import com.pelvorix.android.pop.esclasses.ESWebView;
import com.pelvorix.android.pop.utils.ActivityUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends com.pelvorix.android.pop.esclasses.BaseActivity {

    private String                          url;
    private ESWebView                       webView;
    private TextView                        titleView;
    private ProgressBar                     progressBar;
    private boolean                         hasPageError     = false;
    private boolean                         pageFinished     = false;
    private ValueCallback<Uri>              fileChooserCallback;
    private String                          cameraImagePath;
    private boolean                         backToHome;

    private long                            startTime        = 0l;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = SystemClock.currentThreadTimeMillis();

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // With no URL the activity finishes before any view is looked up, so webView stays null;
        // onDestroy and onKeyDown check for that.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // When "back_home" is true, the top-left button and the back key open FileExplorerActivity
        // before closing.
        backToHome = intent.getBooleanExtra("back_home", false);

        setContentView(R.layout.message_box_web_activity);
        ActivityUtils.setupWindow((Activity) this);
        titleView = (TextView) findViewById(R.id.top_middle);
        webView = (ESWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.process_bar);

        findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (backToHome) {
                    startActivity(new Intent(WebActivity.this, FileExplorerActivity.class));
                }
                finish();
            }
        });

        findViewById(R.id.top_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The error flag is cleared before the reload, so a successful reload can count as
                // finished again.
                hasPageError = false;
                startTime = SystemClock.currentThreadTimeMillis();
                webView.reload();
            }
        });

        // 禁用addJavascriptInterface接口
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // 禁用searchBoxJavaBridge_接口,防止JS通过此接口执行代码
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // 加入新的访问接口
        webView.addJavascriptInterface(new MessageBoxJavaScriptInterface(this), "messagebox");

        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new WebViewClientImpl());
        webView.setWebChromeClient(new MessageBoxWebChromeClient());

        WebSettings webSettings = webView.getSettings();
        // Script must be enabled for the page to reach the bridge registered above under the name
        // "messagebox".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        // With LOAD_NO_CACHE and the cache cleared below, each load fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webView.clearView();
        webView.clearCache(true);

        // For the two survey hosts matched here, the page is loaded with a Referer header built
        // from a fixed jump page, the token and the result of a.a; every other URL is loaded
        // without extra headers.
        if (url.contains("wenjuan.baidu.com") || url.contains("dosurvey.baidu.com")) {
            StringBuffer append = new StringBuffer("http://www.baidu.com/jump.html").append(
                    "&_token=").append(TokenManager.getToken(this)).append("&").append(com.daldato.DXStatService.stat.a.a(this));

            Map<String, String> header = new HashMap<String, String>();
            header.put("Referer", append.toString());
            webView.loadUrl(url, header);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result;
        // A result URI is taken from the returned data only when the chooser succeeded; otherwise
        // it is null.
        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        } else {
            result = null;
        }
        // Request code 1 is the one that openFileChooser uses.
        if (requestCode == 1) {
            // A camera capture that succeeds can return no data URI; in that case the photo path
            // chosen in createCameraIntent is used, if that file now exists.
            if (result == null && resultCode == Activity.RESULT_OK) {
                if (cameraImagePath != null) {
                    File file = new File(cameraImagePath);
                    if (file.exists()) {
                        result = Uri.fromFile(file);
                        // Asks the media scanner to index the new photo.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
            }
            // The callback always receives a value, null on cancel, and is then cleared;
            // openFileChooser ignores new requests while it is set.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(result);
                fileChooserCallback = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class MessageBoxWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every progress update shows the bar again, including after a finished load has
            // hidden it.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The bar never drops below one tenth. With a max of 100, a progress of 5 shows 10 and
            // a progress of 42 shows 100 * 42 / 100 = 42; multiplying first keeps integer division
            // from truncating to 0.
            if (newProgress < 10) {
                progressBar.setProgress(progressBar.getMax() / 10);
            } else if (newProgress < 100) {
                progressBar.setProgress(progressBar.getMax() * newProgress / 100);
            } else {
                progressBar.setVisibility(View.GONE);
                // At 100, pageFinished is set only when no error was reported and it was not
                // already set.
                if (hasPageError || pageFinished) {
                    return;
                }
                pageFinished = true;
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Only one chooser can be open at a time, and a second request while one is pending is
         * dropped.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            if (fileChooserCallback != null) {
                return;
            }
            fileChooserCallback = filePathCallback;
            // Building the chooser intent also sets cameraImagePath, which onActivityResult reads.
            startActivityForResult(createFileChooserIntent(), 1);
        }

        /**
         * The two- and three-argument forms only forward and ignore acceptType and capture, so
         * every request gets the same image chooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            openFileChooser(uploadFile);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            openFileChooser(uploadFile, acceptType);
        }

    }

    private class WebViewClientImpl extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startTime = SystemClock.currentThreadTimeMillis();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A completed load clears any earlier error flag.
            pageFinished = true;
            hasPageError = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView viewx, String urlx) {
            // Mail links open a send-mail intent instead of loading in the WebView; a failure to
            // start it is ignored, and returning true stops the WebView from loading the link.
            if (urlx.startsWith("mailto:")) {
                Activity activity = WebActivity.this;
                MailTo mailTo = MailTo.parse(urlx);
                Intent i = createMailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                try {
                    activity.startActivity(i);
                } catch (Exception e) {
                }
                viewx.reload();
                return true;
            } else {
                // Here url is the activity's starting URL, not the clicked one. Links to another
                // host, or with no host at all, such as a tel: URI, go to an outside app; links to
                // the same host stay in the WebView.
                String host = Uri.parse(urlx).getHost();
                if (host == null || !host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlx)));
                    } catch (Exception e) {
                    }
                    return true;
                }
                Map<String, String> header = new HashMap<String, String>();
                header.put("Referer", url);
                // Same-host links are loaded in place with the starting URL as Referer.
                viewx.loadUrl(urlx, header);
                return true;
            }
        }

        private Intent createMailIntent(String to, String subject, String text, String cc) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // The mail intent has one recipient, and cc is passed as a single string.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                to
            });
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_CC, cc);
            intent.setType("message/rfc822");
            return intent;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Setting this flag stops onProgressChanged from marking the page finished when
            // progress reaches 100.
            hasPageError = true;
            if (webView != null) {
                try {
                    webView.stopLoading();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 创建选择工具
     *
     * @return
     */
    private Intent createFileChooserIntent() {
        // The gallery picker is the chooser's main intent, and the camera capture is added as an
        // extra initial choice.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        Intent dlg = createChooserIntent(createCameraIntent());
        dlg.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        return dlg;
    }

    /**
     * 通过一个默认的隐式意图，创建多个选择器选择意图
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.messagebox_webview_file_choose));
        return chooser;
    }

    private Intent createCameraIntent() {
        // The photo is written to DCIM/messagebox-photos/<current millis>.jpg, and the folder is
        // created first.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File mImageDir = new File(externalDataDir.getAbsolutePath() + File.separator + "messagebox-photos");
        mImageDir.mkdirs();
        cameraImagePath = mImageDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));

        return cameraIntent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first moves back through WebView history. Only when none is left does it go
            // home, if "back_home" is set, or fall through to the default behaviour.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else if (backToHome) {
                startActivity(new Intent(this, FileExplorerActivity.class));
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before it is destroyed; it is null only when
        // onCreate finished early.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
