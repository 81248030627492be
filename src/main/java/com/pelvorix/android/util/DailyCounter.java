/*
 * Counts how many times an event happened in the current day, or in the current block of hours
 * when a slot size is given, and keeps that count between runs. Each public call builds a fresh
 * CounterRecord. The record reads the stored "lastKey##count" string, compares lastKey with the
 * key for the current period, and then either reports the count or advances it. Nothing is cached,
 * so counters built with the same key share one stored value. Storage is the FeatureSettings store
 * when no preferences name is given, otherwise a private SharedPreferences file of that name.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyCounter {
    private String counterKey;
    private int slotCount = 0;
    private String prefsName = null;

    public DailyCounter(String key, int hourSlotCount, String pref) {
        // The prefix keeps these entries apart from other values in the same store; key "x" is
        // stored as "daily_count_x".
        this.counterKey = "daily_count_" + key;
        this.slotCount = hourSlotCount;
        this.prefsName = pref;
    }

    public DailyCounter(String key) {
        this(key, 0, null);
    }

    public DailyCounter(String key, int hourSlotCount) {
        this(key, hourSlotCount, null);
    }

    public void increment() {
        new CounterRecord(counterKey, slotCount, prefsName).increment();
    }

    public int getCount() {
        return new CounterRecord(counterKey, slotCount, prefsName).currentCount();
    }

    private static class CounterRecord {
        String key;
        String lastKey;
        int count;
        int slotCount;
        String prefsName = null;

        CounterRecord(String key, int hourSlotCount, String pref) {
            this.key = key;
            slotCount = hourSlotCount;
            prefsName = pref;

            String raw = load();
            // With nothing stored, lastKey stays null and count stays 0, which compares as a new
            // period; an unparsable value falls back to an empty lastKey and 0.
            if (raw != null) {
                String fields[] = raw.split("##");
                try {
                    lastKey = fields[0];
                    count = Integer.valueOf(fields[1]);
                } catch (Exception e) {
                    lastKey = "";
                    count = 0;
                }
            }
        }

        void increment() {
            String currentKey = currentKey();
            if (currentKey.equals(lastKey)) {
                count++;
            } else {
                lastKey = currentKey;
                count = 1;
            }
            save(key, serialize());
        }

        int currentCount() {
            String currentKey = currentKey();
            if (currentKey.equals(lastKey)) {
                return count;
            }
            // A count from an earlier period reads as 0 without rewriting storage.
            return 0;
        }

        String serialize() {
            StringBuilder builder = new StringBuilder();
            builder.append(lastKey).append("##").append(count);
            return builder.toString();
        }

        private String currentKey() {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String dayKey = format.format(calendar.getTime());

            if (slotCount == 0)
                return dayKey;
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Hours are grouped into blocks that start at multiples of slotCount: with slotCount 3
            // at 14:xx, offset is 2 and hourStart is 12, so the key ends in "0312" and 12:00 to
            // 14:59 share one count.
            int offset = hour % slotCount;
            int hourStart = hour - offset;
            return dayKey + String.format("%02d%02d", slotCount, hourStart);
        }

        private String load() {
            if (prefsName == null) {
                return FeatureSettings.getInstance().getString(key, (String) null);
            } else {
                SharedPreferences pref = FexApplication.getInstance()
                        .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                return pref.getString(key, null);
            }
        }

        private void save(String key, String value) {
            if (prefsName == null) {
                FeatureSettings.getInstance().putString(key, serialize());
            } else {
                SharedPreferences pref = FexApplication.getInstance()
                        .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(key, value);
                editor.apply();
            }
        }
    }
}
