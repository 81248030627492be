/*
 * LocalFileView is a local-file page that always uses view type 7, whatever type is requested.
 * resolveFile rebuilds the current entry from its normalized full and parent paths and stores it
 * as the current file. It returns null whenever the path is not local or a path cannot be
 * resolved.
 */
package com.pelvorix.android.view;

import android.app.Activity;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;

import app.analysis.VirtualFileEntry;
import app.analysis.DirectoryState;

import java.io.File;

public class LocalFileView extends BaseViewPage {
   public LocalFileView(Activity ac, DirectoryState entry, PageConfig c) {
      super(ac, entry, c);
   }

   @Override
   protected void loadFile(FileSystemEntry file, TypedMap config) {
      super.loadFile(file, config);
   }

   @Override
   public void setViewType(int val) {
      // The requested value is ignored, so this page stays in view type 7.
      super.setViewType(7);
   }

   @Override
   public FileSystemEntry resolveFile() {
      // A non-local current file gives null right away, before any normalization.
      if (this.currentFile != null && !PathUtils.isLocalPath(this.currentFile.getFullPath())) {
         return null;
      }
      String sourcePath = this.currentFile==null?null:PathUtils.normalizePath(this.currentFile.getFullPath());
      if (sourcePath == null) {
         return null;
      }
      String parentPath = this.currentFile==null?null:PathUtils.normalizePath(this.currentFile.getParentPath());
      if(parentPath != null) {
         FileSystemEntry newFile;
         if(PathUtils.isRootPath(parentPath)) {
            // When the parent is the root, the first entry of the loaded list is used, so the list
            // must not be empty here.
            newFile = this.fileList.get(0);
         } else {
            VirtualFileEntry localEntry = new VirtualFileEntry(new File(sourcePath));
            localEntry.setParentPath(parentPath);
            newFile = localEntry;
         }

         this.setCurrentFile(newFile);
         return newFile;
      }

      return null;
   }
}
