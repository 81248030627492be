/*
 * Represents one app as a named file entry at its package file path, with platform application
 * info, a name, alias and type, and an optional AppUser record. Once an AppUser is attached, size,
 * time, type and name read from it; otherwise the stored fields and the file on disk supply them.
 */
package app.analysis;

import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.util.FormatUtils;

import java.io.File;

public class AppFile extends NamedFileEntry {

     private ApplicationInfo appInfo;
     private String appName;
     private String alias;
     private int type;
     AppUser packageInfo = null;

     /**
      * A missing file leaves size at 0 and lastModified unset, and those are what the getters
      * report unless an AppUser is attached.
      */
     public AppFile(String fullPath, FileKind kind, String name,
                    ApplicationInfo applicationInfo) {
          super(fullPath, kind, name);
          appInfo = applicationInfo;
          File file = new File(fullPath);
          if(!file.exists())
          {
               size=0;
          }else {
               lastModified = file.lastModified();
               size = file.length();
          }
     }

     public String getAppName() {
          if (packageInfo != null) {
               // With an AppUser attached the label leads and the stored name sits in parentheses,
               // e.g. label Notes with name n1 gives Notes(n1).
               return packageInfo.getLabel() + "(" + appName + ")";
          }
          return appName;
     }

     public void setAppName(String name) {
          appName = name;
     }

     public void setAlias(String name) {
          alias = name;
     }

     public String getDisplayName() {
          if (alias == null || "".equals(alias)) {
               return getAppName();
          }
          // With an alias the package label is not used, unlike getAppName.
          return appName + " (" + alias + ")";
     }

     @Override
     public long getSize() {

          if (packageInfo != null) {
               return packageInfo.getSize();
          }
          return size;
     }

     @Override
     public long getLastModified() {

          if (packageInfo != null) {
               return packageInfo.getLastModified();
          }
          return lastModified;
     }

     public ApplicationInfo getAppInfo() {
          return appInfo;
     }

     public int getType() {

          if (packageInfo != null) {
               // With an AppUser attached the type is derived, 2 for a user app and 1 otherwise,
               // and any value given to setType is ignored.
               return packageInfo.isUserApp() ? 2 : 1;
          }
          return type;

     }

     public void setType(int mType) {
          type = mType;
     }

     public AppFile setPackageInfo(AppUser info) {
          // Passing null detaches the record and restores the file-based values; returning this
          // allows chaining after construction.
          packageInfo = info;
          return this;
     }

     public boolean hasPackageInfo() {
          return packageInfo != null;
     }

     public AppUser getPackageInfo() {
          return packageInfo;
     }
     public String getApkFileName()
     {

          if (getPackageInfo() != null) {

               // Builds package_label.apk, e.g. p.q and Notes give p.q_Notes.apk before
               // toValidFileName; without an AppUser it is null, which getPasteName falls back on.
               return FormatUtils.toValidFileName(getPackageInfo().getPackageName()+"_"+getPackageInfo().getLabel()+".apk");

          } else {
               return null;
          }

     }
     public String getPackageName() {
          // Comes from the ApplicationInfo, not the AppUser, so it is null whenever the
          // constructor got null info.
          if (appInfo != null) {
               return appInfo.packageName;
          }
          return null;
     }

     /**
      * The apk file behind this app; an AppFile is itself the entry of that file.
      */
     public AppFile getEntry() {
          return this;
     }

     /**
      * Whether the entry is an apk file (an installed app's own package is one).
      */
     public boolean isApk() {
          String path = getFullPath();
          return path != null && path.toLowerCase(java.util.Locale.US).endsWith(".apk");
     }

     /**
      * Name a pasted copy gets: package_label.apk when package info is known, the file name
      * otherwise.
      */
     public String getPasteName() {
          String name = getApkFileName();
          return name != null ? name : getName();
     }
}
