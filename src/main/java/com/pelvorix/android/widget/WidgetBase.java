/*
 * Base class holding a screen index starting at 0 and an empty anonymous SelectionCallback
 * delegate.
 */
package com.pelvorix.android.widget;

import android.content.Context;

public class WidgetBase {

	protected int screenIndex = 0;

	protected SelectionCallback delegate = new SelectionCallback() {
	};

	public WidgetBase(Context context) {
		delegate = new SelectionCallback() {
		};
	}

}
