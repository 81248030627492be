package app.analysis;

import java.util.ArrayList;
import java.util.List;

public class PathUtils {
     
     public static String getParentPath(String path) {
          return trimTrailingSlash(path.substring(0, path.lastIndexOf(getFileName(path))));
     }
     
     public static String getFileName(String path) {
          if ("/".equals(path)) {
               return path;
          }
          List<String> pathList = splitPath(path);
          // A path in neither form splits to nothing and is returned whole as its own name.
          if (pathList.size() == 0) {
               return path;
          }
          
          return pathList.get(pathList.size() - 1);
     }
     
     public static List<String> splitPath(String path) {
          List<String> result = new ArrayList<String>();
          
          // Empty segments from doubled slashes are dropped, so /a//b gives [/, a, b].
          if (path.startsWith("/")) {
               result.add("/");
          }
          if (path.startsWith("/")) {
               String[] levels = path.split("/");
               for (int i = 0; i < levels.length; i++) {
                    if (levels[i].length() > 0) {
                         result.add(levels[i]);
                    }
               }
          } else if (path.indexOf("://") >= 0) {
               result.add(path.substring(0, path.indexOf("://")));
               String[] levels = path.substring(path.indexOf("://") + 3, path.length()).split("/");
               for (int i = 0; i < levels.length; i++) {
                    if (levels[i].length() > 0) {
                         result.add(levels[i]);
                    }
               }
          }
          
          return result;
     }
     
     public static String joinPath(List<String> pathList, int index) {
          StringBuffer path = new StringBuffer();
          
          if ("/".equals(pathList.get(0))) {
               path.append(pathList.get(0));
          } else {
               path.append(pathList.get(0));
               path.append("://");
          }
          
          for (int i = 1; i <= index; i++) {
               if (i > 1) {
                    path.append("/");
               }
               path.append(pathList.get(i));
          }
          
          return path.toString();
     }
     
     public static String findPrefixMatch(List<String> list, String str) {
          // The first item in list order that str starts with wins, so an earlier short prefix
          // beats a longer one; null when none matches.
          for (String item : list) {
               if (startsWithPath(item, str)) {
                    return item;
               }
          }
          
          return null;
     }
     
     public static boolean startsWithPath(String str1, String str2) {
          // True when str2 begins with str1 as plain text, with no segment check, so /sd matches
          // /sdcard.
          return str2.indexOf(str1) == 0;
     }
     
     public static String trimTrailingSlash(String path) {
          if (path == null) {
               return null;
          }
          if ("/".equals(path)) {
               return path;
          }
          if (path.length() < 2) {
               return path;
          }
          if (path.charAt(path.length() - 1) == '/' &&
                    path.charAt(path.length() - 2) != '/') {
               return path.substring(0, path.length() - 1);
          }
          return path;
     }
     
     public static List<String> resolveAll(List<String> list) {
          List<String> result = new ArrayList<String>();
          for (String item : list) {
               result.add(com.pelvorix.android.util.PathUtils.resolvePath(item));
          }
          return result;
     }
     
     public static boolean isSdcardPath(String path) {
          // A plain text prefix, so /sdcard2 counts too.
          if (path.startsWith("/sdcard")) {
               return true;
          }
          
          return false;
     }
     
     public static String normalizeSdcardPath(String path) {
          if (path.startsWith("/mnt/sdcard")) {
               // 11 is the length of /mnt/sdcard, so /mnt/sdcard/x becomes /sdcard/x.
               return "/sdcard" + path.substring(11, path.length());
          }
          
          return path;
     }
     
     // Combines the category bits of all paths; bit 1 is always set
     public static int categoryFlags(List<String> list) {
          boolean hasVideo = false;
          boolean hasAudio = false;
          boolean hasImage = false;
          boolean hasText = false;
          boolean hasApk = false;
          boolean hasOther = false;
          
          for (int i = 0; i < list.size(); i++) {
               int category = PathUtils.getCategory(list.get(i));
               if (category == 4) {
                    hasVideo = true;
               } else if (category == 2) {
                    hasAudio = true;
               } else if (category == 8) {
                    hasImage = true;
               } else if (category == 16) {
                    hasText = true;
               } else if (category == 32) {
                    hasApk = true;
               } else if (category == 64) {
                    hasOther = true;
               }
          }
          
          // Each category found adds its bit, e.g. audio and image paths give 1|2|8 = 11 and an
          // empty list gives 1.
          int flags = 0;
          if (hasVideo) {
               flags |= 4 | 1;
          } else {
               flags |= 1;
          }
          if (hasAudio) {
               flags |= 2;
          }
          if (hasImage) {
               flags |= 8;
          }
          if (hasText) {
               flags |= 16;
          }
          if (hasApk) {
               flags |= 32;
          }
          if (hasOther) {
               flags |= 64;
          }
          
          return flags;
     }
     
     public static int getCategory(String path) {
          // Paths isLocalPath rejects get 1 before any type check, so they add no category bit.
          if (!com.pelvorix.android.util.PathUtils.isLocalPath(path)) {
               return 1;
          }
          
          // Video, audio, image, text or document, then apk are tried in order and the first match
          // wins; a local path matching none gets 64, or 1 if it ends in /.
          if (com.pelvorix.fs.impl.media.MediaFileTypes.isVideo(path)) {
               return 4;
          } else if (com.pelvorix.fs.impl.media.MediaFileTypes.isAudio(path)) {
               return 2;
          } else if (com.pelvorix.fs.impl.media.MediaFileTypes.isImage(path)) {
               return 8;
          } else if (com.pelvorix.android.util.FileTypeUtils.isTextFile(path) || com.pelvorix.android.util.FileTypeUtils.isDocumentFile(path)) {
               return 16;
          } else if (com.pelvorix.android.util.FileTypeUtils.isApkFile(path)) {
               return 32;
          } else if (!path.endsWith("/")) {
               return 64;
          }
          
          return 1;
     }
}
