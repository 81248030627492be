/*
 * Lists a folder's children and, for classified folders of type 2 or folders whose path contains
 * their title text, regroups those children into one virtual subfolder per app folder whose path
 * rules match them. Subclasses supply the raw listing through listChildren. When grouping,
 * listClassified calls it and asks getAssociatedPaths for a newly built map from each app folder
 * object to its normalized path rules. Grouped subfolders are ClassifiedFileObjects of type 20
 * that carry their matched files, and listing such a folder later returns those files that still
 * exist.
 */
package com.pelvorix.fs.impl.media;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.LogUtil;
import com.pelvorix.android.ui.topclassify.ClassifiedFileObject;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;

import app.analysis.AppFolderFileSystem;
import app.analysis.AppFolderPath;
import app.analysis.AppFolderObject;
import app.analysis.PathListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class ClassifiedListProvider {

    public abstract List<FileObject> listChildren(FileObject parentPath, FileObjectFilter filter, TypedMap extra);

    /**
     * Null or non-classified parents go straight to listChildren without any grouping.
     */
    public List<FileObject> listClassified(FileObject parentPath, FileObjectFilter filter, TypedMap extra){
        List<FileObject> fileInfos = new ArrayList<FileObject>();
        if(parentPath == null ||!(parentPath instanceof ClassifiedFileObject))
            return listChildren(parentPath,filter,extra);

        ClassifiedFileObject folder = (ClassifiedFileObject)parentPath;
        int type = folder.getFolderType();
        // The title string is resolved here; an empty title disables the path-contains test below,
        // which leaves only type 2 to trigger grouping.
        String installappDefinition = FexApplication.getInstance().getString(folder.getTitleResId());
        // Type 20 folders are the per-app folders built below
        if(type == 20 && folder.getAppFiles() != null){
            // The stored files are checked again, so files deleted since grouping are left out;
            // the stored list itself is not changed.
            List<FileObject> appList = folder.getAppFiles();
            for (FileObject file:appList){
                if(file.exists()){
                    fileInfos.add(file);
                }
            }
            return fileInfos;
        }
        if(type == 2 || (!"".equals(installappDefinition) && parentPath.getAbsolutePath().contains(installappDefinition))){
            // Group the children by the app whose associated paths they match
            List<FileObject> children = listChildren(parentPath,filter,extra);
            Map<AppFolderObject, List<String>> associatedPaths = getAssociatedPaths();
            // Subfolder order follows HashMap iteration over the app keys, so it is not fixed
            // between calls. Children that match no app's rules are left out of the result
            // entirely.
            for (AppFolderObject appEntry:associatedPaths.keySet()) {
                List<FileObject> apkfiles = new LinkedList<>();
                String installlocationpath = null;
                // Because rules form the outer loop, a child matching two rules of the same app is
                // added twice, and a child can appear under several apps. installlocationpath
                // keeps the first rule, in rule order, that matched any child.
                for (String rule:associatedPaths.get(appEntry)) {
                    for (FileObject file:children) {
                        if(PathUtils.matchPath(rule,file.getPath())){
                            apkfiles.add(file);
                            if(installlocationpath == null){
                                installlocationpath = rule;
                            }
                        }
                    }
                }
                if(!apkfiles.isEmpty()){
                    String appName = com.pelvorix.android.pop.utils.AppUtils.getAppLabel(FexApplication.getInstance().getPackageManager(), appEntry.appInfo);
                    // The subfolder path joins the parent's string form, the platform separator
                    // and the app label.
                    String appPath = parentPath + File.separator + appName;
                    ClassifiedFileObject subFolder = new ClassifiedFileObject(appPath,20);
                    subFolder.setAppFiles(apkfiles);
                    subFolder.setInstallLocationPath(installlocationpath);
                    fileInfos.add(subFolder);
                }
            }
        }else {
            // Classified folders that are neither type 20 with files nor grouping candidates are
            // listed as-is.
            List<FileObject> children = listChildren(parentPath, filter, extra);
            return children;
        }

        return fileInfos;
    }


    private Map<AppFolderObject, List<String>> getAssociatedPaths() {
        synchronized (this) {
            Map<AppFolderObject, List<String>> appPathRuleMap = new HashMap<>();
            AppFolderPath appfolderPath = new AppFolderPath();
            appfolderPath.setPath("appfolder://");
            AppFolderFileSystem creator = new AppFolderFileSystem();
            try {
                List<FileObject> children = creator.listFiles(appfolderPath, new FileObjectFilter.DefaultFilter(), null);
                if (children != null) {
                    for (FileObject file : children) {
                        if (file instanceof AppFolderObject) {
                            AppFolderObject appFile = (AppFolderObject) file;
                            LogUtil.e("getAssociatedPaths", "appname: " + appFile.appInfo.packageName);
                            List<String> rules = new ArrayList<>();
                            for (AppFolderPath rule : appFile.paths) {
                                LogUtil.e("getAssociatedPaths", "----> " + rule.getPath());
                                rules.add(rule.getPath());
                            }
                            // Each app maps to its rule paths after PathListUtils.normalize;
                            // children that are not AppFolderObjects are skipped.
                            appPathRuleMap.put(appFile, PathListUtils.normalize(rules));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is printed and the partly filled map is returned, so callers get
                // fewer groups, or none, instead of an exception.
                e.printStackTrace();
            }
            return appPathRuleMap;
        }
    }

}
