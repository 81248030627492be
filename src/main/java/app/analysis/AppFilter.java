/*
 * Filters AppFile entries by mode over their ApplicationInfo flag bits: 0 accepts all, 1 needs bit
 * 0x1 set, 2 (the default) needs bit 0x80 set or bit 0x1 clear, and other modes reject.
 */
package app.analysis;

import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemEntryFilter;

public class AppFilter implements FileSystemEntryFilter {
     public int mode = 2;
     
     public AppFilter() {
     }

     @Override
     public boolean accept(FileSystemEntry fileEntry) {
          ApplicationInfo aInfo = ((AppFile)fileEntry).getAppInfo();
          if (mode == 0) {
               return true;
          } else if (mode == 1) {
               if ((aInfo.flags & 0x00000001) > 0)
                    return true;
          } else if (mode == 2) {
               if ((aInfo.flags & 0x00000080) != 0 || (aInfo.flags & 0x00000001) == 0)
                    return true;
          }
          
          return false;
     }
}
