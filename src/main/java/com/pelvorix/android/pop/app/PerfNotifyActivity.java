/*
 * Shows a one-off toast about free space on the storage holding a given package, then closes.
 * onCreate marks FileExplorerActivity as opened from a notification. onResume shows the toast only
 * when AppConfig does not disable the feature and AppSettings enables it, and it finishes in every
 * case. The package comes from the packageName extra, and its source directory decides which
 * storage root is measured.
 */
package com.pelvorix.android.pop.app;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppContext;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

import java.util.List;

public class PerfNotifyActivity extends ESActivity {
   private EventReporter statistics = null;

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.statistics = EventReporter.getInstance();
      FileExplorerActivity.setFromNotification(true);
   }

   /**
    * Paths under /mnt/asec map to the first storage path other than the main sdcard path, or to
    * null if there is none; every other path maps to the main sdcard path.
    */
   private String getStorageRoot(String filePath) {
      if(filePath == null) {
         return null;
      } else {
         String mainStorage = AppContext.getSdcardPath();
         if(!filePath.startsWith("/mnt/asec")) {
            return mainStorage;
         } else {
            List<String> storageRoots = PathUtils.getStoragePaths();
            storageRoots.remove(mainStorage);
            return storageRoots.size() > 0?storageRoots.get(0):null;
         }
      }
   }

   /**
    * Needs at least three block statistics, and shows the toast only when entry 0 is at least
    * three times entry 1. For example, [300, 100, 4096] shows the formatted product 409600, while
    * [299, 100, 4096] shows nothing. Any failure, such as an unknown package, is printed and
    * nothing is shown.
    */
   private void showStorageInfo() {
      try {
         String e = this.getIntent().getStringExtra("packageName");
         PackageInfo pkgInfo = this.getPackageManager().getPackageInfo(e, 0);
         String root = this.getStorageRoot(pkgInfo.applicationInfo.sourceDir);
         if(root != null) {
            long[] diskSpaceInfo = FormatUtils.getBlockStats(root);
            if(diskSpaceInfo != null && diskSpaceInfo.length >= 3) {
               String text = null;
               if((pkgInfo.applicationInfo.flags & 262144) != 0 && root.startsWith("/mnt/asec")) {
                  text = this.getString(R.string.storage_external);
               } else {
                  text = this.getString(R.string.storage_internal);
               }

               if(diskSpaceInfo[0] >= 3L * diskSpaceInfo[1]) {
                  String storageSpace = FormatUtils.formatSize(diskSpaceInfo[1] * diskSpaceInfo[2]);
                  storageSpace = this.getString(R.string.diskusage_remain_size, new Object[]{storageSpace});
                  if(text != null) {
                     Toaster.showText(this, text + " " + storageSpace, 1);
                  } else {
                     Toaster.showText(this, storageSpace, 1);
                  }
               }
            }

         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   protected void onResume() {
      super.onResume();
      if(!AppConfig.perfNotifyDisabled && AppSettings.getInstance().isPerfNotifyEnabled()) {
         this.showStorageInfo();
      }

      this.finish();
   }

   protected void onPause() {
      super.onPause();
   }
}
