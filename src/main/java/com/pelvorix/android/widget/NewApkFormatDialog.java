package com.pelvorix.android.widget;

import android.content.Context;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The new-file notice's choice of source apps: the app picker (ApkSelectDialog), whose choice is
 * kept under "new_file_apk_from_setting", where no set means every app.
 */
public class NewApkFormatDialog extends ApkSelectDialog {

    public NewApkFormatDialog(Context context) {
        super(context, new ApkSelectListener() {
            @Override
            public void onApkSelected(String typeLabel, ArrayList<String> packages,
                                      List<LogChooseFileTypeItem> userSelectedAppinfos, List<LogChooseFileTypeItem> allInfos) {
                AppSettings2.getInstance().putStringSet("new_file_apk_from_setting",
                        packages.isEmpty() ? null : (Set<String>) new HashSet<String>(packages));
            }
        }, false, null, null);
    }
}
