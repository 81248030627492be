/*
 * Image view showing one of three checkbox drawables, for states 0, 1 and 2, and remembering which
 * state is shown.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.file.android.filemanaget.R;

public class TripleStateCheckBox extends ImageView {
	int state = 0;

	public TripleStateCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TripleStateCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
	}

	public int getCheckBoxState() {
		return state;
	}

	/**
	 * Only 0, 1 and 2 are handled; any other value leaves both the image and the stored state
	 * unchanged.
	 */
	public void setChecked(int status) {
		if (status == 2) {
			setImageResource(R.drawable.btn_checkbox_pressed);
			state = 2;
		} else if (status == 1) {
			setImageResource(R.drawable.btn_checkbox_other);
			state = 1;
		} else if (status == 0) {
			setImageResource(R.drawable.btn_checkbox_normal);
			state = 0;
		}
	}
}
