/*
 * A serializable holder for one named group in a selection list, with its count and child items.
 */
package com.pelvorix.android.pop.app.log;

import java.io.Serializable;
import java.util.ArrayList;

public class LogChooseApkGroupInfo implements Serializable {
    // 分组名称
    public String name;
    // 该分组下包含的数量
    public int count;
    // 该分组下包含的子项
    public ArrayList<LogChooseFileTypeItem> children;
}
