/*
 * Receives status by adapter id, resolved paths with category flags, and a parent path's listed
 * directories and files.
 */
package app.analysis;

import java.util.List;

public interface ResultListener {
     public void onStatus(String adapterId, String status, int flags);
     public void onResolved(List<String> paths, int categoryFlags, String info);
     public void onListed(String parentPath, int categoryFlags, List<String> directories, List<String> files);
}
