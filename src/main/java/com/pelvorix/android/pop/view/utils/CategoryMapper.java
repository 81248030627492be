/*
 * Finds a path's position in the category list by building a fresh CategoryListAdapter and
 * comparing each item's path with PathUtils.isSamePath; the first match wins, and a path matching
 * none gives -1.
 */
package com.pelvorix.android.pop.view.utils;

import android.content.Context;

import com.pelvorix.android.ui.recycler.CategoryListAdapter;
import com.pelvorix.android.util.PathUtils;

/**
 * The app page's view type for a category path: the category's place in the category list
 * (CategoryListAdapter), -1 for a path that is none of them.
 */
public class CategoryMapper {

    public static int getCategoryId(Context context, String path) {
        CategoryListAdapter categories = new CategoryListAdapter(context);
        for (int i = 0; i < categories.getCount(); i++) {
            if (PathUtils.isSamePath(categories.getItem(i).path, path)) {
                return i;
            }
        }
        return -1;
    }
}
