/*
 * Names the two folder kinds that get an icon of their own, each with the key its icon is found
 * by.
 */
package com.pelvorix.fs;

/**
 * Kinds of folders that have an icon of their own; the key names the icon
 * (FileTypeUtils.getTypeIcon).
 */
public enum FileType {
    FOLDER("folder"),
    SPECIAL_FOLDER("special_folder");

    private final String key;

    FileType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
