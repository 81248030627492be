/*
 * Renames a batch of entries one at a time into a target directory and reports progress after each
 * one. Each entry's new name comes from its "item_rename_new_name" extra. performWork stops at the
 * first cancel or failed rename, and renamedItems keeps every item renamed before that point. If
 * the first renamed item lies on a media path, the finally block records the new paths and the old
 * ones, and onFinished later uses them to update the media store. A wildcard scan of the target
 * path follows whenever at least one rename succeeded.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.android.pop.utils.CopyUtils;
import com.pelvorix.android.pop.utils.ErrorReporter;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.media.MediaStoreHelper;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RenameTask extends Task {
	
	private List<FileSystemEntry> files;
	
	private List<FileSystemEntry> renamedItems;
	
	private String targetPath;
	
	private Activity activity;
	
	private List<String> dirPaths = null;
	private List<String> dirEntries = null;
	private List<String> fileEntries = null;
	private List<String> mediaPaths = null;
	private List<String> directoryPaths = null;
	private List<String> filePaths = null;
	
	/**
	 * Flags passed to scanPath. They start at 1 and gain the category bits of each plain file
	 * found under a renamed media item.
	 */
	private int extraFlags = 1;
	
	public RenameTask(Activity activity, List<? extends FileSystemEntry> files, String targetPath) {
		super();
		this.activity = activity;
		this.files = new ArrayList<FileSystemEntry>(files);
		this.targetPath = targetPath;
		
		// Builds a short label from at most five names. For seven entries a..g it becomes "a , b ,
		// c , d , e , ...", and a single entry gives just its name.
		int count = files.size();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < count; i++) {
			FileSystemEntry fe = files.get(i);
			sb.append(fe.getName());
			if((i + 1) != count) {
				sb.append(" ,");
				sb.append(" ");
				
				if(i >= 4) {
					sb.append("...");
					break;
				}
			}
		}
		
		progress.description = sb.toString();
		
		progress.cancellable = false;
		progress.indeterminate = false;
		progress.silentErrors = false;
		progress.showTime = false;
	}

	public List<FileSystemEntry> getFiles() {
		return files;
	}

	public String getTargetPath() {
		return targetPath;
	}
	
	@Override
	public boolean performWork() {
		
		boolean success = false;
		try {
			// A null or empty list leaves success false and sets no result.
			if (files != null && files.size() > 0) {
				renamedItems = new LinkedList<FileSystemEntry>();
				
				int count = files.size();
				this.progress.total = count;
				this.progress.subTotal = count;
				notifyProgress(this.progress);
				for(int i = 0; i < count; i++) {
					// A cancel or failed rename returns false without setting a result, but the
					// finally block still handles the items renamed so far.
					if (checkPauseAndCancel()) {
						return false;
					}
					
					FileSystemEntry item = files.get(i);
					this.progress.currentName = item.getName();
					notifyProgress(this.progress);
					
					String fileName = (String) item.getExtra("item_rename_new_name");
					boolean ret = CopyUtils.renameEntry(activity, item, fileName, targetPath, false, false);
					
					if (!ret) {
						return false;
					}
					
					// Only items whose rename returned true are recorded, so the finally block and
					// onFinished see only completed renames.
					renamedItems.add(item);
					this.progress.processed = i + 1;
					this.progress.subProcessed = i + 1;
					notifyProgress(this.progress);
				}
				
				this.setResult(0, (Object) null);
				
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception becomes error result code 10000, and items renamed before it are still
			// handled in finally.
			this.setResult(10000, new TaskResult.TaskError(e.toString(), e));
		} finally {
			
			if (renamedItems != null && renamedItems.size() >= 1) {
				// The first renamed item's path alone decides whether the whole batch gets
				// media-store handling.
				if(PathUtils.isMediaPath(renamedItems.get(0).getFullPath())) {
					dirPaths = new ArrayList<String>();
					dirEntries = new ArrayList<String>();
					fileEntries = new ArrayList<String>();
					mediaPaths = new ArrayList<String>();
					directoryPaths = new ArrayList<String>();
					filePaths = new ArrayList<String>();
					
					for(FileSystemEntry fe : renamedItems) {
						String fromPath = fe.getFullPath();
						// The new path is the old parent plus the new name: "/a/b/old.txt" renamed
						// to "new.txt" gives "/a/b/new.txt".
						String toPath = PathUtils.getParentPath(fromPath) + "/" + fe.getExtra("item_rename_new_name");
						if(fe.getFileType().isDirectory()) {
							directoryPaths.add(toPath + "/");
						}
						// The old paths are kept so that onFinished can remove them from the media
						// store.
						mediaPaths.add(fromPath);
						
						collectFiles(new File(toPath), dirPaths, dirEntries, fileEntries, filePaths);
					}
				}
				
				String path = targetPath;
				if(path.endsWith("/")) {
					path += "*";
				} else {
					path += "/*";
				}
				FileSystemManager.getInstance().scanPath(path, extraFlags);
			}
		}
		return success;
	}
	
	@Override
    protected void onFinished() {
        super.onFinished();
        // This repeats the finally block's test, so the path lists built there are non-null
        // whenever they are read here.
        if (renamedItems != null && renamedItems.size() >= 1) {
        	if(PathUtils.isMediaPath(renamedItems.get(0).getFullPath())) {
	            
        		try {
					//添加所有目录
					if(directoryPaths.size() > 0) {
						// New directories and files are added before the old paths are deleted. An
						// insert failure throws, which skips the delete, and it is only logged and
						// reported.
						MediaStoreHelper.addDirectories(directoryPaths);
					}
					//添加所有文件
					if(filePaths.size() > 0) {
						MediaStoreHelper.addFiles(filePaths);
					}
					
					MediaStoreHelper.deleteFromMedia(mediaPaths, null);
				} catch (MediaStoreInsertException e) {
					e.printStackTrace();
					ErrorReporter.report();
				}
            }
        }
    }
	
	// Walks the renamed target recursively; only plain files are recorded and their categories merged into the scan flags
	private void collectFiles(File f, List<String> dirPaths, List<String> dirEntries, List<String> fileEntries, List<String> mediaPaths) {
		
		if(f.isDirectory()) {
			File[] children = f.listFiles();
			// A null listFiles result, such as from an unreadable directory, is skipped.
			if(children != null) {
				for(File child : children) {
					collectFiles(child, dirPaths, dirEntries, fileEntries, mediaPaths);
				}
			}
		} else {
			extraFlags |= app.analysis.PathUtils.getCategory(f.getAbsolutePath());
			
			// The caller passes filePaths as this parameter, so this fills the list later given to
			// MediaStoreHelper.addFiles.
			mediaPaths.add(f.getAbsolutePath());
		}
	}
}
