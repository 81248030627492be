/*
 * Sends message-box analytics events through EventReporter for navigation, notification and card
 * shows and clicks. Most methods build a JSONObject holding an eventValue of show or click, plus
 * the id for card events, and pass it to logEventDirect. reportNaviShow instead calls
 * logEventValue with a plain value. Exceptions inside the try blocks are caught and printed, so
 * callers of those methods need no handling.
 */
package com.pelvorix.android.pop.app.messagebox;

import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.AppLog;

import org.json.JSONObject;

public class MessageBoxStats {

    public static void reportNaviClick() {
        try {
            JSONObject extInfo = new JSONObject();
            extInfo.put("eventValue", "click");

            EventReporter.getInstance().logEventDirect("mbx_navi_click", extInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportNaviShow() {
        // This call is not wrapped in a try block, so any exception from logEventValue reaches the
        // caller.
        EventReporter.getInstance().logEventValue("mbx_navi_show", "show");
    }

    public static void reportNotiShow() {
        try {
            JSONObject extInfo = new JSONObject();
            extInfo.put("eventValue", "show");

            EventReporter.getInstance().logEventDirect("mbx_noti_show", extInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportNotiClick() {
        try {
            JSONObject extInfo = new JSONObject();
            extInfo.put("eventValue", "click");

            EventReporter.getInstance().logEventDirect("mbx_noti_click", extInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportCardShow(String id) {
        try {
            JSONObject extInfo = new JSONObject();
            extInfo.put("eventValue", "show");
            extInfo.put("id", id);

            EventReporter.getInstance().logEventDirect("mbx_card_show", extInfo);
            // The same payload is also written to AppLog under the operatecard tag.
            AppLog.logError("operatecard","mbx_card_show "+extInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportCardClick(String id) {
        try {
            JSONObject extInfo = new JSONObject();
            extInfo.put("eventValue", "click");
            extInfo.put("id", id);

            EventReporter.getInstance().logEventDirect("mbx_card_click", extInfo);
            AppLog.logError("operatecard","mbx_card_click "+extInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
