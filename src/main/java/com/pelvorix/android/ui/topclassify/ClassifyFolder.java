package com.pelvorix.android.ui.topclassify;

import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.NamedFileEntry;

/**
 * The folder of one home category (the type keys of TopClassifyManager: 2 pictures, 3 music,
 * 4 videos, 5 books, 6 apks); pages list that category's files in it.
 */
public class ClassifyFolder extends NamedFileEntry {
    private final int index;

    public ClassifyFolder(String fullPath, int index, String name) {
        super(fullPath, FileKind.FOLDER, name);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }
}
