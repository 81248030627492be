package app.analysis;

import com.pelvorix.fs.FileEntry3;
import com.pelvorix.fs.WrappedFileEntry;

public class ApkFile extends WrappedFileEntry {
     
     public ApkFile(FileEntry3 file) {
          super(file);
     }
     
     @Override
     protected String getPrefix() {
          return "apk://";
     }
}
