/*
 * Shows a chooser that lets the user pick which installed app opens a file, or opens the file
 * directly when the choice is already settled. onCreate resolves the candidate apps for the
 * incoming intent. It launches at once when only one app matches, or when a launcher shortcut has
 * a saved choice for the file's extension. Otherwise it builds a list ordered by past usage, with
 * an optional recommended app placed first. The entry the buttons act on is kept in selectedApp
 * and updated by list taps; openSelected records usage and then calls launchApp, which adjusts the
 * data URI, grants access and starts the target.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.AppInfoUtils;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.pop.view.utils.AppResolver;
import com.pelvorix.android.pop.view.utils.AppResolver.DownloadableApp;
import com.pelvorix.android.pop.view.utils.AppResolver.LaunchTarget;
import com.pelvorix.android.pop.view.utils.AppResolver.ResolvedApp;
import com.pelvorix.android.pop.view.utils.FileCopyHelper;
import com.pelvorix.android.pop.view.utils.RecommendDatabase;
import com.pelvorix.android.pop.view.utils.RecommendDatabase.OpenRecord;
import com.pelvorix.android.pop.view.utils.RecommendLoader;
import com.pelvorix.android.pop.view.utils.RecommendResponse;
import com.pelvorix.android.pop.view.utils.RecommendResponse.RecommendGroup;
import com.pelvorix.android.pop.view.utils.RecommendResponse.RecommendItem;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.view.MaxWidthLinearLayout;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUriUtil;
import com.pelvorix.fs.impl.local.LocalFileUtils;
import com.file.android.filemanaget.R;

import app.analysis.ImageLoading;
import app.analysis.PremiumManager;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OpenRecommActivity extends BaseActivity {
   private String filePath = null;
   /**
    * Intent being forwarded. Every launchApp call in this class passes this same object, so the
    * URI, component and action changes made there all land on it.
    */
   private Intent targetIntent = null;
   /**
    * Number of list entries, including any recommended one; createDiskAnalysisShortcut reads it to
    * size the list.
    */
   private int appCount = 0;
   /**
    * Cached list container height in pixels. 0 means not yet measured, so the first
    * createDiskAnalysisShortcut call measures it and later calls reuse the value.
    */
   private int contentHeight = 0;
   private int extraHeight = 0;
   private String preferredPackage = null;
   /**
    * Entry the Always and Once buttons act on. selectPreferred always sets it, so openSelected
    * dereferences it without a null check.
    */
   private ResolvedApp selectedApp = null;
   private MaxWidthLinearLayout contentLayout;

   /**
    * Puts the target intent in as a parcelable and sets no from extra, so onCreate takes the
    * non-shortcut branch.
    */
   public static void start(Context context, String filepath, Intent intent) {
      Intent logIntent = new Intent(context, OpenRecommActivity.class);
      logIntent.putExtra("filepath", filepath);
      logIntent.putExtra("itarget", intent);
      context.startActivity(logIntent);
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      if(extras == null) {
         this.finish();
      } else {
         // Launcher shortcuts store the target as a URI string rather than a parcelable, so the
         // source decides how itarget is read. A string that fails to parse leaves targetIntent
         // null, and the activity finishes below.
         String cancelOnTouchOutside = extras.getString("from", "unset");
         if("launcher_shortcut".equals(cancelOnTouchOutside)) {
            String height1 = extras.getString("itarget");

            try {
               this.targetIntent = Intent.parseUri(height1, 1);
            } catch (URISyntaxException ignored) {
               ;
            }
         } else {
            this.targetIntent = (Intent)extras.getParcelable("itarget");
         }

         if(this.targetIntent == null) {
            this.finish();
         } else {
            // Grant flags and any selector that came with the incoming intent are removed before
            // resolving, so they are not passed on when the intent is forwarded. Other packages
            // get access through grantUriPermission in launchApp instead.
            this.targetIntent.setFlags(this.targetIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            this.targetIntent.setSelector(null);
            ResolvedApp[] height2 = AppResolver.resolveApps(this, this.targetIntent);
            if(height2 != null && height2.length != 0) {
               this.filePath = extras.getString("filepath");
               this.preferredPackage = extras.getString("preferredPackage");
               // A single match skips the chooser entirely.
               if(height2.length == 1) {
                  ResolvedApp textView = height2[0];
                  this.launchApp(this.targetIntent, textView.packageName, textView.activityName, textView.action);
                  this.finish();
               } else {
                  // Only shortcut launches honour a choice saved by the Always button.
                  // openSelected(true) stores it keyed by extension, and findLaunchTarget reads it
                  // back. For example, a saved target for pdf opens report.pdf with no list shown.
                  if("launcher_shortcut".equals(cancelOnTouchOutside)) {
                     LaunchTarget titleLayout = null;
                     String btnAlways = null;
                     String btnOnce;
                     // The extension comes from the file name; an empty one skips the saved-target
                     // lookup and falls through to the chooser.
                     if(!TextUtils.isEmpty(btnAlways = PathUtils.getExtension(PathUtils.getFileName(this.filePath)))) {
                        titleLayout = AppResolver.findLaunchTarget(this, btnAlways);
                     }

                     if(titleLayout != null) {
                        btnOnce = null;
                        this.launchApp(this.targetIntent, titleLayout.packageName, titleLayout.className, btnOnce);
                        this.finish();
                        return;
                     }
                  }

                  this.supportRequestWindowFeature(1);
                  this.getWindow().setBackgroundDrawableResource(R.drawable.blank);
                  this.contentLayout = (MaxWidthLinearLayout)WrappedLayoutInflater.wrap(this).inflate(R.layout.open_recomm, null);
                  DisplayMetrics titleLayout1 = this.getResources().getDisplayMetrics();
                  boolean tablet = DeviceUtils.isTablet(this);
                  boolean portrait = this.getResources().getConfiguration().orientation == 1;
                  // The width cap is the display height when portrait is false and the display
                  // width when it is true, so in landscape the dialog is no wider than the screen
                  // is tall.
                  if(!tablet && !portrait) {
                     this.contentLayout.setMaxWidth(this.getResources().getDisplayMetrics().heightPixels);
                  } else if(tablet && !portrait) {
                     this.contentLayout.setMaxWidth(this.getResources().getDisplayMetrics().heightPixels);
                  } else if(tablet && portrait) {
                     this.contentLayout.setMaxWidth(this.getResources().getDisplayMetrics().widthPixels);
                  } else {
                     this.contentLayout.setMaxWidth(titleLayout1.widthPixels);
                  }

                  this.setContentView(this.contentLayout);
                  ListView listView = (ListView)this.findViewById(R.id.open_recomm_open_list);
                  View alwaysText = this.findViewById(R.id.open_recomm_always_txt);
                  alwaysText.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                        OpenRecommActivity.this.openSelected(true);
                     }
                  });
                  View onceText = this.findViewById(R.id.open_recomm_once_txt);
                  onceText.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                        OpenRecommActivity.this.openSelected(false);
                     }
                  });
                  // Order matters. Usage counts must be loaded before sorting. The recommendation
                  // is prepended after sorting so it stays first. Selection runs on the final
                  // array so that index 0 is the fallback. Arrays.sort on objects is stable, so
                  // apps of equal rank keep the resolver's order.
                  this.loadUsageStats(height2);
                  Arrays.sort(height2, new OpenRecommActivity.AppPriorityComparator());
                  height2 = this.addRecommendedApp(height2);
                  this.selectPreferred(height2);
                  this.appCount = height2.length;
                  final AppAdapter adapter = new AppAdapter(this, R.layout.openapp_item, height2);
                  listView.setAdapter(adapter);
                  TextView tv = (TextView)this.findViewById(R.id.open_recomm_title);
                  tv.setText(this.getString(R.string.action_select));
                  // A tap marks exactly one entry through setSelected, including a recommended
                  // entry, and redraws the list so the checkboxes follow.
                  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ResolvedApp[] apps = adapter.getApps();
                        int count = apps.length;

                        for(int i = 0; i < count; ++i) {
                           apps[i].setSelected(i == position);
                        }

                        OpenRecommActivity.this.selectedApp = apps[position];
                        adapter.notifyDataSetChanged();
                     }
                  });
                  // The list height depends on appCount, so this runs after the adapter is set.
                  this.createDiskAnalysisShortcut();
               }
            } else {
               // No app can handle the intent, so an error toast is shown and the activity closes.
               Toaster.showText(this, this.getString(R.string.app_type_error), 1);
               this.finish();
            }
         }
      }
   }

   /**
    * Marks the entry whose package equals preferredPackage, ignoring case; a null preferredPackage
    * matches nothing. Recommended entries record the match in recommendItem.visible, and others
    * record it through setSelected. With no match, index 0 is chosen, which is the recommended
    * entry when addRecommendedApp prepended one. If several entries share the package, the last
    * one seen becomes selectedApp.
    */
   private void selectPreferred(ResolvedApp[] apps) {
      int count = apps.length;
      boolean found = false;

      for(int i = 0; i < count; ++i) {
         if(apps[i].recommendItem != null) {
            boolean open = apps[i].recommendItem.packageName.equalsIgnoreCase(this.preferredPackage);
            apps[i].recommendItem.visible = open;
            if(open) {
               this.selectedApp = apps[i];
               found = true;
            }
         } else {
            boolean open10 = apps[i].packageName.equalsIgnoreCase(this.preferredPackage);
            apps[i].setSelected(open10);
            if(open10) {
               this.selectedApp = apps[i];
               found = true;
            }
         }
      }

      if(!found) {
         if(apps[0].recommendItem != null) {
            apps[0].recommendItem.visible = true;
         } else {
            apps[0].setSelected(true);
         }

         this.selectedApp = apps[0];
      }

   }

   /**
    * Adjusts the data URI for the chosen package, then sets the component and starts the intent.
    * For this app's own package, a URI that FileContentProvider.isFileUri accepts is replaced by a
    * file URI of the backing file. For other packages, content URIs get a URI permission grant,
    * and file URIs are converted to content URIs through FileUriUtil and then granted. A URI whose
    * file lies inside this app's data directory makes the method return without starting anything.
    */
   private void launchApp(Intent intent, String packageName, String className, String action) {
      Uri uri = intent.getData();
      if("com.file.android.filemanaget".equals(packageName)) {
         if(FileContentProvider.isFileUri(uri)) {
            intent.setDataAndType(Uri.fromFile(FileContentProvider.getFile(uri)), this.targetIntent.getType());
         }
      } else if("content".equals(uri.getScheme())) {
         if(FileContentProvider.isFileUri(uri) && this.isInAppDataDir(FileContentProvider.getFile(uri))) {
            return;
         }

         this.grantUriPermission(packageName, uri, 3);
      } else if("file".equals(uri.getScheme())) {
         // other apps get a content uri with read/write permission instead of the raw file path
         File newUri = new File(uri.getPath());
         if(this.isInAppDataDir(newUri)) {
            return;
         }

         uri = FileUriUtil.getContentUri(this, newUri);
         intent.setDataAndType(uri, intent.getType());
         this.grantUriPermission(packageName, uri, 3);
      }

      // All callers pass targetIntent as intent, so the component and action set here apply to the
      // intent started below.
      this.targetIntent.setClassName(packageName, className);
      if(action != null) {
         this.targetIntent.setAction(action);
      }

      // Packages for which FileCopyHelper.needsNewTask returns true get an extra flag added before
      // launch.
      if(FileCopyHelper.needsNewTask(packageName)) {
         FileCopyHelper.addFlags(this.targetIntent, 268435456);
      }

      // A SecurityException is ignored, so callers still go on to finish the activity.
      try {
         this.startActivity(intent);
      } catch (SecurityException ignored) {
         ;
      }

   }

   /**
    * Compares canonical paths, which resolves symbolic links and dot segments before the test.
    * Appending the separator keeps sibling directories apart: with dataDir /data/data/x,
    * /data/data/x/files/a matches but /data/data/x2/a does not. A path that cannot be
    * canonicalised counts as inside, so launchApp does not start the target.
    */
   private boolean isInAppDataDir(File file) {
      if(file == null) {
         return false;
      }

      try {
         String dataDir = new File(this.getApplicationInfo().dataDir).getCanonicalPath();
         String path = file.getCanonicalPath();
         return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
      } catch (IOException e) {
         return true;
      }
   }

   /**
    * Handles both buttons; permanent is true only for Always. A recommended entry opens its store
    * page only when its type is app. A DownloadableApp shows the download dialog and returns
    * without finishing, leaving the dialog's Yes button to finish. Any other app is recorded and
    * launched. The activity finishes on every path except the DownloadableApp one.
    */
   private void openSelected(boolean permanent) {
      if(this.selectedApp.recommendItem != null) {
         if(!TextUtils.isEmpty(this.selectedApp.recommendItem.type) && this.selectedApp.recommendItem.type.equals("app")) {
            String e = this.selectedApp.recommendItem.downloadUrl;
            AppInfoUtils.openAppDetail(this, e);
            this.reportRecommendEvent(this.selectedApp.recommendItem, "file_open_recommed_click");
         }
      } else {
         if(this.selectedApp instanceof DownloadableApp) {
            DownloadableApp e2 = (DownloadableApp)this.selectedApp;
            this.showDownloadDialog(e2, false);
            return;
         }

         try {
            EventReporter e3 = EventReporter.getInstance();
            if(PopChromecastPlayer.class.getName().equals(this.selectedApp.activityName)) {
               e3.logValue("function", "select_chromecast_click");
            }

            // Office file types produce an analytics event naming the app. Any failure while
            // building or sending it is swallowed, so the launch still happens.
            int ext = FileTypeUtils.getFileType(this.filePath);
            if(!FileTypeUtils.isWordType(ext) && ext != 327741) {
               if(FileTypeUtils.isExcelType(ext)) {
                  JSONObject packageName = new JSONObject();
                  packageName.put("type", "excel");
                  packageName.put("app", this.selectedApp.packageName);
                  e3.trackEvent("office_file_open", packageName);
               } else if(FileTypeUtils.isPptType(ext)) {
                  JSONObject packageName1 = new JSONObject();
                  packageName1.put("type", "ppt");
                  packageName1.put("app", this.selectedApp.packageName);
                  e3.trackEvent("office_file_open", packageName1);
               }
            } else {
               JSONObject packageName2 = new JSONObject();
               packageName2.put("type", "word");
               packageName2.put("app", this.selectedApp.packageName);
               e3.trackEvent("office_file_open", packageName2);
            }
         } catch (Exception ignored) {
            ;
         }

         // Saving and counting need an extension; a file without one is still launched but leaves
         // no record. The stored count is the loaded openCount plus one. An app opened twice
         // before is saved with 3, which the next chooser sorts higher.
         String ext1 = PathUtils.getExtension(PathUtils.getFileName(this.filePath));
         if(!TextUtils.isEmpty(ext1)) {
            if(permanent) {
               AppResolver.saveLaunchTarget(this, ext1, new LaunchTarget(this.selectedApp.packageName, this.selectedApp.activityName, this.selectedApp.action));
            }

            RecommendDatabase.getInstance().saveRecord(this.selectedApp.packageName, this.selectedApp.activityName, ext1.toLowerCase(Locale.ENGLISH), this.selectedApp.openCount + 1);
         }

         // The size stays -1 for non-local paths, where it is not looked up.
         long fileSize = -1L;
         if(PathUtils.isLocalPath(this.filePath)) {
            fileSize = LocalFileUtils.getFileSize(this.filePath);
         }

         FileCopyHelper.recordOpen(ext1, this.selectedApp.packageName, this.selectedApp.activityName, false, fileSize, "-");
         this.launchApp(this.targetIntent, this.selectedApp.packageName, this.selectedApp.activityName, this.selectedApp.action);
      }

      this.finish();
   }

   /**
    * The cached content height is reused; only the available screen height is taken afresh.
    */
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      this.createDiskAnalysisShortcut();
   }

   /**
    * Sets the list container height to fit all entries, capped so extraHeight of the screen stays
    * free. The screen height loses a fixed 25dp. Content is title plus check rows, 60dp per entry,
    * one density unit per entry, and padding. At density 2 with 3 entries, that is 360 + 6 = 366
    * px plus rows and padding, and extraHeight is 200. The usable height of a 1920 px screen is
    * 1870; if that exceeds content+200, content is used, otherwise 1670.
    */
   private void createDiskAnalysisShortcut() {
      LinearLayout view = (LinearLayout)this.findViewById(R.id.open_recomm_layout);
      Display display = this.getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      float density = metrics.density;
      int screenHeight = display.getHeight();
      int statusBarHeight = (int)(25.0F * density + 0.5F);
      screenHeight -= statusBarHeight;
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      if(this.contentHeight == 0) {
         ViewGroup.LayoutParams titleLayoutParams = this.findViewById(R.id.open_recomm_title_layout).getLayoutParams();
         ViewGroup.LayoutParams checkLayoutParams = this.findViewById(R.id.open_recomm_check_layout).getLayoutParams();
         int appItemHeight = (int)(60.0F * density + 0.5F);
         int count = this.appCount - 0;
         count = count < 0?0:count;
         int contentHeight = (int)((float)count * density + 0.5F);
         View contentView = this.contentLayout.getChildAt(0);
         int contentHeight1 = titleLayoutParams.height + checkLayoutParams.height;
         contentHeight1 += appItemHeight * count + contentHeight;
         contentHeight1 += contentView.getPaddingTop();
         contentHeight1 += contentView.getPaddingBottom();
         this.contentHeight = contentHeight1;
         this.extraHeight = (int)(100.0F * density + 0.5F);
      }

      if(screenHeight > this.contentHeight + this.extraHeight) {
         layoutParams.height = this.contentHeight;
      } else {
         layoutParams.height = screenHeight - this.extraHeight;
      }

   }

   /**
    * Every exit, including the direct launches from onCreate, closes without a transition
    * animation.
    */
   public void finish() {
      super.finish();
      this.overridePendingTransition(0, 0);
   }

   /**
    * Logs a recommendation event for the three office packages, then asks the user to confirm the
    * download. Yes opens the download page and finishes the activity; No only dismisses, leaving
    * the chooser open. In this class it is only called with finishSelf false, which selects the
    * message_download_office text.
    */
   private void showDownloadDialog(final DownloadableApp app, boolean finishSelf) {
      try {
         EventReporter e = EventReporter.getInstance();
         if("com.microsoft.office.word".equals(app.packageName)) {
            e.logEventValue("recommend_office", "Recommand_word");
         } else if("com.microsoft.office.excel".equals(app.packageName)) {
            e.logEventValue("recommend_office", "Recommand_excel");
         } else if("com.microsoft.office.powerpoint".equals(app.packageName)) {
            e.logEventValue("recommend_office", "Recommand_powerpoint");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      String msg;
      if(finishSelf) {
         msg = this.getString(R.string.message_download_office_unique, new Object[]{app.label});
      } else {
         msg = this.getString(R.string.message_download_office, new Object[]{app.label});
      }

      BaseDialog.Builder builder = (new BaseDialog.Builder(this)).setTitle(R.string.message_hint).setMessage(msg).setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            OpenRecommActivity.this.openDownloadPage(app);

            try {
               EventReporter e1 = EventReporter.getInstance();
               e1.logEventValue("recommend_office", "Office_download_click");
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            OpenRecommActivity.this.finish();
         }
      });
      builder.setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      }).show();
      if(finishSelf) {
         builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
               OpenRecommActivity.this.finish();
            }
         });
      }

   }

   /**
    * Prefers the market listing when a package name is known, passing a pre-encoded referrer
    * string and the URL; otherwise it opens the URL directly.
    */
   private void openDownloadPage(final DownloadableApp app) {
      String url = app.url;
      if(app.packageName != null) {
         AppInfoUtils.openMarket(this, app.packageName, "pname", "utm_source%3Drecommendation%26utm_medium%3Dmobile_app%26utm_campaign%3Desfileexplorer", url, true, true);
      } else {
         AppInfoUtils.openUrl(this, url);
      }

   }

   /**
    * Returns the array unchanged for premium users, for paths without an extension, or when no
    * recommendation data is loaded. Otherwise it walks groups in order and takes the first item of
    * a matching group that is not installed and has been shown fewer than 4 times, counted per
    * appId. Group ext is matched by substring after lowercasing, so a group ext of docx matches a
    * doc file. The item is prepended: 3 resolved apps become 4, with the recommendation at index
    * 0.
    */
   private ResolvedApp[] addRecommendedApp(ResolvedApp[] resolvedApps) {
      String currentExt = null;
      boolean premium = PremiumManager.getInstance().isPremium();
      if(premium) {
         return resolvedApps;
      } else {
         currentExt = PathUtils.getExtension(this.filePath);
         if(TextUtils.isEmpty(currentExt)) {
            return resolvedApps;
         } else {
            RecommendLoader groupList = RecommendLoader.getInstance();
            if(groupList == null) {
               return resolvedApps;
            } else {
               RecommendResponse item = groupList.getRecommendData();
               if(item != null && item.groups != null) {
                  currentExt = currentExt.toLowerCase(Locale.ENGLISH);
                  ResolvedApp recommendApp = null;
                  Iterator<RecommendGroup> groupIterator = item.groups.iterator();

                  search:
                  while(groupIterator.hasNext()) {
                     RecommendGroup group = groupIterator.next();
                     if(group.isStrategyOne() && !TextUtils.isEmpty(group.ext) && group.ext.toLowerCase(Locale.ENGLISH).contains(currentExt)) {
                        List<RecommendItem> items = group.items;
                        if(items != null) {
                           for(RecommendItem candidate : items) {
                              String pkg = candidate.packageName;
                              String appId = candidate.appId;
                              if(!AppInfoUtils.isInstalled(pkg)) {
                                 // each recommendation is shown at most four times
                                 int count = FeatureSettings.getInstance().getInt(appId, 0);
                                 if(count < 4) {
                                    recommendApp = new ResolvedApp();
                                    recommendApp.recommendItem = candidate;
                                    // The show counter is raised when the entry is added, not when
                                    // it is tapped, so the item stops appearing after four chooser
                                    // displays.
                                    FeatureSettings.getInstance().putInt(appId, count + 1);
                                    this.reportRecommendEvent(candidate, "file_open_recommed_show");
                                    break search;
                                 }
                              }
                           }
                        }
                     }
                  }

                  if(recommendApp != null) {
                     ResolvedApp[] resultApps = new ResolvedApp[resolvedApps.length + 1];

                     for(int i = 0; i < resultApps.length; ++i) {
                        if(i == 0) {
                           resultApps[i] = recommendApp;
                        } else {
                           resultApps[i] = resolvedApps[i - 1];
                        }
                     }

                     return resultApps;
                  } else {
                     return resolvedApps;
                  }
               } else {
                  return resolvedApps;
               }
            }
         }
      }
   }

   /**
    * Copies stored open counts and last-open times for the file's lowercased extension onto each
    * app. Records are keyed by activity name. A record is applied only when its package also
    * matches; on a mismatch, the app's values are left untouched. Apps without any record are
    * reset to zero. When there is no extension, nothing changes.
    */
   private void loadUsageStats(ResolvedApp[] resolvedApps) {
      String extension = PathUtils.getExtension(PathUtils.getFileName(this.filePath));
      if(!TextUtils.isEmpty(extension)) {
         Map<String, OpenRecord> records = RecommendDatabase.getInstance().queryRecords(extension.toLowerCase(Locale.ENGLISH));

         for(ResolvedApp app : resolvedApps) {
            String activityName = app.activityName;
            String packageName = app.packageName;
            if(records.containsKey(activityName)) {
               OpenRecord record = records.get(activityName);
               if(record.pkgName.equals(packageName)) {
                  app.openCount = record.count;
                  app.lastTime = record.lastTime;
               }
            } else {
               app.openCount = 0;
               app.lastTime = 0L;
            }
         }
      }

   }

   /**
    * Builds the payload from the lowercased extension and the item's package. Any exception,
    * whether from building or sending, is ignored.
    */
   private void reportRecommendEvent(RecommendItem item, String event) {
      try {
         JSONObject e = new JSONObject();
         e.put("extName", PathUtils.getExtension(PathUtils.getFileName(this.filePath)).toLowerCase(Locale.ENGLISH));
         e.put("package", item.packageName);
         EventReporter.getInstance().trackEvent(event, e);
      } catch (Exception ignored) {
         ;
      }

   }

   /**
    * Sorts in descending order: higher openCount first, then, for equal nonzero counts, the more
    * recent lastTime. Among never-opened apps, com.pelvorix packages come before others, and a
    * PopChromecastPlayer activity goes after another com.pelvorix entry. For example, counts of 5
    * and 2 put the 5 first; equal counts of 3 with times 100 and 200 put the 200 first.
    */
   private static class AppPriorityComparator implements Comparator<ResolvedApp> {
      private AppPriorityComparator() {
      }

      public int compare(ResolvedApp lhs, ResolvedApp rhs) {
         return this.compareApps(lhs, rhs);
      }

      public int compareApps(ResolvedApp lhs, ResolvedApp rhs) {
         if(lhs.openCount < rhs.openCount) {
            return 1;
         } else if(lhs.openCount > rhs.openCount) {
            return -1;
         } else if(lhs.openCount != 0 && lhs.lastTime < rhs.lastTime) {
            return 1;
         } else if(lhs.openCount != 0 && lhs.lastTime > rhs.lastTime) {
            return -1;
         } else if(lhs.openCount == 0) {
            if(!lhs.packageName.startsWith("com.pelvorix") && rhs.packageName.startsWith("com.pelvorix")) {
               return 1;
            } else if(lhs.packageName.startsWith("com.pelvorix") && !rhs.packageName.startsWith("com.pelvorix")) {
               return -1;
            } else if(lhs.activityName.endsWith(".app.PopChromecastPlayer") && rhs.packageName.startsWith("com.pelvorix")) {
               return 1;
            } else {
               return lhs.packageName.startsWith("com.pelvorix") && rhs.activityName.endsWith(".app.PopChromecastPlayer")?-1:0;
            }
         } else {
            return 0;
         }
      }
   }

   /**
    * Keeps the array it was built with, so item taps update selection flags on the same objects
    * the rows display.
    */
   private class AppAdapter extends ArrayAdapter<ResolvedApp> {
      private ResolvedApp[] apps;

      public AppAdapter(Context context, int textViewResourceId, ResolvedApp[] apps) {
         super(context, textViewResourceId, apps);
         this.apps = apps;
      }

      public ResolvedApp[] getApps() {
         return this.apps;
      }

      /**
       * A DownloadableApp gets the download layout when a new row is inflated. Recommended entries
       * load their icon from recommendItem.icon with a placeholder, and pick the cn or en title by
       * FeatureCheck.isChinese. The checkbox follows isSelected on every row.
       */
      public View getView(int position, View convertView, ViewGroup parent) {
         ResolvedApp app = this.apps[position];
         if(convertView == null) {
            LayoutInflater li = WrappedLayoutInflater.wrap(OpenRecommActivity.this);
            if(app instanceof DownloadableApp) {
               convertView = li.inflate(R.layout.openapp_item_download, parent, false);
            } else {
               convertView = li.inflate(R.layout.openapp_item, parent, false);
            }
         }

         ImageView iv = (ImageView)convertView.findViewById(R.id.openapp_item_icon);
         TextView tv = (TextView)convertView.findViewById(R.id.openapp_item_text);
         CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.open_recomm_check);
         if(app.recommendItem != null) {
            ImageLoading.displayImage(iv, app.recommendItem.icon, R.drawable.library_app);
            if(FeatureCheck.isChinese()) {
               tv.setText(app.recommendItem.getTitle("cn"));
            } else {
               tv.setText(app.recommendItem.getTitle("en"));
            }

            checkBox.setChecked(app.isSelected());
         } else {
            iv.setImageDrawable(app.icon);
            tv.setText(app.label);
            checkBox.setChecked(app.isSelected());
         }

         return convertView;
      }
   }
}
