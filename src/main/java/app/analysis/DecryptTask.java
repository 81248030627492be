/*
 * Finds every file ending in ".eslock" under the chosen entries and decrypts each with the
 * password the user supplies. performWork first runs an EncryptedFileCollector scan in prepare,
 * then asks for a decision, then decrypts the matched files one by one while a helper thread
 * re-posts the shared progress object until the finished flag is set. Output paths and media paths
 * are gathered along the way. The output paths are recorded when the work ends, and the media
 * store is updated in onFinished.
 */
package app.analysis;

import android.app.Activity;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.ErrorReporter;
import com.pelvorix.android.statistics.EventReporter;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.FileSystemEntry;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.media.MediaStoreHelper;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;
import com.pelvorix.fs.util.EncryptException;
import com.pelvorix.fs.util.FileDecryptor;
import com.file.android.filemanaget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 释放加密文件执行的Task
 */
public class DecryptTask extends Task {
	private List<String> folderPaths= new ArrayList<String>();;;; 
	private List<String> filePaths= new ArrayList<String>();;;;
	private List<String> fileNames = new ArrayList<String>();;
	
	private List<String> mediaPaths= new ArrayList<String>();; 
	private List<String> mediaFolders= new ArrayList<String>();; 
	
	private int scanResult = 1;
	private String firstOutputPath= null;
	
	private boolean finished = false;
	EncryptedFileCollector collector= null;

	private Activity activity;
	private List<FileSystemEntry> sourceFiles;

	private List<String> outputPaths= new ArrayList<String>();
	
	/**
	 * Builds the progress label from at most five names. Seven files give "a , b , c , d , e ,
	 * ..." because the loop breaks at i == 4. Exactly five files give "a , b , c , d , e" because
	 * no separator follows the last name.
	 */
	public DecryptTask(Activity activity, List<FileSystemEntry> sourceFiles) {
		super();
		this.activity = activity;
		this.sourceFiles = sourceFiles;
		int fileCount = this.sourceFiles.size();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < fileCount; i++) {
			builder.append(this.sourceFiles.get(i).getName());
			if (i + 1 != fileCount) {
				builder.append(" , ");
				if (i >= 4) {
					builder.append("...");
					break;
				}
			}
		}
		
		progress.names = builder.toString();
		progress.indeterminate = false;
		progress.pausable = false;
	}

	@Override
	public boolean performWork() {
		List<String> errors = new ArrayList<String>();
		boolean taskSuccess = false;
		try {
			if (!prepare()) {
				return false;
			}
			// Must be false before the refresher thread starts, or its loop would exit at once.
			finished = false;
			notifyProgress(progress);

			DecisionListener.Decision decision = requestDecision(DecisionListener.DecryptDecision.class);
			// A null password means the user gave none, so the task ends with result code 1.
			if (decision.password == null) {
				setResult(1, null);
				return false;
			}

			// refreshes the progress periodically until the work has finished
			new Thread() {
				int interval = 1000;
				public void run() {
					while (!finished) {
						try {
							Thread.sleep(interval);
						} catch (Exception e) {
						}
						notifyProgress(progress);
					}
				};
			}.start();
			
			for (int i = 0; i < collector.matchedFiles.size(); i++) {
				if (checkPauseAndCancel()) {
					return false;
				}
				FileSystemEntry fileEntry = collector.matchedFiles.get(i);
				progress.currentName = fileEntry.getName();
				notifyProgress(progress);
				FileDecryptor encr = new FileDecryptor(fileEntry, decision.password, decision.keyInfo);
				try {
					taskSuccess = encr.decrypt();
				}catch (EncryptException e) {
					// A message equal to "Password is incorrect" logs flag 0 and records the file
					// name. Any other failure logs flag 1. In both cases that file is skipped and
					// the loop goes on.
					JSONObject object = new JSONObject();
					if ("Password is incorrect".equals(e.getMessage())) {
						errors.add(fileEntry.getName());
						try {
							object.put("sd_decrypt_fail", 0);
							EventReporter.getInstance().logEvent("encrypt_lb", object);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						continue;
					}else {
						try {
							object.put("sd_decrypt_fail", 1);
							EventReporter.getInstance().logEvent("encrypt_lb", object);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					continue;
				}
				// A false return from decrypt stops the loop, and the remaining files are not
				// processed.
				if(!taskSuccess)
					return false;
				
				if(firstOutputPath == null){
					firstOutputPath = encr.getOutputPath();
				}
				if (PathUtils.isMediaFile(fileEntry.getFullPath())) {
					mediaPaths.add(fileEntry.getFullPath());
					// ORs the collector's flags into scanResult so that a flag set by any file
					// stays set.
					scanResult |= ErrorReporter.collectMediaPaths(new File(encr.getOutputPath()), folderPaths, filePaths, fileNames, mediaFolders);
				}
				
				outputPaths.add(encr.getOutputPath());
				// Advances only for files that decrypted, because skipped files reach a continue
				// before this line.
				progress.currentIndex = i + 1;
			}
			
			// One wrong-password file fails the whole task with code 10000, even when other files
			// decrypted.
			if (errors.size() > 0) {
				Exception exception = new Exception(FexApplication.getInstance().getResources().getString(R.string.msg_wrong_password));
				setResult(10000, new TaskResult.TaskError(exception.getMessage(), exception));
				taskSuccess = false;
				return false;
			}
			setResult(0, null);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(10000, new TaskResult.TaskError(e.getMessage(), e));
		} finally {
			// Runs on every return inside the try, including the early ones, so the refresher
			// stops and the outputs produced so far are still recorded.
			finished = true;
			OutputPathRecorder.getInstance().record(outputPaths);
		}
		return taskSuccess;
	}

	private boolean prepare() {

		collector = new EncryptedFileCollector(sourceFiles, FileSystemManager.getInstance(activity));
		collector.addProgressListeners(getProgressListeners());
		collector.startTask(false);
		// Any other collector status passes the collector's result code and data on as this task's
		// result.
		if (collector.getStatus() != 4) {
			TaskResult result = collector.getResult();
			setResult(result.code, result.data);
			return false;
		}
		
		// A scan that matched nothing is reported as an error rather than as an empty success.
		if (collector.matchedFiles.size() == 0) {
			Exception exception = new Exception(
					FexApplication.getInstance().getResources().getString(R.string.no_encrypted_files));
			setResult(10000, new TaskResult.TaskError(exception.getMessage(), exception));
			return false;
		}
		
		progress.totalFiles = collector.matchedFiles.size();
		progress.fileCount = collector.matchedFiles.size();
		return true;
	}
	

	@Override
	public void onDecision(int type, Object... args) {
		// Type 2 adds a byte count to processedBytes and sets the current name. Type 9 replaces
		// the byte range. Other types go to the superclass.
		switch (type) {
		case 2:
			progress.processedBytes += (Long) args[0];
			progress.currentName = (String) args[1];
			break;
		case 9:
			progress.rangeStart = (Long) args[0];
			progress.rangeEnd = (Long) args[1];
			break;
		default:
			super.onDecision(type, args);
		}
	}

	@Override
	public void cancel() {
		// The collector is null until prepare runs, so cancel can be called before the scan
		// exists.
		if (collector != null) {
			collector.cancel();
		}
		super.cancel();
	}

	static class EncryptedFileCollector extends SizeScanTask {

		/**
		 * Filled only through acceptEntry during the scan and read by performWork afterwards.
		 */
		List<FileSystemEntry> matchedFiles = new ArrayList<FileSystemEntry>();

		public EncryptedFileCollector(List<FileSystemEntry> sourceFiles, FileSystemManager fsm) {
			super(sourceFiles, fsm, false);
		}

		@Override
		protected boolean acceptEntry(FileSystemEntry file) {
			// The ".eslock" suffix alone decides a match, and every entry is still accepted, so
			// the scan continues through all of them.
			if (file.getFullPath().endsWith(".eslock")) {
				matchedFiles.add(file);
			}
			return true;
		}

	}

	@Override
	protected void onFinished() {
		super.onFinished();
		updateMediaStore();
	}
	
	/**
	 * Removes the media entries of the encrypted source paths and then inserts the media folders
	 * gathered during decryption.
	 */
	protected void updateMediaStore() {
		try {
			MediaStoreHelper.deletePaths(mediaPaths);
			MediaStoreHelper.insertPaths(mediaFolders, null);
		} catch (MediaStoreInsertException e) {
			e.printStackTrace();
			ErrorReporter.reportMediaStoreError();
		}
	}
	
	public String getFirstOutputPath() {
		return firstOutputPath;
	}
	
	public List<FileSystemEntry> getSourceFiles() {
		return sourceFiles;
	}

	@Override
	public boolean isVisible(){
		return false;
	}
	
	/**
	 * Returns the live output list rather than a copy.
	 */
	public List<String> popTask(){
		return outputPaths;
	}
	
}
