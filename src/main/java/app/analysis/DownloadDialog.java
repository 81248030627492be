/*
 * Builds the dialog where the user types a download URL and an optional file name, then starts the
 * download. Button handlers read both fields only when clicked. A name that is present must pass
 * FormatUtils.isValidFileName, and the URL must pass isValidUrl; otherwise a toast is shown and
 * the dialog stays open. With the Pcs feature enabled there are two buttons. One queues a local
 * DownloadTask on TaskManager, and the other sends the URL to a PcsDownloadTask. Without the
 * feature, a single button passes the URL and name to DownloaderActivity.startDownload.
 */
package app.analysis;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.DownloaderActivity;
import com.pelvorix.android.pop.esclasses.WrappedLayoutInflater;
import com.pelvorix.android.pop.utils.FeatureCheck;
import com.pelvorix.android.statistics.EncryptStatistics;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.pcs.PcsLoginDialog.ResultCallback;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

public class DownloadDialog extends BaseDialog {
	/**
	 * Read only inside the button listeners, so edits made after construction are what gets
	 * downloaded.
	 */
	private EditText urlInput;
	private EditText nameInput;

	public DownloadDialog(final Activity activity){
		this(activity, null);
	}

	public DownloadDialog(final Activity activity, final String defURL) {
		super(activity);
		setTitle(R.string.action_download);
		final View view = WrappedLayoutInflater.wrap(activity).inflate(R.layout.new_download, null);

		setContentView(view);
		// Six dip converted to pixels, used as left and right padding on both inputs; top and
		// bottom padding are set to zero.
		int paddingH = DensityUtils.dipToPx(activity, 6f);
		urlInput = (EditText)view.findViewById(R.id.download_location);
		// A null or empty default leaves the field with its layout text.
		if( StringUtils.isNotEmpty(defURL) ){
			urlInput.setText(defURL);
		}
		urlInput.setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
		urlInput.setBackgroundResource(R.drawable.popupbox_input_bg);
		urlInput.setPadding(paddingH, 0, paddingH, 0);

		nameInput = (EditText)view.findViewById(R.id.download_name);
		nameInput.setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
		nameInput.setBackgroundResource(R.drawable.popupbox_input_bg);
		nameInput.setPadding(paddingH,0, paddingH, 0);

		// The Pcs build reuses the cancel-button slot for the Pcs download, so the dialog has no
		// plain cancel button in that mode.
		if ( FeatureCheck.isPcsEnabled() ) {
            setConfirmButton(activity.getText(R.string.download_now), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = urlInput.getText().toString().trim();
                    // An empty name is allowed and skips the file-name check; only a non-empty
                    // name with characters rejected by isValidFileName stops the flow here.
                    if(StringUtils.isNotEmpty(nameInput.getText()) && !FormatUtils.isValidFileName(nameInput.getText().toString())){
                        Toaster.showText(activity, activity.getString(R.string.msg_filename_has_spec_char), Toast.LENGTH_SHORT);
                        return ;
                    }
                    // isValidUrl shows its own toast on failure, so this branch simply does
                    // nothing and the dialog stays open for correction.
                    if ( isValidUrl(url) ) {
                        dialog.dismiss();
                        // Local downloads go to the folder from AppSettings.getDownloadPath.
                        String folder = AppSettings.getInstance().getDownloadPath();
                        final String title = activity.getString(R.string.action_download);
                        Task downloadTask = new DownloadTask(FileSystemManager.getInstance(activity), url, folder);
                        String name = nameInput.getText().toString();
                        // The "title" field is set only for a non-empty name; otherwise the task
                        // is left to choose its own name.
                        if(StringUtils.isNotEmpty(name)){
                            downloadTask.putField("title", name);
                        }
                        // Description is the action label, a space, then
                        // PathUtils.getFileName(url).
                        downloadTask.setDescription(title.concat(" ").concat(PathUtils.getFileName(url)));
                        downloadTask.addPostListener(new PostListener() {
                            @Override
                            public void onPostTask(Task task, boolean success) {
                                // Reports the outcome under the "local" tag with the task's result
                                // code, whether or not it succeeded.
                                EncryptStatistics.reportTaskResult("local", "", task.getResult().code);
                            }
                        });
                        // Downloads are kept in the download manager's list.
                        TaskManager.getInstance().addTask(downloadTask);
                        // Started only after it is registered with TaskManager, so the list can
                        // track it from its first status change.
                        downloadTask.start();
                    }
                }
            });

			// Unlike the local button, this handler checks the name before reading the URL; both
			// checks still run before anything is dismissed.
			setCancelButton(activity.getText(R.string.download_pcs), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(StringUtils.isNotEmpty(nameInput.getText()) && !FormatUtils.isValidFileName(nameInput.getText().toString())){
						Toaster.showText(activity, activity.getString(R.string.msg_filename_has_spec_char), Toast.LENGTH_SHORT);
						return ;
					}
					final String url = urlInput.getText().toString().trim();
					if ( isValidUrl(url) ) {
						dialog.dismiss();
						// A non-empty Pcs download path means a folder is already configured, so
						// the task can start at once.
						String folder = AppSettings.getInstance().getPcsDownloadPath();
						// With no Pcs folder configured, the task is created only after a
						// successful login returns a token; otherwise nothing starts.
						if(StringUtils.isEmpty((CharSequence) folder)) {
							ResultCallback callback = new ResultCallback(){
								@Override
								public void onResult(boolean isLogin, String account, String token) {
									if(isLogin && StringUtils.isNotEmpty((CharSequence) token)){
										// The name is read from the input when the callback fires,
										// not when the button was pressed. The download goes to
										// the disk's files folder.
										new PcsDownloadTask(FileSystemManager.getInstance(activity), PathUtils.getPcsRootPath() + "/files", url, nameInput.getText().toString()).start();
									}
								}
							};
							// The third argument is passed as null; the callback is the only path
							// that creates a task here.
							DownloaderActivity.showPcsLoginDialog(activity, callback, null);
						} else {
							// The name is passed even when empty; here it is not turned into a
							// "title" field the way the local task does.
							PcsDownloadTask downloadTask = new PcsDownloadTask(FileSystemManager.getInstance(activity), folder, url, nameInput.getText().toString());
							downloadTask.addPostListener(new PostListener() {
								@Override
								public void onPostTask(Task task, boolean success) {
									// Same reporting as the local path, tagged "pcs".
									EncryptStatistics.reportTaskResult("pcs", "", task.getResult().code);
								}
							});
							TaskManager.getInstance().addTask(downloadTask);
							downloadTask.start();
						}
					}
				}
			});
        } else {
            // Without Pcs, the download is handed to DownloaderActivity with null for its third
            // argument, and no task is built here.
            setSingleButton(activity.getText(R.string.download_now), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
					if(StringUtils.isNotEmpty(nameInput.getText()) && !FormatUtils.isValidFileName(nameInput.getText().toString())){
						Toaster.showText(activity, activity.getString(R.string.msg_filename_has_spec_char), Toast.LENGTH_SHORT);
						return ;
					}
                    String url = urlInput.getText().toString().trim();
                    if ( isValidUrl(url) ) {
                        dialog.dismiss();
                        DownloaderActivity.startDownload(activity, url, null, nameInput.getText().toString());
                    }
                }
            });
        }
		requestInputMethod();
	}

	private boolean isValidUrl(String url) {
		boolean ret = false;
		if ( StringUtils.isNotEmpty(url) ) {
			// Lower-casing only the local copy keeps the caller's URL unchanged for the download.
			url = url.toLowerCase();
			if ( url.startsWith("ftp://") || url.startsWith("ftps://") || url.startsWith("sftp://") || url.startsWith("http://") || url.startsWith("https://") ) {
                ret = true;
            }
		}
		if ( !ret ) {
			Toaster.showResource(getContext(), R.string.url_invalid, Toast.LENGTH_SHORT);
		}
		return ret;
	}
}
