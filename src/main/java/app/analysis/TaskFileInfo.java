/*
 * Adapts a download Task to the FileBase type, so a task can be treated as a file entry. The name
 * comes from the task's JSON "title". The parent path and full path both come from the
 * DownloadTask target path, or from the JSON "target" if there is none. Either value falls back to
 * "".
 */
package app.analysis;

import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileBase;

class TaskFileInfo extends FileBase  {

	private Task task = null;
	
	public TaskFileInfo(Task task) {
		this.task = task;
		// Stores the task as the "task" extra, so code holding only the FileBase can get the task
		// back.
		this.putExtra("task", task);
	}
	
	@Override
	public String getName() {
		String name = task.getJson().optString("title");
		return name == null ? "" : name;
	}

	@Override
	public String getParentPath() {
		String parentPath = null;
		// A non-empty target path on a DownloadTask takes priority over the JSON "target" field.
		if (task instanceof DownloadTask) {
			parentPath = ((DownloadTask) task).getTargetPath();
			if (StringUtils.isNotEmpty(parentPath)) {
				return parentPath;
			}
		}
		parentPath = task.getJson().optString("target");
		return StringUtils.isEmpty(parentPath) ? "" : parentPath;
	}

	@Override
	public String getFullPath() {
		// A task entry has no separate file name part, so its full path is the same as its parent
		// path.
		return getParentPath();
	}

}
