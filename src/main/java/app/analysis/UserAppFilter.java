/*
 * Extends AppFilter with modes 3 and 4, which test bit 0x40000 of the ApplicationInfo flags: mode
 * 3 accepts entries without it, mode 4 those with it.
 */
package app.analysis;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.FileSystemEntry;

@TargetApi(8)
public class UserAppFilter extends AppFilter {
     public UserAppFilter() {
     }
     
     @Override
     public boolean accept(FileSystemEntry fileEntry) {
          // Anything the base accepts passes; the base rejects modes 3 and 4, so the bit test
          // alone decides those.
          boolean accept = super.accept(fileEntry);
          if (accept) {
               return accept;
          }
          
          ApplicationInfo aInfo = ((AppFile)fileEntry).getAppInfo();
          if (mode == 3) {
               if ((aInfo.flags & 0x40000) == 0) {
                    return true;
               }
          } else if (mode == 4) {
               if ((aInfo.flags & 0x40000) != 0) {
                    return true;
               }
          }
          
          return false;
     }
}
