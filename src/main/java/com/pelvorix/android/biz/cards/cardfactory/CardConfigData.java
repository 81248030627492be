/*
 * Supplies a fixed card configuration as JSON text: a "result_page" array with one entry per page,
 * each holding a "page_key", a list of cards and a "start_time"/"end_time" window. The four page
 * keys are exactly the ones CardFactory.isSupportedPage accepts. Every "type" value appears in
 * CardFactory.cardTypeNames, and every "style" value appears in CardFactory.styleNames. So the
 * cards resolve to real layouts in getCardLayoutRes instead of the default one. The method holds
 * no state and returns the same text on every call.
 */
package com.pelvorix.android.biz.cards.cardfactory;

public class CardConfigData {
    /**
     * Returns the whole configuration as one string. Each card object carries a "type" and a "seq"
     * number. The "ad" cards add a "pid", an "ad_delay" and "ad_day_limit"/"page_limit" counts.
     * The "function" and "adunlock" cards add the title, summary, button text and image shown on
     * the card, plus either an "action" or a "lock_id". Keys differ between entries of the same
     * type, such as "requireImage" on one ad and "img" on another, so any reader of this text must
     * treat such keys as optional.
     */
    public static String getCardConfigJson(){
        // The literals join into one JSON document. The shallower indentation of the "analysis"
        // entry is only whitespace inside the string and does not change its nesting. Dates are
        // year.month.day without zero padding. CardFactory.isOutsideDateRange parses them with the
        // lenient "yyyy.MM.dd" pattern, which accepts one-digit fields, so "2038.1.1" becomes
        // midnight local time on 1 January 2038. Under CardFactory.filterCards, every "ad" card
        // here is dropped. The "adunlock" card survives only for non-premium users while its lock
        // is reported locked.
        return "{" +
                "    \"result_page\": [" +
                "        {" +
                "            \"page_key\": \"home_page_feed\"," +
                "            \"cards\": [" +
                "                {" +
                "                    \"type\": \"ad\"," +
                "                    \"seq\": 0," +
                "                    \"style\": \"s011\"," +
                "                    \"pid\": \"16290\"," +
                "                    \"ad_delay\": 0," +
                "                    \"ad_day_limit\": 10," +
                "                    \"page_limit\": 10000" +
                "                }" +
                "            ]," +
                "            \"end_time\": \"2038.1.1\"," +
                "            \"start_time\": \"2016.9.3\"" +
                "        }," +
                "        {" +
                "            \"page_key\": \"lib_log\"," +
                "            \"cards\": [" +
                "                {" +
                "                    \"type\": \"ad\"," +
                "                    \"seq\": 2," +
                "                    \"style\": \"s011\"," +
                "                    \"requireImage\": true," +
                "                    \"pid\": \"16291\"," +
                "                    \"ad_delay\": 24," +
                "                    \"ad_day_limit\": 5," +
                "                    \"page_limit\": 10000" +
                "                }" +
                "            ]," +
                "            \"end_time\": \"2038.1.1\"," +
                "            \"start_time\": \"2016.9.2\"" +
                "        }," +
                "        {" +
                "            \"page_key\": \"clean_result\"," +
                "            \"cards\": [" +
                "                {" +
                "                    \"type\": \"ad\"," +
                "                    \"seq\": 1," +
                "                    \"pid\": \"152165\"," +
                "                    \"style\": \"s011\"," +
                "                    \"ad_delay\": 0," +
                "                    \"ad_day_limit\": 6," +
                "                    \"page_limit\": 10000" +
                "                }," +
                "                {" +
                "                    \"seq\": 2," +
                "                    \"type\": \"function\"," +
                "                    \"style\": \"s05\"," +
                "                    \"title\": \"Share files with friends!\"," +
                "                    \"summary\": \"Transfer apps, images, music, movies,documents without using mobile data and cables \"," +
                "                    \"button\": \"Have a try\"," +
                "                    \"image_url\": \"http://img.cards.example/resources/1474531118.png\"," +
                "                    \"action\": \"page@filesend://\"" +
                "                }," +
                "                {" +
                "                    \"seq\": 3," +
                "                    \"type\": \"function\"," +
                "                    \"style\": \"s04\"," +
                "                    \"title\": \"File Logger\"," +
                "                    \"summary\": \"Use Timeline to view and manage recently created files\"," +
                "                    \"button\": \"VIEW NOW\"," +
                "                    \"image_url\": \"http://img.cards.example/resources/1474531133.png\"," +
                "                    \"action\": \"page@log://\"" +
                "                }" +
                "            ]," +
                "            \"end_time\": \"2038.1.1\"," +
                "            \"start_time\": \"2016.1.2\"" +
                "        }," +
                "        {" +
                "    \"page_key\": \"analysis\"," +
                "    \"cards\": [" +
                "        {" +
                "            \"type\": \"ad\"," +
                "            \"seq\": 1," +
                "            \"img\": true," +
                "            \"pid\": \"130538\"," +
                "            \"style\": \"s011\"," +
                "            \"ad_delay\": 0," +
                "            \"ad_day_limit\": 5," +
                "            \"page_limit\": 10000" +
                "        }," +
                "        {" +
                "            \"seq\": 4," +
                "            \"type\": \"adunlock\"," +
                "            \"lock_id\": \"lock_nomedia\"," +
                "            \"style\": \"s05\"," +
                "            \"title\": \"Unlock Ignore .nomedia\"," +
                "            \"summary\": \"Media files hidden with .nomedia can be displayed in ES library\"," +
                "            \"button\": \"UNLOCK\"," +
                "            \"opened_toast\": \"ENABLED\"," +
                "            \"image_url\": \"http://img.cards.example/resources/1466763364.jpg\"," +
                "            \"button_opened\": \"UNLOCKED\"" +
                "        }," +
                "        {" +
                "            \"seq\": 8," +
                "            \"type\": \"function\"," +
                "            \"style\": \"s05\"," +
                "            \"title\": \"Share files with friends!\"," +
                "            \"summary\": \"Transfer apps, images, music, movies,documents without using mobile data and cables \"," +
                "            \"button\": \"Have a try\"," +
                "            \"opened_toast\": \"Smart Lock opened\"," +
                "            \"image_url\": \"http://img.cards.example/resources/1474531118.png\"," +
                "            \"action\": \"page@filesend://\"," +
                "            \"button_opened\": \"ENABLED\"" +
                "        }" +
                "    ]," +
                "    \"end_time\": \"2038.1.1\"," +
                "    \"start_time\": \"2016.9.2\"" +
                "}" +
                "    ]" +
                "}";
    }
}
