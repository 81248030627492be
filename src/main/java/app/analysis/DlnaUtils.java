/*
 * Static helpers for the DLNA code: URI encoding, a query string format with its parser, and a
 * cached snapshot of Wi-Fi SSID, IP and network availability. refreshNetworkInfo fills the
 * snapshot; getLocalIp, getWifiSsid, isConnected and getDeviceName only read it, seeing null or
 * false until it has run.
 */
package app.analysis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.types.UDN;

public class DlnaUtils {
     private static String localIp;
     private static String wifiSsid;
     private static boolean connected;

     public static String getDeviceName() {
          return Build.MODEL + "@ES(" + getLocalIp() + ")";
     }

     public static String encodeUri(String uri) {
          // Keeps / ? : @ literal so path separators and query delimiters survive, while
          // Uri.encode escapes other reserved characters.
          return Uri.encode(uri, "/?:@");
     }

     public static String decodeUri(String uri) {
          return Uri.decode(uri);
     }

     public static String buildQueryString(int isesdevice, String udn) {
          // Example: (1, "uuid:x") gives is_es_device=1&device_udn=uuid:x, which parseQuery splits
          // back into two keys.
          return "is_es_device=" + isesdevice + "&device_udn=" + udn;
     }

     public static Map<String, String> parseQuery(String query) {
          if (query == null) {
               return null;
          }

          Map<String, String> result = new HashMap<String, String>();

          String[] args = query.split("&");
          if (args != null) {
               for (int i = 0; i < args.length; i++) {
                    // Each pair's value is the text between the first and any second =; a repeated
                    // key overwrites the earlier one.
                    String[] keyvalue = args[i].split("=");
                    result.put(keyvalue[0], keyvalue[1]);
               }
          }

          return result;
     }


     public static void refreshNetworkInfo(final Context context, boolean force) {

          // Runs only on the first call or when forced, so later calls keep cached values after
          // the network changes.
          if (localIp == null || force) {
               try {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {

                         // get SSID
                         String ssid = wifiInfo.getSSID();
                         // Only a quoted SSID is stored, e.g. home in quotes becomes home; an
                         // unquoted one leaves wifiSsid as it was.
                         int start = ssid.indexOf("\"");
                         int end = ssid.lastIndexOf("\"");
                         if (start == 0 && end != -1)
                              wifiSsid = ssid.substring(1, end);

                         // get IP address
                         localIp = formatIpAddress(wifiInfo.getIpAddress());
                    } else {
                         localIp = null;
                         wifiSsid = "UNKNOWN";
                    }
               } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception clears the IP and sets the SSID to UNKNOWN; availability is
                    // still checked below.
                    localIp = null;
                    wifiSsid = "UNKNOWN";
               }

               connected = isNetworkAvailable(context);
          }
     }

     public static String formatIpAddress(int addr) {
          return String.format("%d.%d.%d.%d", (addr & 0xff), (addr >> 8 & 0xff), (addr >> 16 & 0xff),
                    (addr >> 24 & 0xff));
     }

     public static String getLocalIp() {
          return localIp;
     }

     public static String getWifiSsid() {
          return wifiSsid;
     }

     public static UDN getDeviceUdn() {
          return UDN.uniqueSystemIdentifier("ESFileRender");
     }


     /**
      * 检查当前网络是否可用
      */
     public static boolean isNetworkAvailable(Context context) {
          try {
               if (context == null)
                    return false;

               ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

               NetworkInfo info = connectivity.getActiveNetworkInfo();
               if (info == null)
                    return false;

               // No active network or any exception gives false.
               return info.isAvailable();
          } catch (Exception e) {
               e.printStackTrace();
          }

          return false;
     }

     public static boolean isConnected() {
          return connected;
     }
}
