/*
 * Preference activity whose resources pass through ThemedResources.wrap and whose preference XML
 * is also handed to a PreferenceInflater after the standard load. As a SceneActivityHost it posts
 * work through a Handler created in onCreate. It forwards each activity result to listeners held
 * in a lazily created list, in the order they were added.
 */
package com.pelvorix.android.pop.esclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;

import app.analysis.SceneActivityHost;

import java.util.ArrayList;

public class ThemedPreferenceActivity extends PreferenceActivity implements SceneActivityHost {

	private Handler handler;

	/**
	 * Listener list for activity results.
	 */
	ArrayList<BaseActivity.ActivityResultListener> resultListeners = null;

	public synchronized Resources getResources() {
		return ThemedResources.wrap(super.getResources());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// prepareActivity is a subclass hook that runs before the decor view is fetched and before
		// super.onCreate, so setup that must come first belongs there.
		prepareActivity();
		getWindow().getDecorView();
		super.onCreate(savedInstanceState);
		// The handler exists only from here on, so post must not be called before onCreate.
		handler = new Handler();
	}

	protected void prepareActivity() {
	}

	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		super.addPreferencesFromResource(preferencesResId);
		final PreferenceInflater inflater = new PreferenceInflater(this);
		inflater.apply(preferencesResId, getPreferenceScreen());
	}

	@Override
	public void post(Runnable runnable) {
		handler.post(runnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list stays null until the first addListener, so results that arrive before any
		// registration are dropped.
		if (resultListeners != null) {
			for (BaseActivity.ActivityResultListener listener : resultListeners) {
				listener.onResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void addListener(BaseActivity.ActivityResultListener listener) {
		if (resultListeners == null) {
			resultListeners = new ArrayList<>();
		}
		resultListeners.add(listener);
	}

	@Override
	public void removeListener(BaseActivity.ActivityResultListener listener) {
		if (resultListeners == null) {
			return;
		}
		resultListeners.remove(listener);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getHostContext() {
		return this;
	}
}
