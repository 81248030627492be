/*
 * A serializable row model for a selection list, built by one of three constructors: an empty
 * placeholder row, a typed row with a resource icon, or an app row with a package name and a
 * drawable icon. Fields a constructor does not take keep their Java defaults.
 */
package com.pelvorix.android.pop.app.log;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class LogChooseFileTypeItem implements Serializable {
    // 类型图标
    public int icon;

    // 类型文字
    public String textId;

    // 是否选中
    public boolean isChecked;

    // 是否是空布局
    public boolean isEmptyView;

    // apk包名
    public String packageName;

    // apk图标
    public Drawable appIcon;

    // 表示类型
    public int type;

    // 空布局构造
    public LogChooseFileTypeItem(boolean isEmptyView) {
        this.isEmptyView = isEmptyView;
    }

    // 不同类型构造
    public LogChooseFileTypeItem(int type, int icon, String textId, boolean isChecked) {
        this.type = type;
        this.icon = icon;
        this.textId = textId;
        this.isChecked = isChecked;
    }

    // Apk构造
    public LogChooseFileTypeItem(String packageName, String textId, Drawable appIcon, boolean isChecked) {
        // type is not set here, so getType returns 0 for app rows.
        this.packageName = packageName;
        this.textId = textId;
        this.appIcon = appIcon;
        this.isChecked = isChecked;
    }

    public int getType() {
        return this.type;
    }
}
