/*
 * Reacts to the user clicking or dismissing the landing-page log notification. Action type 52
 * selects the app-files variant and any other type selects the unknown-files variant. onShow opens
 * the log activity with the matching key and reports a click event. onCancel reports a show event
 * and resets the matching size in LandingSceneNotifier. Both attach the notification style to the
 * event as JSON.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.statistics.EventReporter;

import app.analysis.LandingSceneNotifier;
import app.analysis.NotificationSceneBase;

import org.json.JSONObject;

public class LogLandingPageScene extends NotificationSceneBase {
	public LogLandingPageScene(Context context, InfoShowSceneNotification showScene) {
		super(context, showScene);
	}

	@Override
	public void onShow() {
		InfoLoggerLandingPageSceneNotification showScene = (InfoLoggerLandingPageSceneNotification) sceneInfo;
		if (sceneInfo.sceneActionType == 52) {
			// Action type 52 opens the app-files log key. This matches the type that
			// LogLandingPageNotification styles with app-files content.
			LandingSceneNotifier.getInstance().openLogActivity(LandingSceneNotifier.appFilesLogKey);
		} else {
			LandingSceneNotifier.getInstance().openLogActivity(LandingSceneNotifier.unknownFilesLogKey);
		}
		// Errors from building the JSON or reporting the event are only printed. The log activity
		// has already been opened at this point.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("style", sceneInfo.style);
			String action;
			if (sceneInfo.sceneActionType == 52) {
				action = "noti_appsum_click";
			} else {
				action = "noti_spacesum_click";
			}
			EventReporter.getInstance().reportEvent(action, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel() {
		// The event is named "show" although it fires on cancel, and the size counter for that
		// variant is reset in the same branch.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("style", sceneInfo.style);
			String action;
			if (sceneInfo.sceneActionType == 52) {
				action = "noti_appsum_show";
				LandingSceneNotifier.getInstance().resetAppFilesSize();
			} else {
				action = "noti_spacesum_show";
				LandingSceneNotifier.getInstance().resetUnknownFilesSize();
			}
			EventReporter.getInstance().reportEvent(action, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
