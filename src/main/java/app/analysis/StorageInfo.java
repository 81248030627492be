/*
 * Holds one storage's sizes, percent and display text for the notification rows.
 */
package app.analysis;

public class StorageInfo {
    boolean primary;
    String path;
    String name;
    long totalBytes;
    long usedBytes;
    int totalKb;
    int usedKb;
    int percent;
    String totalText;
    String usedText;
    String percentText;
}
