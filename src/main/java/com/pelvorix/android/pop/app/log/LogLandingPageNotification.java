/*
 * When this user-state scene is displayed in its first range, it builds and shows a heads-up
 * notification. The base notification is copied into an InfoLoggerLandingPageSceneNotification
 * with style 1. Title, icon and highlight range then come from LandingSceneNotifier: action type
 * 52 uses the app-files values with the main styler, and any other type uses the unknown-files
 * values with the alternate styler. SceneLauncher finally posts it, and LogLandingPageScene later
 * reads the same action type to react to clicks.
 */
package com.pelvorix.android.pop.app.log;

import app.analysis.LandingSceneNotifier;
import app.analysis.SceneLauncher;
import app.analysis.UserStateScene;

public class LogLandingPageNotification extends UserStateScene {
	public LogLandingPageNotification(int sceneType, int sceneActionType) {
		super(sceneType, sceneActionType);
	}

	@Override
	protected void onDisplay() {
		super.onDisplay();
		// Outside the first range the base display still runs, but no notification is posted.
		if (isFirstRange()) {
			InfoLoggerLandingPageSceneNotification infoLoggerNotification = new InfoLoggerLandingPageSceneNotification();
			// The copy happens before the style fields are set, so the values assigned below take
			// precedence over whatever createNotification supplied.
			infoLoggerNotification.copy(createNotification());
			infoLoggerNotification.notificationStyle = 1;
			infoLoggerNotification.isHeadUp = true;
			if (sceneActionType == 52) {
				String fileNotificationTitle = LandingSceneNotifier.getInstance().getAppFilesTitle();
				int fileNotificationIcon = LandingSceneNotifier.getInstance().getAppFilesIconRes();
				int[] fileNotificationHighlightRange = LandingSceneNotifier.getInstance().getAppFilesHighlightRange();
				LandingPageNotificationStyler.applyLandingPageStyle(infoLoggerNotification, infoLoggerNotification.style,
						fileNotificationTitle, fileNotificationIcon, fileNotificationHighlightRange);
			} else {
				String fileNotificationTitle = LandingSceneNotifier.getInstance().getUnknownFilesTitle();
				int fileNotificationIcon = LandingSceneNotifier.getInstance().getUnknownFilesIconRes();
				int[] fileNotificationHighlightRange = LandingSceneNotifier.getInstance().getUnknownFilesHighlightRange();
				LandingPageNotificationStyler.applyLandingPageStyleAlt(infoLoggerNotification, infoLoggerNotification.style,
						fileNotificationTitle, fileNotificationIcon, fileNotificationHighlightRange);
			}
			// The styled notification is handed to the launcher only after one of the two branches
			// has filled in its content.
			SceneLauncher.showNotification(getContext(), infoLoggerNotification);
		}
	}
}
