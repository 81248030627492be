/*
 * Provides a single, lazily created local file system, built by passing 6 to its typed base class,
 * whose wrapEntry turns each local entry it is given into an ApkFile.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.local.LocalFileEntry;

public class ApkFileSystem extends TypedLocalFileSystem {
     private static ApkFileSystem instance;
     
     private ApkFileSystem() {
          super(6);
     }
     
     public static ApkFileSystem getInstance() {
          if (instance == null) {
               instance = new ApkFileSystem();
          }
          return instance;
     }

    @Override
    protected FileSystemEntry wrapEntry(LocalFileEntry localFileEnty) {
        return new ApkFile(localFileEnty);
    }
}
