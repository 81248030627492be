/*
 * Logging switch for the DLNA code: each method writes at error level through Android's Log, and
 * only while the shared enabled flag, false by default, is true.
 */
package app.analysis;

import android.util.Log;

public class DlnaLog {
     public static boolean enabled = false;

     public static void log(String log) {
          if (DlnaLog.enabled) {
               Log.e("DLNA", log);
          }
     }

     public static void logWithTag(String tag, String log) {
          if (DlnaLog.enabled) {
               Log.e(tag, log);
          }
     }

     public static void logDebug(String log) {
          if (DlnaLog.enabled) {
               logWithTag("DLNA", log);
          }
     }

     public static void logError(String log) {
          if (DlnaLog.enabled) {
               Log.e("DLNA", log);
          }
     }

}
