/*
 * Shows a single-choice dialog for picking a line terminator code and reports the pick to a
 * listener when OK is pressed, and offers static helpers for the codes. The codes are 0 for
 * "\r\n", 1 for "\n" and 2 for "\r", shared by detectLineTerminator and terminatorToString. The
 * dialog is built on the first showDialog call and reshown on later calls.
 */
package com.pelvorix.android.pop.app.editor;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.ui.dialog.BaseDialog;
import com.file.android.filemanaget.R;

public class LineTerminatorDialog {
	private Context context;
	private TerminatorListener listener;
	private BaseDialog dialog = null;
	/**
	 * Follows the user's taps and is the value passed to the listener on OK.
	 */
	private int selected = 0;
	/**
	 * Used only as the initially checked item when the dialog is first built.
	 */
	private int _selected = selected;
	
	public interface TerminatorListener {
		void onTerminatorSelected(int selected);
	}
	
	public LineTerminatorDialog(Context context, int selected, TerminatorListener listener) {
		this.context = context;
		this.listener = listener;
		this.selected = selected;
		this._selected = selected;
	}
	
	public void showDialog() {
		// Because the dialog is kept after the first build, later calls reuse the same instance
		// and its checked-item setup.
		if (dialog == null) {
			String[] items = context.getResources().getStringArray(R.array.line_terminator_entries);
		    dialog = 
		            new BaseDialog.Builder(context)
		                    .setTitle(R.string.line_terminator)
		                    .setSingleChoiceItems(items, _selected,
		    						new DialogInterface.OnClickListener() {
		                                @Override
		                                public void onClick(DialogInterface dialog, int which) {
		                                    // A tap only records the choice; nothing is reported
		                                    // until OK.
		                                    selected = which;
		                                }
		                            }).setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
		                                @Override
		                                public void onClick(DialogInterface dialog, int which) {
		                                    // The listener is optional; with null, OK only
		                                    // dismisses.
		                                    if (listener != null) {
		                                    	listener.onTerminatorSelected(selected);
		                                    }
		                                    dialog.dismiss();
		                                }
		                            }).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
		                                @Override
		                                public void onClick(DialogInterface dialog, int which) {
		                                	_selected = selected;
		                                    dialog.dismiss();
		                                }
		                            }).show();
		} else {
			dialog.show();
		}
	}
	
	/**
	 * 判断行分隔符
	 */
	public static int detectLineTerminator(char[] cbuf) {
		// The first \r or \n found decides the result and the scan stops there. For example,
		// "a\r\nb" gives 0, "a\rb" gives 2 and "a\nb" gives 1. A null buffer or one with no
		// terminator gives the default 1.
		int selected = 1;	// 默认\n
		if (cbuf == null) {
			return selected;
		}
		for (int i = 0; i < cbuf.length; i ++) {
			if (cbuf[i] == '\r' && i + 1 < cbuf.length && cbuf[i + 1] == '\n') {
				selected = 0;
				break;
			} else if (cbuf[i] == '\r' && (i + 1 >= cbuf.length || cbuf[i + 1] != '\n')) {
				// A \r at the buffer's last index counts as a bare \r, since no following
				// character can be checked.
				selected = 2;
				break;
			} else if (cbuf[i] == '\n') {
				selected = 1;
				break;
			}
		}
		return selected;
	}
	
	/**
	 * Any code other than 0 or 2 maps to "\n".
	 */
	public static String terminatorToString(int terminator) {
		if (terminator == 0) {
			return "\r\n";
		} else if (terminator == 2) {
			return "\r";
		} else {
			return "\n";
		}
	}
}
