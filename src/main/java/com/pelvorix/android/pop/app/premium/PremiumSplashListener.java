/*
 * Callback that receives splash data and an elapsed flag on show.
 */
package com.pelvorix.android.pop.app.premium;

public interface PremiumSplashListener {
    void onShow(PremiumSplashInfoData splashInfoData, boolean elapsed);
}
