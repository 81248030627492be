/*
 * One callback that reports, for each device, whether a cast started playing.
 */
package app.analysis;

/**
 * Told whether a file cast to a DLNA device started playing there.
 */
public interface CastResultCallback {
    void onCastResult(DlnaDevice device, boolean success);
}
