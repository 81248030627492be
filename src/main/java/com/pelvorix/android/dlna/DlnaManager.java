/*
 * Wraps the UPnP control point and the local renderer. The constructor gives ESMediaPlayers to
 * DlnaRenderer before init, so incoming casts reach those players; accept and reject forward to
 * their confirm and refuse calls. castFile chains two AVTransport actions, SetAVTransportURI then
 * Play, each run through the core manager's execute2. Only when both succeed is the device
 * recorded and success reported; a failure at either step reports false. Results reach the
 * callback through a zero-delay FexApplication post, not inline.
 */
package com.pelvorix.android.dlna;

import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.dlna.render.DlnaRenderer;
import com.pelvorix.fs.FileSystemEntry;

import app.analysis.CastNotificationManager;
import app.analysis.CastResultCallback;
import app.analysis.DlnaDevice;
import app.analysis.DlnaUtils;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.TransportState;

/**
 * The app's side of DLNA. Made on first use, it starts the UPnP engine with this phone published
 * as a renderer whose cast requests the user accepts or refuses; it holds the device that casting
 * goes to, and casts files to a device.
 */
public class DlnaManager {
    private static DlnaManager instance;

    private final ESMediaPlayers mediaPlayers = new ESMediaPlayers();
    /**
     * Volatile so that a device set from an action callback is seen by readers on any thread.
     */
    private volatile DlnaDevice currentDevice;

    private DlnaManager() {
        DlnaRenderer renderer = DlnaRenderer.getInstance();
        // The players are set before init, so the renderer has them from its start.
        renderer.setMediaPlayers(mediaPlayers);
        renderer.init(FexApplication.getInstance());
    }

    /**
     * Synchronized so that two first callers can't each build a manager and init the renderer
     * twice.
     */
    public static synchronized DlnaManager getInstance() {
        if (instance == null) {
            instance = new DlnaManager();
        }
        return instance;
    }

    public DlnaDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Chooses the device to cast to; null clears the choice.
     */
    public void setCurrentDevice(DlnaDevice device) {
        currentDevice = device;
    }

    /** The name under which this phone is seen as a renderer. */
    public String getLocalDeviceName() {
        return com.pelvorix.dlna.core.DlnaManager.getInstance().getDeviceName();
    }

    public ESMediaPlayers getMediaPlayers() {
        return mediaPlayers;
    }

    /** The user accepted the cast another device asked for: it plays. */
    public void acceptCastRequest() {
        mediaPlayers.confirmPlay();
    }

    /** The user refused the cast another device asked for: it stops. */
    public void rejectCastRequest() {
        mediaPlayers.refusePlay();
    }

    /**
     * Sends the file to the device and plays it there. The device fetches it from this phone; the
     * metadata tells it that this app sends it, from this phone's renderer. Once it plays, the
     * device is the current one, its row is refreshed and the cast notification shows.
     */
    public void castFile(final DlnaDevice device, FileSystemEntry file, final CastResultCallback callback) {
        // AVTransport is the UPnP service that takes a media URI and plays it, so a device without
        // it can't be cast to.
        final Service service = device.getDevice().findService(new UDAServiceType("AVTransport"));
        final String url = PathUtils.getStreamUrl(file.getAbsolutePath(), true);
        // A missing service or an empty stream url fails at once, without sending anything to the
        // device.
        if (service == null || TextUtils.isEmpty(url)) {
            notifyResult(callback, device, false);
            return;
        }
        String metaData = DlnaUtils.buildQueryString(1, DlnaUtils.getDeviceUdn().getIdentifierString());
        // InstanceID "0" is the default transport instance in the AVTransport standard.
        ActionInvocation setUri = new ActionInvocation(service, "SetAVTransportURI")
                .setInput("InstanceID", "0").setInput("CurrentURI", url).setInput("CurrentURIMetaData", metaData);
        execute(new CastAction(setUri, device, callback) {
            @Override
            public void success(ActionInvocation invocation) {
                // Play is sent only after the device accepts the URI. If SetAVTransportURI fails,
                // CastAction.failure reports false and Play is never sent. Speed "1" means normal
                // playback.
                ActionInvocation play = new ActionInvocation(service, "Play")
                        .setInput("InstanceID", "0").setInput("Speed", "1");
                execute(new CastAction(play, device, callback) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        // State is recorded only after Play succeeds, so a failed cast leaves the
                        // current device unchanged.
                        device.setCurrentUri(url);
                        device.setTransportState(TransportState.PLAYING);
                        setCurrentDevice(device);
                        com.pelvorix.dlna.core.DlnaManager.getInstance().addDeviceEntry(device);
                        // The notice is posted rather than shown here, so it runs outside the UPnP
                        // action callback.
                        FexApplication.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CastNotificationManager.getInstance().showDeviceNotice();
                            }
                        }, 0);
                        notifyResult(callback, device, true);
                    }
                });
            }
        });
    }

    private void execute(ActionCallback action) {
        com.pelvorix.dlna.core.DlnaManager.getInstance().execute2(action);
    }

    /**
     * Static so that the static CastAction can call it too. A null callback means the result is
     * dropped.
     */
    private static void notifyResult(final CastResultCallback callback, final DlnaDevice device, final boolean success) {
        if (callback != null) {
            FexApplication.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onCastResult(device, success);
                }
            }, 0);
        }
    }

    /** An action of a cast; a failure ends the cast. */
    private abstract static class CastAction extends ActionCallback {
        private final DlnaDevice device;
        private final CastResultCallback callback;

        CastAction(ActionInvocation invocation, DlnaDevice device, CastResultCallback callback) {
            super(invocation);
            this.device = device;
            this.callback = callback;
        }

        /**
         * Shared by both steps, so either step's failure reports false for that step; success
         * handling is left to each step.
         */
        @Override
        public void failure(ActionInvocation invocation, String defaultMsg) {
            notifyResult(callback, device, false);
        }
    }
}
