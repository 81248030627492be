/*
 * Copies one entry to destDir under a given name with CopyUtils, then updates the media index for
 * the copy. performWork reports the copy as a single unit of progress. Its finally block acts only
 * after a successful copy: it builds targetPath, gives both paths to ProgressTracker, walks a
 * copied folder to gather file paths and category flags, and asks FileSystemManager to scan the
 * new entry. popTask then adjusts MediaStore entries from the sourcePath, targetPath, fileNames
 * and scanned state that performWork left behind.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.pop.utils.ErrorReporter;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.impl.media.MediaStoreHelper;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CopyAndScanTask extends Task{
	private Activity activity;
	private FileSystemEntry source;
	private String destDir;
	private String fileName;
	
	private List<String> folderPaths = null;
	private List<String> folderNames = null;
	private List<String> filePaths = null;
	private List<String> fileNames = null;
	private String sourcePath = null;
	private String targetPath = null;
	// media category flags of the copied files, passed on to the scanner
	private int mode = 1;
	private boolean scanned = false;
	
	/**
	 * Progress shows only the entry's name; speed, size, count and time are all hidden.
	 */
	public CopyAndScanTask(Activity activity, FileSystemEntry source, String fileName, String destDir){
		this.activity = activity;
		this.source = source;
		this.destDir = destDir;
		this.fileName = fileName;
		progress.names = source.getName();
	    progress.showSpeed = false;
	    progress.showSize = false;
	    progress.showCount = false;
	    progress.showTime = false;
	}

	@Override
	public boolean performWork() {
		// result stays false until the copy succeeds. The finally block reads it to decide whether
		// to scan, and it is also the return value.
		boolean result = false;
		try{
			if(source != null) {
	    	// The work counts as one unit, so progress goes straight from 0 to done.
	    	progress.totalCount = 1;
	    	progress.totalSize = 1;
	    	notifyProgress(progress);
	        // A pause or cancel before copying returns false, and the finally block then skips
	        // scanning.
	        if (checkPauseAndCancel()) {
	        	return false;
	        }
	
	        // The shared ProgressTracker is reset before the copy. The finally block later marks
	        // it finished and, on success, gives it both paths.
	        ProgressTracker.getInstance().reset();
	        sourcePath = source.getFullPath();
	        progress.currentName = source.getName();
			notifyProgress(progress);
            // The two false flags go to CopyUtils as they stand. A false return ends the task
            // without a result being set in this method.
            result = CopyUtils.copy(activity, source, fileName, destDir, false, false);
            if (!result) {
	        	return false;
	        }
			progress.processedCount = 1;
       		progress.processedSize = 1;
    		notifyProgress(progress);
    		setResult(0, null);
	    	return result;
			}
        } catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes the task's result with code 10000 and the exception attached.
			// result stays false, so nothing is scanned.
			setResult(10000, new TaskResult.TaskError(e.toString(), e));
		}
	finally{
		// This runs after every exit of the try, including the early returns and the catch. Only a
		// successful copy reaches the scanning below.
		ProgressTracker.getInstance().setFinished(true);
		if (result) {
	        // With destDir /c/d and fileName y, this gives /c/d/y.
	        targetPath = destDir + "/" + fileName;
	        ProgressTracker.getInstance().setPaths(source.getFullPath(), targetPath);
	
	        // 如果复制文件夹，则扫描新路径下的文件，把它们GET到索引中
	        if (FileSystemManager.getInstance().isDirectory(sourcePath)) {
	        	folderPaths = new ArrayList<String>();
	        	folderNames = new ArrayList<String>();
	        	filePaths = new ArrayList<String>();
	        	fileNames = new ArrayList<String>();
	        	// The walk runs over the copied tree at targetPath, not over the source, so
	        	// fileNames holds the paths of the new files.
	        	collectFiles(new File(targetPath), folderPaths, folderNames, filePaths, fileNames);
	            
	            scanned = true;
	            // For a media folder the MediaStore update runs now, before the scan below.
	            // onFinished calls popTask again for every folder.
	            if (PathUtils.isMediaFile(source.getFullPath())) {
	                popTask();
	            }
	        }
	
	        // Network and archive sources are scanned by path and file name. Local sources are
	        // scanned as an entry with the collected mode.
	        if (PathUtils.isNetworkPath(source.getFullPath()) || PathUtils.isArchivePath(source.getFullPath())) {
	            FileSystemManager.getInstance().scanPath(source.getFullPath(), source.getFullPath(), fileName);
	        } else {
	            FileSystemManager.getInstance().scanFile(source, targetPath, mode);
	        }
	    }
	}
	return result;
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		
		// Folders get popTask here whatever the result, but popTask returns at once unless
		// performWork set scanned after a successful folder copy.
		if (source.getFileType().isDirectory()) {
            popTask();
        }
		
		int code = this.getResult().code;
		// Result codes 0 and 4 make the explorer refresh.
		if (code == 0 || 4 == code) {
			FileExplorerActivity.setNeedRefresh(true);
		}
	}
	
	protected void popTask() {
        // This does nothing until performWork has collected the copied files. It also returns
        // early for sources under a hidden parent path.
        if (scanned) {
        	if(PathUtils.isHiddenPath(source.getParentPath())){
        		return;
        	}
            boolean isMedia = PathUtils.isMediaFile(source.getFullPath());
            // A directory path gets a trailing slash before it is compared with targetPath or
            // passed on as a folder path.
            if (source.getFileType().isDirectory() && !sourcePath.endsWith("/")) {
                sourcePath = sourcePath + "/";
            }
            try {
                // The media entries are renamed only for a media source whose path equals the
                // target, ignoring case.
                if (sourcePath != null && isMedia && sourcePath.equalsIgnoreCase(targetPath)) {
                    MediaStoreHelper.renamePath(sourcePath, targetPath);
                } else {
                    // An empty copied directory has its folder entry deleted. Otherwise the
                    // collected file paths are removed one by one.
                    if (source.getFileType().isDirectory() && fileNames.size() == 0) {
						MediaStoreHelper.removeFolder(targetPath);
					} else {
						MediaStoreHelper.deleteFromMedia(fileNames, null);
					}
                    // Whichever branch ran above, the source path ends up with a folder entry when
                    // it is media and loses it otherwise.
                    if (sourcePath != null) {
                        if (isMedia) {
                            MediaStoreHelper.addFolder(sourcePath);
                        } else {
                            MediaStoreHelper.removeFolder(sourcePath);
                        }
                    }
                }
            } catch (MediaStoreInsertException e) {
                e.printStackTrace();
                ErrorReporter.report();
            }
        }
    }

    /**
     * Walks dir depth first, adding the absolute path of each entry that is not a folder to
     * fileNames and ORing its category into mode. A starting path that is a plain file is added as
     * itself.
     */
    private void collectFiles(File dir, List<String> folderPaths, List<String> folderNames, List<String> filePaths, List<String> fileNames) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be read, so that subtree is
            // skipped.
            if (files != null) {
                for (File file : files) {
                    collectFiles(file, folderPaths, folderNames, filePaths, fileNames);
                }
            }
        } else {
            // Category bits from every collected file are ORed into mode, which starts at 1, so
            // the flags only accumulate.
            mode |= app.analysis.PathUtils.getCategory(dir.getAbsolutePath());
            fileNames.add(dir.getAbsolutePath());
        }
    }
	
	
}
