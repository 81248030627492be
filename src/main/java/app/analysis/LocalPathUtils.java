/*
 * Builds and caches two path lists under a lock on the class: storage roots, each ending in "/",
 * and the camera and screenshot folders that exist under those roots. getCameraPaths builds on
 * getStoragePaths. Also checks a directory listing for a ".nomedia" marker and checks whether a
 * path is thumbnail data.
 */
package app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.util.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPathUtils {
    /**
     * Built once on first call and then returned as the same list each time.
     */
    private static List<String> storagePaths;
    private static List<String> cameraPaths;

    public static List<String> getStoragePaths(){
        synchronized (LocalPathUtils.class){
            if(storagePaths == null) {
                storagePaths = new ArrayList<String>();
                for (String s : com.pelvorix.android.util.PathUtils.getStoragePaths()) {
                    if(!s.endsWith("/"))
                        s = s + "/";
                    storagePaths.add(s);
                }
            }
            return storagePaths;
        }
    }

    public static List<String> getCameraPaths(){
        synchronized (LocalPathUtils.class){
            if(cameraPaths == null){
                String[] raw = new String[] { "DCIM/Camera/" , "DCIM/100MEDIA/" , "DCIM/100ANDRO/" , "DCIM/Screenshots/" , "Pictures/Screenshots/" , "sina/weibo/" , "tencent/QQ_Images/"};
                cameraPaths = new ArrayList<String>();
                // Java locks are reentrant, so this nested call takes the class lock again without
                // blocking.
                for(String s:getStoragePaths()){
                    for(String r:raw){
                        String path = s + r;
                        File file = new File(path);
                        // Only folders present at the first call are kept, because the list is
                        // never rebuilt.
                        if(file.exists() && file.isDirectory()){
                            cameraPaths.add(path);
                        }else{
                            AppLog.logError("LocalPathUtils" , "no exist path:" + path);
                        }
                    }
                }

            }
            return cameraPaths;
        }
    }

    public static boolean hasNoMediaMarker(String[] list)	{
        if (list.length == 0)
            return false;
        for(String s : list) {
            // The match ignores case, so ".NOMEDIA" also counts.
            if((s.length() == 8) && s.equalsIgnoreCase(".nomedia"))
                return true;
        }
        return false;
    }

    public static boolean isThumbnailDataPath(String path)	{
        if (TextUtils.isEmpty(path))
            return true;

        String string = FormatUtils.getRelativePath(path);

        if(TextUtils.isEmpty(string))
            return false;

        // Lower-casing first lets "/DCIM/.Thumbnails/.thumbdata3..." match as a prefix too.
        if(string.toLowerCase().startsWith("/dcim/.thumbnails/.thumbdata3")){
            return true;
        }
        return false;
    }
}
