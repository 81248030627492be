/*
 * Records the chain of screen or feature sources that led to a place in the app, newest last, and
 * carries it between components inside Intents as a Parcelable extra. Callers start a route with
 * create or fromIntent, extend it with add, and write its most recent entries into an analytics
 * JSONObject with toJson. fromIntent either continues the route found under trace_from or starts a
 * new one, so each screen extends the path it was opened from.
 */
package com.pelvorix.android.statistics;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class TraceRoute implements Parcelable, Serializable {

	
	public static final String KEY_SOURCE = "trace_from";
	/**
	 * Prefix for the numbered keys toJson writes; From1 is always the newest entry.
	 */
	private static final String KEY_FROM_PREFIX = "From";
	public static final String VALUE_FROM_HOME = "Home";
	public static final String VALUE_FROM_PREMIUM_SPLASH = "PremiumSplash";
	public static final String VALUE_FROM_LOG_HEADER = "LogHeader";
	public static final String VALUE_FROM_LEFT_NAVI = "LeftNavi";
	public static final String VALUE_FROM_LOCAL = "Local";
	public static final String VALUE_FROM_THEME_ACTIVITY = "ThemeAct";
	public static final String VALUE_FROM_EDITOR_THEME = "EditorTheme";
	public static final String VALUE_FROM_EDITOR_HIGHLIGHT = "EditorHighlight";
	public static final String VALUE_FROM_ADUNLOCK = "ADUnlock";
	public static final String VALUE_FROM_PREMIUM = "PremiumPage";
	public static final String VALUE_FROM_TEST = "Test";
	public static final String VALUE_FROM_TBD = "TBD";
	
	public static final String VALUE_FROM_MORE_AUTOBAK = "MoreAbak";
    public static final String VALUE_FROM_UPGRADE = "premium_upgrade";

    public static final String VALUE_FROM_LOCAL_BANNER = "localBanner";
    public static final String VALUE_FROM_RECALL_DIALOG = "RecallDialog";
    public static final String VALUE_FROM_RETAIN_DIALOG = "retainDialog";
    public static final String VALUE_FROM_AUTOBACKUP_DIALOG = "AbakDialog";
    public static final String VALUE_FROM_AUTOBACKUP_BANNER = "AbakBanner";
    public static final String VALUE_FROM_AUTOBAK_MAIN_PAGE = "AbakMain";
    public static final String VALUE_FROM_AUTOBAK_IMG = "AbakImg";
    public static final String VALUE_FROM_AUTOBAK_FOLDER = "AbakFolder";
    public static final String VALUE_FROM_AUTOBAK_VIDEO = "AbakVideo";
    public static final String VALUE_FROM_AUTOBAK_AUDIO = "AbakAudio";
    public static final String VALUE_FROM_MOD_IMG = "ImgMod";
    public static final String VALUE_FROM_MOD_VIDEO = "VideoMod";
    public static final String VALUE_FROM_MOD_AUDIO = "AudioMod";


    /**
     * Ordered oldest first; add appends, so the last element is the most recent source.
     */
    private final ArrayList<String> mFroms;

	public static TraceRoute create(String... froms) {
		return new TraceRoute(froms);
		
	}
	
	private TraceRoute(String... froms) {
		// Copied into a new ArrayList because Arrays.asList is fixed-size and add would otherwise
		// throw.
		mFroms = new ArrayList<String>(Arrays.asList(froms));
	}
	
	public void add(String from) {
		mFroms.add(from);
	}

	public void toJson(JSONObject json) {
		toJson(json, 3);
	}

	public void toJson(JSONObject json, int size) {
		try {
			int s =  mFroms.size();
			// Walks back from the newest entry, stopping after size entries or at the list start.
			// With A, B, C, D and size 3: From1=D, From2=C, From3=B, and A is left out.
			for(int i = s-1; i >=0 && i >= s - size; i--) {
				String f = mFroms.get(i);
				json.put(KEY_FROM_PREFIX + (s-i), f);
			}
		} catch (Throwable e) {
			// JSONException from put is checked; sneakyThrow rethrows it unchanged without the
			// method declaring it.
			throw sneakyThrow(e);
		}
	}
	
	protected TraceRoute(Parcel in) {
		// Reads the list in the same form writeToParcel writes it, so the two must change
		// together.
		mFroms = in.createStringArrayList();
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(mFroms);
	}

    @Override
    public int describeContents() {
        return 0;
    }

	public static final Parcelable.Creator<TraceRoute> CREATOR = new Parcelable.Creator<TraceRoute>() {
		@Override
		public TraceRoute createFromParcel(Parcel in) {
			return new TraceRoute(in);
		}

		@Override
		public TraceRoute[] newArray(int size) {
			return new TraceRoute[size];
		}
	};

	public void toIntent(Intent i) {
		// The cast is needed because the class is both Parcelable and Serializable, which makes
		// putExtra ambiguous; it picks the Parcelable form that fromIntent reads back.
		i.putExtra(KEY_SOURCE, (Parcelable) this);
	}
	
	public static TraceRoute fromIntent(Intent intent, String from) {
		TraceRoute traceRoute = intent.getParcelableExtra(TraceRoute.KEY_SOURCE);
		if(traceRoute == null) {
			traceRoute = TraceRoute.create(from);
		} else {
			// Appends to the instance unparcelled from the Intent and returns that extended route.
			traceRoute.add(from);
		}
		return traceRoute;
	}
	
	public static TraceRoute fromIntent(Intent intent) {
		TraceRoute traceRoute = intent.getParcelableExtra(TraceRoute.KEY_SOURCE);
		if(traceRoute == null) {
			// With no route in the Intent the source is recorded as TBD; an existing route is
			// returned without adding anything.
			traceRoute = TraceRoute.create(VALUE_FROM_TBD);
		}
		return traceRoute;
	}

	public TraceRoute copy() {
		// Builds a fresh list, so adding to the copy leaves this route unchanged.
		String[] arr = new String[mFroms.size()];
		mFroms.toArray(arr);
		return TraceRoute.create(arr);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable is thrown as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
