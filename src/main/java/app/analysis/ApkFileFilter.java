/*
 * Accepts files whose absolute path ends in .apk in any letter case, with one pattern compiled per
 * filter instance.
 */
package app.analysis;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

class ApkFileFilter implements FileFilter {
     Pattern apkPattern;
     
     public ApkFileFilter() {
          apkPattern = Pattern.compile(".+\\.apk$", Pattern.CASE_INSENSITIVE);
     }
     
     @Override
     public boolean accept(File pathname) {
          return apkPattern.matcher(pathname.getAbsolutePath()).matches();
     }
}
