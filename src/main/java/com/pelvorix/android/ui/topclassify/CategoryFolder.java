package com.pelvorix.android.ui.topclassify;

import com.pelvorix.fs.FileKind;
import com.pelvorix.fs.NamedFileEntry;

import app.analysis.AppCategory;

/**
 * The folder of one app category under a library view; it lists the view's files that lie in
 * the category's folders.
 */
public class CategoryFolder extends NamedFileEntry {
    private final AppCategory category;

    public CategoryFolder(String parentPath, AppCategory category) {
        super(parentPath, parentPath + "/" + category.getName(), FileKind.FOLDER, category.getName());
        this.category = category;
    }

    public AppCategory getCategory() {
        return category;
    }
}
