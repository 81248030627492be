package app.analysis;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.WrappedFileEntry;

public class ApkFile extends WrappedFileEntry {
     
     public ApkFile(FileSystemEntry file) {
          super(file);
     }
     
     @Override
     protected String getPrefix() {
          return "apk://";
     }
}
