/*
 * Builds a single-line text field for entering a document extension and checks the text before
 * passing it to a ResultListener. While the user types, an input filter limits the text to 20
 * bytes in the platform default encoding. confirm is triggered by the Enter key and is also public
 * for callers. It repeats the byte limit, strips one leading dot, rejects empty or invalid names
 * and then dismisses the dialog. The caller places getInputView in its own layout and registers
 * the listener.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.analysis.DensityUtils;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.Toaster;
import com.pelvorix.fs.util.FormatUtils;
import com.file.android.filemanaget.R;

class InputDialogHelper {
	EditText inputField;
	Activity activity;
	Dialog dialog;
	/**
	 * When true, confirm also rejects text that FormatUtils does not accept as a file name.
	 */
	boolean checkFileChars = true;
	DocumentFormatDialog.ResultListener listener = null;
	public InputDialogHelper(final Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
		inputField = new EditText(activity);
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		inputField.setBackgroundResource(R.drawable.popupbox_input_bg);
		int padding = DensityUtils.dipToPx(activity, 6.0f);
		inputField.setPadding(padding, 0, padding, 0);
		inputField.setTextColor(ThemeManager.getInstance().getColor(R.color.popupbox_content_text));
		inputField.setSingleLine();
		inputField.setHint(activity.getResources().getString(R.string.input_document_ext));
		
		inputField.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down confirms and consumes the event, so the single-line field
				// never inserts a newline.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					confirm();
					return true;
				}
				return false;
			}
		});
		
		InputFilter[] filters = new InputFilter[1];
		// This filter overrides LengthFilter's own filter, so the limit counts encoded bytes, not
		// characters. A character that encodes to several bytes uses several of the 20.
		filters[0] = new InputFilter.LengthFilter(20) {
			long lastToastTime = 0;
			public CharSequence filter(CharSequence source, int start, int end, 
					Spanned dest, int dstart, int dend) {
				int destLength = dest.subSequence(0, dstart).toString().getBytes().length;
				destLength += dest.subSequence(dend, dest.length()).toString().getBytes().length;
				
				int sourceLength = source.subSequence(start, end).toString().getBytes().length;
				
				// destLength is the kept text outside the replaced range. With no room left, the
				// insertion is dropped and a toast shows at most once per second.
				int avaliable = 20 - destLength;
				if ( avaliable <= 0){
					long curTime = System.currentTimeMillis();
					if ( curTime - this.lastToastTime > 1000 ){
						Toaster.showText(activity,
								activity.getString(R.string.msg_document_ext_too_long), 
								Toast.LENGTH_SHORT);
						this.lastToastTime = curTime;
					}
					return "";
				}
				else if ( avaliable >= sourceLength ){
					return null;
				}
				else {
					if ( end <= start ){
						return "";
					}
					// Trims the insertion from its end until it fits. For example, with 18 bytes
					// kept and "xyz" pasted, 2 bytes are free, so end drops until only "xy" is
					// returned.
					while ( destLength + sourceLength > 20){
						end--;
						if ( end <= start){
							return "";
						}
						sourceLength = source.subSequence(start, end).toString().getBytes().length;
					}
					return source.subSequence(start, end);
				}
			}
		};
		inputField.setFilters(filters);
	}
	
	public void setListener(DocumentFormatDialog.ResultListener listener){
		this.listener = listener;
	}
	
	public boolean confirm(){
		String v = inputField.getText().toString().trim().trim();
		// Only one leading dot is removed, so ".txt" becomes "txt" and "..txt" becomes ".txt".
		if ( v.startsWith(".")){
			v = v.substring(1);
		}
		// Applies the same 20-byte limit as the filter, but to the trimmed value that is handed
		// on.
		if ( v.getBytes().length > 20 ){
			Toaster.showText(activity,
					activity.getString(R.string.msg_document_ext_too_long), 
					Toast.LENGTH_SHORT);
			return false;
		}
		
		if (v.length() < 1) {
			Toaster.showText(activity,
					activity.getString(R.string.msg_document_ext_is_empty),
					Toast.LENGTH_SHORT);
			return false;
		}
		
		if (this.checkFileChars){
			if ( !FormatUtils.isValidFileName(v)){
				Toaster.showText(activity,
						activity.getString(R.string.msg_document_ext_has_spec_char), 
						Toast.LENGTH_SHORT);
				return false;
			}
		}
		
		if ( this.listener != null ){
			this.listener.onResult(v);
		}
		// The dialog is dismissed only after every check passes. A false return leaves it open for
		// correction.
		dialog.dismiss();
		return true;
	}
	
	public View getInputView(){
		return inputField;
	}
}
