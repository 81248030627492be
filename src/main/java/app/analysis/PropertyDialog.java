/*
 * Shows the property view built by PropertyPresenter inside a BaseDialog with a title and a cancel
 * button that dismisses it. show() gives the presenter the created dialog before showing it, so
 * the presenter can refer to it.
 */
package app.analysis;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.FileSystemEntry;
import com.file.android.filemanaget.R;

public class PropertyDialog {

	private PropertyPresenter presenter = null;
	
	
	public PropertyDialog(Activity act, FileSystemEntry file) {
		presenter = new PropertyPresenter(act, file);
	}

	public void show() {
		
		View layoutRoot = presenter.getRootView();
		
		BaseDialog.Builder builder = new BaseDialog.Builder(layoutRoot.getContext())
	        .setTitle(R.string.property_title);
		
		builder.setContentView(layoutRoot);
		builder.setNegativeButton(R.string.confirm_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		BaseDialog dialog = builder.create();
		
		presenter.dialog = dialog;
		
		dialog.show();
	
	}
	
}
