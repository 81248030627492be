/*
 * Each constructor sets one key, leaving the other at 0 or null.
 */
package com.pelvorix.android.pop.app.finder.data;

public class FinderKeyedData {
	public int numericKey;
	public String stringKey;

	public FinderKeyedData(int key) {
		numericKey = key;
	}

	public FinderKeyedData(String key) {
		stringKey = key;
	}
}
