/*
 * Robolectric tests of the app's DLNA side in both directions. Before each test, the DlnaManager
 * and DlnaRenderer singletons are cleared, a DlnaUpnpService is bound so the engine uses it, the
 * media store fake is installed, and the main activity is started. As a renderer, the phone is
 * driven through the control point of the same UPnP service: send builds an action on the local
 * MediaRenderer, runs it and waits for its callback. As a sender, TV devices are put into the
 * registry, and the tests follow the device page or the device chooser to the actions the TV's
 * RemoteService records. Screens that may hold port 8080 are finished after each test.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.CastScreenPhoneRecommendDialog;
import com.pelvorix.android.ui.dlna.dialog.CastScreenTvInstallDialog;
import com.pelvorix.android.ui.dlna.dialog.ChooseDevicesDialog;
import com.pelvorix.android.ui.dlna.dialog.DeviceRecommendDialog;
import com.pelvorix.android.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.dlna.core.DlnaUpnpService;
import com.pelvorix.dlna.render.DlnaRenderer;
import com.pelvorix.dlna.render.player.PlayerProxy;
import com.pelvorix.fs.FileSystemManager;
import com.zenberix.runtime.PermissionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.analysis.DlnaDevice;

/** DLNA: this phone as a renderer that other devices cast to, and casting a file to a TV. */
@RunWith(RobolectricTestRunner.class)
public class MediaDlnaTest {
    /**
     * The URI every cast request uses; requestScreen checks that the started intent carries it.
     * The app's own casts send metadata starting is_es_device=1, as a test below checks, so
     * OTHER_APP with 0 marks a request from elsewhere.
     */
    private static final String CAST_URI = "http://127.0.0.1:9/movie.mp4";
    /** What a control point of another app sends along. */
    private static final String OTHER_APP = "is_es_device=0&device_udn=phone-2";

    private Application app;
    private FileExplorerActivity main;
    /** Request screens shown, closed after each test so that none keeps port 8080. */
    private final List<Activity> screens = new java.util.ArrayList<>();

    @After
    public void closeScreens() {
        for (Activity a : screens) {
            // Screens already finishing, such as those a button closed, are skipped.
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }

    @Before
    public void startDlna() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PermissionState.getInstance().setState(-1);
        for (Class<?> c : new Class<?>[]{DlnaManager.class, com.pelvorix.dlna.core.DlnaManager.class, DlnaRenderer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // Three singletons are cleared, two of them classes named DlnaManager in different
            // packages, so each test builds its engine anew.
            f.set(null, null);
        }
        // The system runs the UPnP service that the engine binds.
        DlnaUpnpService service = Robolectric.buildService(DlnaUpnpService.class).create().get();
        // bindService for DlnaUpnpService now returns this instance's binder, so the engine and
        // the tests' control point share one UPnP service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DlnaUpnpService.class),
                service.onBind(new Intent()));
        MediaStoreFake.install();
        main = StartPath.startToMain();
        // The manager is created only after the binding is in place, then the main looper is run,
        // so the local renderer is registered when renderer() looks for it.
        DlnaManager.getInstance();
        StartPath.idle();
    }

    private static UpnpService upnp() {
        // The engine's UPnP service, reached through the core DlnaManager rather than the UI one.
        return com.pelvorix.dlna.core.DlnaManager.getInstance().getUpnpService().get();
    }

    private static LocalDevice renderer() {
        for (LocalDevice d : upnp().getRegistry().getLocalDevices()) {
            // Matches on the device type name alone; the first local MediaRenderer found is used.
            if ("MediaRenderer".equals(d.getType().getType())) {
                return d;
            }
        }
        throw new AssertionError("the phone's renderer is not published");
    }

    /** Runs one action as a control point on the network does, and returns it once it ended. */
    private static ActionInvocation send(String serviceType, String action, String... args) {
        // Every action addresses instance 0, and args must come as name, value pairs.
        Service service = renderer().findService(new UDAServiceType(serviceType));
        ActionInvocation invocation = new ActionInvocation(service, action).setInput("InstanceID", "0");
        for (int i = 0; i < args.length; i += 2) {
            invocation.setInput(args[i], args[i + 1]);
        }
        // Null until a callback runs, then true for success and false for failure, so waitFor can
        // tell a finished action from a pending one.
        final AtomicReference<Boolean> done = new AtomicReference<>();
        upnp().getControlPoint().execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation invocation) {
                done.set(true);
            }

            @Override
            public void failure(ActionInvocation invocation, String defaultMsg) {
                done.set(false);
            }
        });
        // Waits up to 500 tries of 20 ms. It then lets posted main-thread work run, so the caller
        // checks the result of the action and not a state in between.
        waitFor(() -> done.get() != null);
        StartPath.idle();
        // A failed action fails the test with the invocation's failure text.
        assertTrue(action + " failed: " + invocation.getFailure(), done.get());
        return invocation;
    }

    private static TransportState state() {
        // GetTransportInfo's TransportInfo output is reduced to its current transport state.
        return ((TransportInfo) send("AVTransport", "GetTransportInfo").getOutput("TransportInfo"))
                .getCurrentTransportState();
    }

    /** The cast request screen the renderer opened. */
    private Activity requestScreen() {
        waitFor(() -> {
            StartPath.idle();
            // peek leaves the intent queued so the check can repeat; getNextStartedActivity below
            // then takes it off the queue.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && RequestCastScreenToTVActivityDialog.class.getName().equals(next.getComponent().getClassName());
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CAST_URI, intent.getStringExtra("device_play_uri"));
        // Built from the started intent and recorded, so closeScreens finishes it after the test.
        Activity screen = Robolectric.buildActivity(RequestCastScreenToTVActivityDialog.class, intent).setup().get();
        screens.add(screen);
        return screen;
    }

    /** The app's player that the renderer drives, null while none plays. */
    private static PlayerProxy player() {
        // Instance 0 is the one send addresses; its proxy is null while nothing plays.
        return DlnaManager.getInstance().getMediaPlayers().get(new UnsignedIntegerFourBytes(0)).getPlayerProxy();
    }

    @Test
    public void aCastThatTheUserAcceptsPlaysHereAndFollowsTheControlPoint() {
        // Gives the shadow player a 60000 ms duration with no preparation delay for the URI, so it
        // can play with nothing served there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CAST_URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
        send("AVTransport", "SetAVTransportURI", "CurrentURI", CAST_URI, "CurrentURIMetaData", OTHER_APP);
        // Waiting for the user: the state stays TRANSITIONING, nothing plays yet.
        assertEquals(TransportState.TRANSITIONING, state());
        // SetAVTransportURI only asks the user, which is why the state stays TRANSITIONING. The
        // positive button accepts, closes the screen, and starts the player.
        Activity request = requestScreen();
        request.findViewById(R.id.positiveBtn).performClick();
        StartPath.idle();
        assertTrue(request.isFinishing());

        PlayerProxy mp = player();
        assertNotNull(mp);
        assertTrue(mp.isPlaying());
        // Once accepted, the transport reports PLAYING through the same action a control point
        // would use.
        assertEquals(TransportState.PLAYING, state());

        send("AVTransport", "Pause");
        assertFalse(mp.isPlaying());
        send("AVTransport", "Play", "Speed", "1");
        assertTrue(mp.isPlaying());

        send("RenderingControl", "SetVolume", "Channel", "Master", "DesiredVolume", "30");
        // DesiredVolume 30 on the 0 to 100 scale becomes a player volume of 0.3, and GetVolume
        // reads back 30.
        assertEquals(0.3f, mp.getVolume(), 0.001f);
        assertEquals(30L, ((UnsignedIntegerTwoBytes)
                send("RenderingControl", "GetVolume", "Channel", "Master").getOutput("CurrentVolume")).getValue().longValue());
        // DesiredMute 1 reads back as Boolean TRUE from GetMute.
        send("RenderingControl", "SetMute", "Channel", "Master", "DesiredMute", "1");
        assertEquals(Boolean.TRUE, send("RenderingControl", "GetMute", "Channel", "Master").getOutput("CurrentMute"));

        send("AVTransport", "Stop");
        assertEquals(TransportState.STOPPED, state());
        assertFalse(mp.isPlaying());
        // Stop also drops the player, so player() gives null afterwards.
        assertEquals(null, player());
    }

    @Test
    public void aRefusedCastStopsAndPlaysNothing() {
        send("AVTransport", "SetAVTransportURI", "CurrentURI", CAST_URI, "CurrentURIMetaData", OTHER_APP);
        Activity request = requestScreen();
        // Refusing closes the screen and sets the transport to STOPPED without ever creating a
        // player.
        request.findViewById(R.id.negativeBtn).performClick();
        StartPath.idle();
        assertTrue(request.isFinishing());
        assertEquals(TransportState.STOPPED, state());
        assertEquals(null, player());
    }

    @Test
    public void aRequestFromAnotherAppOffersThisAppAtTheAddressInTheQrCode() throws IOException {
        // The request screen serves the package on the fixed port 8080, so the test first waits
        // for it to be free.
        waitForFreeApkPort();
        send("AVTransport", "SetAVTransportURI", "CurrentURI", CAST_URI, "CurrentURIMetaData", OTHER_APP);
        Activity request = requestScreen();
        // The download part of the screen, with its address and QR code, shows for a request from
        // another app.
        assertEquals(View.VISIBLE, request.findViewById(R.id.request_connect_dialog_bottom_ll).getVisibility());
        String address = ((TextView) request.findViewById(R.id.dialog_download_url)).getText().toString();
        assertTrue(address, address.endsWith(":8080"));
        assertNotNull(((ImageView) request.findViewById(R.id.or_code_iv)).getDrawable());

        // The other device downloads the app's own package from the screen's server.
        HttpURLConnection apk = (HttpURLConnection) new URL("http://127.0.0.1:8080/").openConnection();
        assertEquals(200, apk.getResponseCode());
        assertEquals("application/vnd.android.package-archive", apk.getContentType());
        // The package is sent as an attachment, so a browser saves it as a file.
        assertTrue(apk.getHeaderField("Content-Disposition").startsWith("attachment;filename="));
        try (InputStream in = apk.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(new File(request.getPackageResourcePath()).toPath()), in.readAllBytes());
        }
        // An unknown path gets an error page that shows the path HTML-escaped. %3C and %3E decode
        // to < and >, which appear as &lt; and &gt;.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:8080/a%3Cb%3E").openConnection();
        try (InputStream in = other.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Sorry, Can't Found /a&lt;b&gt; !"));
        }
        // Closing the screen stops the server.
        request.findViewById(R.id.negativeBtn).performClick();
        StartPath.idle();
        // The screen's server field is read directly: once the screen is closed, its thread is no
        // longer alive.
        assertFalse(((RequestCastScreenToTVActivityDialog) request).server.isAlive());
    }

    @Test
    public void anUnsupportedAudioChannelIsAnActionError() {
        // Built by hand instead of through send, because send asserts success and this action must
        // fail.
        Service service = renderer().findService(new UDAServiceType("RenderingControl"));
        ActionInvocation invocation = new ActionInvocation(service, "SetVolume").setInput("InstanceID", "0")
                .setInput("Channel", "LF").setInput("DesiredVolume", "10");
        AtomicReference<String> failure = new AtomicReference<>();
        upnp().getControlPoint().execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation invocation) {
                // An empty string marks an unexpected success, so the equality below fails at once
                // instead of waitFor timing out.
                failure.set("");
            }

            @Override
            public void failure(ActionInvocation invocation, String defaultMsg) {
                failure.set(defaultMsg);
            }
        });
        waitFor(() -> failure.get() != null);
        // LF is refused, and the failure message names the channel.
        assertEquals("Unsupported audio channel: LF", failure.get());
    }

    /** The view showing that text, or its row in a list, the first found under root. */
    static View shown(View root, String text) {
        // Needs exact, whole text equality; unlike the search in MediaCastTest, it does not check
        // whether the view is shown.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                // Inside a RecyclerView, the direct child is returned in place of the deeper
                // match, so the result is the row of the outermost RecyclerView on the path. A
                // click on it then reaches the row's handler.
                return root instanceof RecyclerView ? ((ViewGroup) root).getChildAt(i) : found;
            }
        }
        return null;
    }

    @Test
    public void aSongPickedForATvOnTheDevicePageIsServedToItAndPlaysThere() throws IOException {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            // Fixed text as content, so what the phone later serves to the TV can be compared with
            // it.
            out.write("ID3 song bytes".getBytes("UTF-8"));
        }
        // Scanned into the media store fake, so the picker's pages list song.mp3.
        MediaStoreFake.scan(song);
        // A TV answers on the network: its renderer keeps the actions it is sent.
        RemoteService tvTransport = new RemoteService(new UDAServiceType("AVTransport"));
        // The TV exposes only an AVTransport RemoteService, whose received actions are read back
        // below. It is put straight into the registry, as discovery would do.
        RemoteDevice tv = new RemoteDevice(new DeviceIdentity(new UDN("tv-1")), new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails("Living room TV", new ManufacturerDetails("Acme", null), null), tvTransport);
        upnp().getRegistry().addDevice(tv);
        StartPath.idle();

        // The device page lists the TV; its dialog's first function picks the music to play there.
        TasksFileOpsTest.menu(main, R.id.menu_devices);
        // The device page, opened from the menu, lists the TV once its grid has bound the row.
        RecyclerView devices = main.findViewById(R.id.device_grid_view);
        waitFor(() -> {
            StartPath.idle();
            return shown(devices, "Living room TV") != null;
        });
        shown(devices, "Living room TV").performClick();
        StartPath.idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        RecyclerView menu = detail.findViewById(R.id.recyclerview_home_device_detail);
        // Child 1 of the detail dialog's list opens the music picker. The click closes the dialog
        // and starts DlnaDeviceFileSelectActivity for the clicked device, which becomes current.
        menu.getChildAt(1).performClick();
        StartPath.idle();
        assertFalse(detail.isShowing());
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(DlnaDeviceFileSelectActivity.class.getName(), pick.getComponent().getClassName());
        DlnaDevice device = DlnaManager.getInstance().getCurrentDevice();
        assertEquals("Living room TV", device.getFriendlyName());
        Activity picker = Robolectric.buildActivity(DlnaDeviceFileSelectActivity.class, pick).setup().get();
        screens.add(picker);
        waitFor(() -> {
            StartPath.idle();
            return shown(picker.findViewById(R.id.activity_file_viewpager), "song.mp3") != null;
        });
        shown(picker.findViewById(R.id.activity_file_viewpager), "song.mp3").performClick();
        List<ActionInvocation> received = tvTransport.getReceivedActions();
        waitFor(() -> {
            StartPath.idle();
            // Exactly two actions must arrive, first SetAVTransportURI and then Play.
            return received.size() == 2;
        });
        assertEquals("SetAVTransportURI", received.get(0).getActionName());
        assertEquals("Play", received.get(1).getActionName());
        // The metadata names this app's renderer, so the TV can tell who casts.
        assertTrue(String.valueOf(received.get(0).getInput("CurrentURIMetaData")).startsWith("is_es_device=1&device_udn="));
        String url = (String) received.get(0).getInput("CurrentURI");
        // The URL the TV was given is served by the phone and returns the file's exact bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("ID3 song bytes", new String(in.readAllBytes(), "UTF-8"));
        }
        assertEquals(device, DlnaManager.getInstance().getCurrentDevice());
        assertTrue(device.isPlaying());
        assertEquals(url, device.getPlayingUri());
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // While the TV plays, exactly one notification is posted.
        waitFor(() -> {
            StartPath.idle();
            return shadowOf(nm).getAllNotifications().size() == 1;
        });
    }

    @Test
    public void aSongLongPressedPlaysOnTheTvChosenInTheDeviceChooser() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), "ID3 song bytes".getBytes("UTF-8"));
        RemoteService tvTransport = new RemoteService(new UDAServiceType("AVTransport"));
        upnp().getRegistry().addDevice(new RemoteDevice(new DeviceIdentity(new UDN("tv-1")), new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails("Living room TV", new ManufacturerDetails("Acme", null), null), tvTransport));
        StartPath.idle();

        // The same TV reached another way: selecting the file, then play-on-device, opens
        // ChooseDevicesDialog.
        TasksFileOpsTest.goTo(main, song.getParentFile());
        TasksFileOpsTest.select(main, "song.mp3");
        TasksFileOpsTest.menu(main, R.id.menu_play_on_device);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof ChooseDevicesDialog);
        RecyclerView devices = chooser.findViewById(R.id.recyclerview_choose_devices);
        waitFor(() -> {
            StartPath.idle();
            return shown(devices, "Living room TV") != null;
        });
        shown(devices, "Living room TV").performClick();
        List<ActionInvocation> received = tvTransport.getReceivedActions();
        waitFor(() -> {
            StartPath.idle();
            return received.size() == 2;
        });
        assertEquals("Play", received.get(1).getActionName());
        try (InputStream in = new URL((String) received.get(0).getInput("CurrentURI")).openStream()) {
            assertEquals("ID3 song bytes", new String(in.readAllBytes(), "UTF-8"));
        }

        // Its "more" icon recommends the app for the other devices: a TV installs it, a phone downloads it here.
        chooser.findViewById(R.id.dialog_choose_device_more).performClick();
        Dialog recommend = ShadowDialog.getLatestDialog();
        assertTrue(recommend instanceof DeviceRecommendDialog);
        // The TV choice opens the install dialog, which is dismissed before the phone choice is
        // tried.
        recommend.findViewById(R.id.device_recom_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CastScreenTvInstallDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The phone dialog serves on port 8080, so the port must be free; dismissing the dialog
        // must end its server.
        waitForFreeApkPort();
        recommend.findViewById(R.id.device_recom_phone).performClick();
        CastScreenPhoneRecommendDialog phone = (CastScreenPhoneRecommendDialog) ShadowDialog.getLatestDialog();
        assertTrue(phone.server.isAlive());
        phone.dismiss();
        assertFalse(phone.server.isAlive());
    }

    @Test
    public void aDeviceWithoutATransportIsNotCastTo() {
        // A MediaServer with no services at all, so it has no AVTransport to cast to.
        RemoteDevice speaker = new RemoteDevice(new DeviceIdentity(new UDN("box-2")), new UDADeviceType("MediaServer", 1),
                new DeviceDetails("NAS", new ManufacturerDetails("Acme", null), null));
        upnp().getRegistry().addDevice(speaker);
        StartPath.idle();
        // get(0) relies on this device being the first one in the core manager's list.
        DlnaDevice device = com.pelvorix.dlna.core.DlnaManager.getInstance().getDevices().get(0);
        assertFalse(device.hasAvTransport());
        AtomicReference<Boolean> result = new AtomicReference<>();
        // Casting to a device without a transport reports false through the callback and sets no
        // current device.
        DlnaManager.getInstance().castFile(device, FileSystemManager.getFileEntry(Environment.getExternalStorageDirectory().getPath()),
                (d, success) -> result.set(success));
        StartPath.idle();
        assertEquals(Boolean.FALSE, result.get());
        assertEquals(null, DlnaManager.getInstance().getCurrentDevice());
    }

    /** Port 8080 is the code's: waits until no other test run on this machine holds it. */
    static void waitForFreeApkPort() {
        // A connect that succeeds means the port is held, so the check fails and the wait goes on;
        // a refused connect means it is free. 6000 tries of 20 ms give at least two minutes.
        waitFor(() -> {
            try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", 8080)) {
                return false;
            } catch (IOException refused) {
                return true;
            }
        }, 6000);
    }

    /**
     * A check polled by waitFor; met may itself do work, such as StartPath.idle, on every try.
     */
    interface Condition {
        boolean met();
    }

    static void waitFor(Condition condition) {
        // 500 tries with 20 ms sleeps: about ten seconds plus the time spent in met.
        waitFor(condition, 500);
    }

    static void waitFor(Condition condition, int tries) {
        // The condition is checked before each sleep, so one that already holds returns without
        // waiting. After the last try, AssertionError("timed out") is thrown.
        for (int i = 0; i < tries; i++) {
            if (condition.met()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interruption is rethrown as an AssertionError, since waitFor declares no
                // checked exception.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
