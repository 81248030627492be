package app.analysis;

/**
 * Told whether a file cast to a DLNA device started playing there.
 */
public interface DeviceCallback2 {
    void onCastResult(DlnaDevice device, boolean success);
}
