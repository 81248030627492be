/*
 * Fills a preference fragment from an XML resource, then hands the same resource id and the
 * resulting preference screen to a PreferenceInflater's apply.
 */
package com.pelvorix.android.pop.esclasses;

import android.annotation.SuppressLint;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class BasePreferenceFragment extends PreferenceFragment {
	public BasePreferenceFragment() {
		super();
	}
	
	@Override
	public void addPreferencesFromResource(int preferencesResId) 
	{
		super.addPreferencesFromResource(preferencesResId);
		final PreferenceInflater inflater = new PreferenceInflater(this.getActivity());
		inflater.apply(preferencesResId, this.getPreferenceScreen());
		
	}
}
