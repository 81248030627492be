/*
 * Data class for an unlock card: the scene fields inherited from InfoShowScene plus the result
 * text.
 */
package com.pelvorix.android.pop.app.unlock.info;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;

/**
 * Texts and image of the card shown for a locked feature; result is the text shown once the
 * feature has been unlocked.
 */
public class InfoUnlockCard extends InfoShowScene {
    public String result;
}
