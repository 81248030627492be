/*
 * Declares no members and is visible only inside this package.
 */
package com.pelvorix.android.widget;

interface SelectionCallback {
	 
}
