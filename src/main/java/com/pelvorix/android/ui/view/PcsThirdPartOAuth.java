/*
 * Runs a web login for a cloud-disk account and returns the result to the activity that started
 * it. onCreate reads the intent extras, fetches a login URL on a worker thread and posts it to the
 * handler, which loads it in the web view. OAuthWebViewClient and the script bridge MyHandler
 * watch the pages and post numbered messages back to that handler. Either an auth code from the
 * redirect or the body of the after-auth page is passed to PcsAuthHelper.authorize on another
 * worker thread. Its answer picks the success or failure message, and both of those set the result
 * and finish.
 */
package com.pelvorix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.ESWebView;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.ui.pcs.PcsAuthHelper;
import com.pelvorix.android.util.SslErrorHelper;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;
import com.file.android.filemanaget.R;

public class PcsThirdPartOAuth extends BaseActivity {
   /**
    * These values come from the launching intent's extras and are filled in onCreate; netType also
    * labels the success or failure statistics report.
    */
   private String netType = null;
   private String osType = null;
   private String loginType = null;
   private boolean editServer = false;
   private String originalPath = null;
   private String displayName = null;
   private ESWebView webView = null;
   private PcsThirdPartOAuth.OAuthWebViewClient webViewClient = new PcsThirdPartOAuth.OAuthWebViewClient();
   private ProgressBar progressBar = null;
   private ScrollView scrollView = null;
   private String currentHost = null;
   /**
    * Both fields are written on a worker thread before it posts message 6 or 4, so the handler
    * reads userInfo only after it has been assigned.
    */
   private String authPayload = null;
   String userInfo = null;
   private ImageView instructionImage;
   private Button instructionButton;
   /**
    * This is true only for the qq login outside a Chinese locale and outside TW and HK; message 3
    * then shows the instruction button.
    */
   private boolean showInstruction = false;
   // Messages: 1 auth code received, 2 load login url, 3 page ready, 4 failure,
   // 5 third-party page body received, 6 success, 7 adjust web view height
   private Handler handler = new Handler() {
      // The handler was created with the activity, so it runs on the main thread: view and web
      // view calls happen here, and each authorize call is moved to a new thread.
      public void handleMessage(Message msg) {
         if(msg.what == 1) {
            // Message 1 carries the code parsed from the redirect URL; a non-null user info from
            // authorize counts as success and is reported as message 6, otherwise as message 4.
            final String code = (String)msg.obj;
            (new Thread() {
               public void run() {
                  PcsThirdPartOAuth.this.authPayload = "auth_code:" + StringUtils.encode(code);
                  PcsThirdPartOAuth.this.userInfo = PcsAuthHelper.authorize(PcsThirdPartOAuth.this, PcsThirdPartOAuth.this.authPayload, PcsThirdPartOAuth.this.editServer, PcsThirdPartOAuth.this.originalPath, PcsThirdPartOAuth.this.displayName);
                  boolean suc;
                  if(PcsThirdPartOAuth.this.userInfo != null) {
                     suc = true;
                  } else {
                     suc = false;
                  }

                  Message message;
                  if(!suc) {
                     message = PcsThirdPartOAuth.this.handler.obtainMessage(4);
                  } else {
                     message = PcsThirdPartOAuth.this.handler.obtainMessage(6);
                  }

                  PcsThirdPartOAuth.this.handler.sendMessage(message);
               }
            }).start();
         } else if(msg.what == 5) {
            // Any page could call the bridge, so a body is accepted only while the web view is on
            // the after-auth page; any other call is dropped.
            String pageUrl = PcsThirdPartOAuth.this.webView.getUrl();
            if(pageUrl == null || !pageUrl.startsWith("http://passport.baidu.com/phoenix/account/afterauth")) {
               return;
            }

            final String body = (String)msg.obj;
            (new Thread() {
               public void run() {
                  if(body != null) {
                     int startIndex = body.indexOf("<is_binded>");
                     int endIndex = body.indexOf("</is_binded>");
                     String isBinded;
                     if(startIndex != -1 && endIndex != -1) {
                        int offset = startIndex + 11;
                        isBinded = body.substring(offset, endIndex).trim();
                        if(isBinded.equals("0")) {
                           ;
                        }
                     }
                  }

                  // This follows the same authorize-and-report path as message 1, but the payload
                  // is the encoded page body tagged as thirdpart.
                  PcsThirdPartOAuth.this.authPayload = "thirdpart:" + StringUtils.encode(body);
                  PcsThirdPartOAuth.this.userInfo = PcsAuthHelper.authorize(PcsThirdPartOAuth.this, PcsThirdPartOAuth.this.authPayload, PcsThirdPartOAuth.this.editServer, PcsThirdPartOAuth.this.originalPath, PcsThirdPartOAuth.this.displayName);
                  boolean suc;
                  if(PcsThirdPartOAuth.this.userInfo != null) {
                     suc = true;
                  } else {
                     suc = false;
                  }

                  Message message;
                  if(!suc) {
                     message = PcsThirdPartOAuth.this.handler.obtainMessage(4);
                  } else {
                     message = PcsThirdPartOAuth.this.handler.obtainMessage(6);
                  }

                  PcsThirdPartOAuth.this.handler.sendMessage(message);
               }
            }).start();
         } else if(msg.what == 6) {
            // Success returns the user info under "userinfo", with "result" set to true and
            // RESULT_OK (-1).
            Intent intent = new Intent();
            intent.putExtra("result", true);
            intent.putExtra("userinfo", PcsThirdPartOAuth.this.userInfo);
            PcsThirdPartOAuth.this.setResult(-1, intent);
            EncryptStatistics.report(PcsThirdPartOAuth.this.netType, "suc");
            PcsThirdPartOAuth.this.finish();
         } else if(msg.what == 2) {
            // Message 2 loads the login URL and remembers it without its scheme, so
            // onReceivedError can recognise a failure of this first page.
            PcsThirdPartOAuth.this.webView.loadUrl((String)msg.obj);
            String url = (String)msg.obj;
            int protoEndIndex = url.indexOf("://");
            if(protoEndIndex > 0) {
               url = url.substring(protoEndIndex + 3);
            }

            PcsThirdPartOAuth.this.currentHost = url;
         } else {
            Message message;
            if(msg.what == 7) {
               // Message 7 polls every 300 ms until the page reports content, then replaces the
               // fixed height set in onPageStarted with wrap content (-2).
               if(PcsThirdPartOAuth.this.webView.getContentHeight() > 0) {
                  ViewGroup.LayoutParams params = PcsThirdPartOAuth.this.webView.getLayoutParams();
                  params.height = -2;
                  PcsThirdPartOAuth.this.webView.setLayoutParams(params);
               } else {
                  message = PcsThirdPartOAuth.this.handler.obtainMessage(7);
                  PcsThirdPartOAuth.this.handler.sendMessageDelayed(message, 300L);
               }
            } else if(msg.what == 3) {
               // Message 3 hides the progress bar (GONE) and shows the page, moving focus down
               // into it; it arrives through createDiskAnalysisShortcut once a page outside the
               // redirect host finishes.
               PcsThirdPartOAuth.this.progressBar.setVisibility(8);
               PcsThirdPartOAuth.this.webView.setVisibility(0);
               PcsThirdPartOAuth.this.webView.requestFocus(130);
               if(PcsThirdPartOAuth.this.showInstruction) {
                  PcsThirdPartOAuth.this.instructionButton.setVisibility(0);
               }
            } else if(msg.what == 4) {
               // Failure also uses RESULT_OK (-1), so the caller must read the "result" extra,
               // which is false here, to tell it apart from success.
               Toaster.showResource(PcsThirdPartOAuth.this, R.string.netdisk_auth_failed, 1);
               Intent intent = new Intent();
               intent.putExtra("result", false);
               PcsThirdPartOAuth.this.setResult(-1, intent);
               PcsThirdPartOAuth.this.finish();
               EncryptStatistics.report(PcsThirdPartOAuth.this.netType, "fail");
            }
         }

      }
   };
   /**
    * This is set at the end of onCreate when extras exist and cleared in onDestroy; while it is
    * null, onPageFinished posts no message 3.
    */
   private static PcsThirdPartOAuth currentInstance;

   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      DisplayMetrics dm = new DisplayMetrics();
      this.getWindowManager().getDefaultDisplay().getMetrics(dm);
   }

   @Override
   protected void beforeCreate() {
      // Feature 1 is FEATURE_NO_TITLE, which Android accepts only before content is added.
      this.requestWindowFeature(1);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      super.setContentView(R.layout.pcs_oauth);
      this.webView = (ESWebView)this.findViewById(R.id.login_page);
      WebSettings settings = this.webView.getSettings();
      settings.setJavaScriptEnabled(true);
      // Three bridge names the platform may inject are removed, then MyHandler is exposed as
      // window.handler for the script that onPageFinished injects.
      this.webView.removeJavascriptInterface("accessibility");
      this.webView.removeJavascriptInterface("accessibilityTraversal");
      this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
      PcsThirdPartOAuth.MyHandler mHandler = new PcsThirdPartOAuth.MyHandler(this.handler);
      this.webView.addJavascriptInterface(mHandler, "handler");
      this.webView.setWebViewClient(this.webViewClient);
      WebSettings webSettings = this.webView.getSettings();
      webSettings.setSavePassword(false);
      webSettings.setSaveFormData(true);
      // CookieSyncManager.createInstance must run before getInstance, which throws otherwise.
      CookieSyncManager.createInstance(this);
      CookieSyncManager.getInstance().startSync();
      CookieManager.getInstance();
      webSettings.setDefaultTextEncodingName("utf-8");
      this.progressBar = (ProgressBar)this.findViewById(R.id.auth_page_load_progress);
      this.scrollView = (ScrollView)this.findViewById(R.id.auth_layout);
      this.instructionButton = (Button)this.findViewById(R.id.instruction);
      // The button reveals the instruction image and tapping the image hides it; the button stays
      // hidden until message 3 shows it when showInstruction is set.
      this.instructionButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            PcsThirdPartOAuth.this.instructionImage.setVisibility(View.VISIBLE);
         }
      });
      this.instructionImage = (ImageView)this.findViewById(R.id.image);
      this.instructionImage.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            PcsThirdPartOAuth.this.instructionImage.setVisibility(View.INVISIBLE);
         }
      });
      Bundle bundle = this.getIntent().getExtras();
      // Without extras the activity finishes with RESULT_CANCELED (0) and no data.
      if(bundle == null) {
         this.setResult(0, (Intent)null);
         this.finish();
      } else {
         this.netType = bundle.getString("nettype");
         this.osType = bundle.getString("ostype");
         this.loginType = bundle.getString("login");
         if(this.osType == null) {
            this.osType = "sinaweibo";
         }

         this.editServer = bundle.getBoolean("editServer", false);
         this.originalPath = bundle.getString("originalPath");
         this.displayName = bundle.getString("displayName");
         String country = FeatureCheck.getCountryCode();
         boolean flag = false;
         // For example, os type qq with country US and no Chinese locale gives true; qq in HK, or
         // any other os type, gives false.
         if(!this.osType.equals("qq")) {
            flag = false;
         } else if(FeatureCheck.isChineseLocale()) {
            flag = false;
         } else if ("TW".equalsIgnoreCase(country)) {
            flag = false;
         } else if ("HK".equalsIgnoreCase(country)) {
            flag = false;
         } else {
            flag = true;
         }

         this.showInstruction = flag;
         (new Thread() {
            // The login URL is looked up off the main thread and delivered as message 2, or as
            // message 4 when null; a login extra of "normal" replaces the third-party URL with the
            // plain login URL.
            public void run() {
               String url = PcsFileSystem.getThirdPartLoginUrl("os_type=" + PcsThirdPartOAuth.this.osType);
               if(PcsThirdPartOAuth.this.loginType != null && PcsThirdPartOAuth.this.loginType.equals("normal")) {
                  url = PcsFileSystem.getLoginUrl();
               }

               if(url == null) {
                  Message msg = PcsThirdPartOAuth.this.handler.obtainMessage(4);
                  PcsThirdPartOAuth.this.handler.sendMessage(msg);
               } else {
                  Message msg = PcsThirdPartOAuth.this.handler.obtainMessage(2);
                  msg.obj = url;
                  PcsThirdPartOAuth.this.handler.sendMessage(msg);
               }

            }
         }).start();
         // This clears every cookie in the app-wide CookieManager, not only this view's.
         CookieManager.getInstance().removeAllCookie();
         currentInstance = this;
      }
   }

   protected void onDestroy() {
      currentInstance = null;
      super.onDestroy();
   }

   /**
    * Posts message 3, which reveals the loaded page; onPageFinished calls this through
    * currentInstance.
    */
   public void createDiskAnalysisShortcut() {
      Message message = this.handler.obtainMessage(3);
      this.handler.sendMessage(message);
   }

   private String getQueryParam(String URL, String prop) {
      String[] fields = URL.split("\\?");
      if(fields.length != 2) {
         fields = URL.split("#");
      }

      if(fields.length == 2) {
         String[] params = fields[1].split("&");
         if(params != null) {
            for(int i = 0; i < params.length; ++i) {
               String param = params[i];
               String[] keyValues = param.split("=");
               if(keyValues.length == 2 && keyValues[0].equals(prop)) {
                  return keyValues[1];
               }
            }
         }
      }

      return null;
   }

   /**
    * This object is exposed to page script as window.handler; show forwards its string as message
    * 5, so the body is handled on the handler's thread rather than the bridge thread.
    */
   public static class MyHandler {
      Handler mHandler;

      public MyHandler(Handler handler) {
         this.mHandler = handler;
      }

      @JavascriptInterface
      public void show(String args) {
         Message msg = this.mHandler.obtainMessage(5);
         msg.obj = args;
         this.mHandler.sendMessage(msg);
      }
   }

   private class OAuthWebViewClient extends WebViewClient {

      /**
       * Matches only the http scheme together with the redirect host, ignoring case; https or any
       * other host does not match.
       */
      private boolean isRedirectUrl(String url) {
         Uri uri = Uri.parse(url);
         return "http".equalsIgnoreCase(uri.getScheme()) && "www.appvendor.example".equalsIgnoreCase(uri.getHost());
      }

      /**
       * Returning false lets the web view load every navigation itself, so onPageStarted sees each
       * URL, including the redirect.
       */
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
          return false;
      }

      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         // Pins the view to its current height, or to 300 px if it is not laid out yet; message 7
         // from onPageFinished later switches it back to wrap content.
         ViewGroup.LayoutParams params = view.getLayoutParams();
         int visibleHeight = view.getHeight();
         if(visibleHeight == 0) {
            params.height = 300;
         } else {
            params.height = visibleHeight;
         }

         view.setLayoutParams(params);
         // A code in the redirect's query or fragment starts authorization as message 1, and a
         // missing code is a failure; loading stops either way, so the redirect page never shows.
         if(this.isRedirectUrl(url)) {
            String code = PcsThirdPartOAuth.this.getQueryParam(url, "code");
            if(code != null) {
               Message msg = PcsThirdPartOAuth.this.handler.obtainMessage(1);
               msg.obj = code;
               PcsThirdPartOAuth.this.handler.sendMessage(msg);
            } else {
               Message msg = PcsThirdPartOAuth.this.handler.obtainMessage(4);
               PcsThirdPartOAuth.this.handler.sendMessage(msg);
            }

            view.stopLoading();
         }
      }

      public void onPageFinished(WebView view, String url) {
         // Message 7 is queued 200 ms later, giving the content height time to become known; it
         // keeps retrying until it is.
         Message msg = PcsThirdPartOAuth.this.handler.obtainMessage(7);
         PcsThirdPartOAuth.this.handler.sendMessageDelayed(msg, 200L);
         // On the after-auth page, injected script sends document.body.innerHTML through the
         // bridge, where it arrives as message 5.
         if(url.startsWith("http://passport.baidu.com/phoenix/account/afterauth")) {
            view.stopLoading();
            view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
         }

         int protoEndIndex = url.indexOf("://");
         if(protoEndIndex > 0) {
            url = url.substring(protoEndIndex + 3);
         }

         if(!url.startsWith("www.appvendor.example") && !url.startsWith("localhost")) {
            if(PcsThirdPartOAuth.currentInstance != null) {
               PcsThirdPartOAuth.currentInstance.createDiskAnalysisShortcut();
            }
         }

      }

      @SuppressLint("NewApi")
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
         // The decision on each SSL error is handed to SslErrorHelper together with the error
         // handler.
         SslErrorHelper.handle(PcsThirdPartOAuth.this, view, handler, error);
      }

      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         // Errors on other URLs are ignored; only a failing URL that equals the login URL from
         // message 2, compared without its scheme and ignoring case, ends the activity with
         // failure.
         int index = failingUrl.indexOf("://");
         if(index > 0) {
            failingUrl = failingUrl.substring(index + 3);
         }

         if(failingUrl.equalsIgnoreCase(PcsThirdPartOAuth.this.currentHost)) {
            Message msg = PcsThirdPartOAuth.this.handler.obtainMessage(4);
            PcsThirdPartOAuth.this.handler.sendMessage(msg);
         }

      }
   }
   
   public void finish()
   {
       super.finish();
       // Passing 0 and 0 turns off the close animation on every finish path, including the
       // handler's.
       overridePendingTransition(0, 0); 
   }
}
