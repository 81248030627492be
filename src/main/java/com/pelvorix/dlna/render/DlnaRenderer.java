/*
 * Publishes this device as a UPnP MediaRenderer once the shared DLNA engine connects. init
 * registers the singleton as a ConnectionCallback and starts the engine; onConnected then runs
 * startRenderer, which builds the ConnectionManager, AVTransport and RenderingControl services, a
 * player map shared by the latter two, and a LocalDevice added to the stack's registry. The two
 * LastChange objects made in the constructor are shared by the players and the services, and a
 * background loop fires both services' pending changes once per second, while propertyChange logs
 * their property events.
 */
package com.pelvorix.dlna.render;

import android.content.Context;
import android.content.res.Resources;

import com.pelvorix.dlna.core.ConnectionCallback;
import com.pelvorix.dlna.core.DlnaManager;
import com.pelvorix.dlna.render.player.MediaPlayers;
import com.pelvorix.dlna.render.player.PlayerBase;

import app.analysis.DlnaLog;
import app.analysis.DlnaUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URI;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.binding.LocalServiceBinder;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ServiceManager;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

public class DlnaRenderer extends ConnectionCallback implements PropertyChangeListener {

	private static DlnaRenderer instance;
	private DlnaRenderer() {
	      // Sets the SAX driver system property for the whole process before the LastChange
	      // parsers are built.
	      System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
	      avTransportChange =  new LastChange(new AVTransportLastChangeParser());
		  renderingControlChange = new LastChange(new RenderingControlLastChangeParser());
	}
	
	public static DlnaRenderer getInstance() {
		if (instance == null) {
			synchronized (DlnaRenderer.class) {
				if (instance == null) {
					instance = new DlnaRenderer();
				}
			}
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		DlnaManager.getInstance().init(this.context);
		// The callback is added before startEngine, so an already-connected engine replays
		// onConnected to this renderer at once.
		DlnaManager.getInstance().addCallback(this);
		DlnaManager.getInstance().startEngine();
	}
	
	@Override
	public void onConnected() {
		startRenderer();
	}
	@Override
	public void onDisconnected() {
		
	}
	
	private void createServices() {
		if (serviceBinder == null) {
			serviceBinder = new AnnotationLocalServiceBinder();
		}
		// Each service is read from its class's UPnP annotations and given a manager that builds
		// the implementation on demand; the AVTransport and RenderingControl factories read the
		// mediaPlayers field when they run, not when createServices is called.
		connectionManagerService = serviceBinder.read(ConnectionManager.class);
		connectionManagerManager = new DefaultServiceManager<ConnectionManager>(connectionManagerService) {
			@Override
			protected ConnectionManager createServiceInstance() {
				return createConnectionManager();
			}
			protected ConnectionManager createConnectionManager() {
				return new ConnectionManager();
			}
		};
		connectionManagerService.setManager(connectionManagerManager);

		avTransportService = serviceBinder.read(AVTransportService.class);
		avTransportManager = new DefaultServiceManager<AVTransportService>(avTransportService) {
			@Override
			protected AVTransportService createServiceInstance() {
				return createAvTransport();
			}
			protected AVTransportService createAvTransport() {
				return new AVTransportService(avTransportChange, mediaPlayers);
			}
		};
		avTransportService.setManager(avTransportManager);

		renderingControlService = serviceBinder.read(RenderingControl.class);
		renderingControlManager = new DefaultServiceManager<RenderingControl>(renderingControlService) {
			@Override
			protected RenderingControl createServiceInstance() {
				return createRenderingControl();
			}
			protected RenderingControl createRenderingControl() {
				return new RenderingControl(renderingControlChange, mediaPlayers);
			}
		};
		renderingControlService.setManager(renderingControlManager);
	}
	
	
	private UpnpService getUpnpService() {
		AndroidUpnpService aus = DlnaManager.getInstance().getUpnpService();
		if (aus != null) {
			return aus.get();
		}
		return null;
	}
	
	private int startRenderer() {
		// Without init the renderer reports STATE_PREPARED and builds nothing.
		if (context == null) {
			DlnaLog.logError("please init at first !!!");
			return STATE_PREPARED;
		}
		if (started) {
			return STATE_RUNNING;
		}
		try {
			if (upnpService == null) {
				upnpService = getUpnpService();
			}
			// Services are rebuilt only when any of the three is missing, so repeat calls reuse
			// the existing managers.
			if (connectionManagerService == null || avTransportService == null || renderingControlService == null) {
				createServices();
			}

			// The default player map only logs each starting player's URI and metadata; a map
			// given to setMediaPlayers earlier is kept instead.
			if (mediaPlayers == null) {
				mediaPlayers = new MediaPlayers() {
				    @Override
				    public void onPlayerStart(PlayerBase player) {
				    	DlnaLog.logError("play uri = "+player.getCurrentUri()+", metaData = "+player.getCurrentUriMetaData());
				    }
				};
			}
			// Players get the same LastChange objects that the service factories pass to
			// AVTransportService and RenderingControl.
			mediaPlayers.initPlayers(avTransportChange,renderingControlChange);
			String deviceName = DlnaManager.getInstance().getDeviceName();
			String manFacture = "Acme";
			String manUrl = "http://vendor.example";
			ManufacturerDetails manufacturerDetails = new ManufacturerDetails(manFacture, manUrl);
			ModelDetails modelDetails = new ModelDetails("Acme Browser", "Acme Browser's DLNA Render on Android", "V1", manUrl);

			// The UDN comes from DlnaUtils, and the device type is UPnP MediaRenderer version 1
			// with all three services attached.
			UDN udn = DlnaUtils.getDeviceUdn();
			DeviceIdentity deviceIdentity = new DeviceIdentity(udn);
			UDADeviceType deviceType = new UDADeviceType("MediaRenderer", 1);
			DeviceDetails deviceDetails = new DeviceDetails(deviceName, manufacturerDetails, modelDetails);
            localDevice = new LocalDevice(deviceIdentity, deviceType, deviceDetails,createDeviceIcon(),new LocalService[]{connectionManagerService, avTransportService, renderingControlService});
			// If the engine is not yet available, the device is built but not published.
			if (upnpService != null) {
				upnpService.getRegistry().addDevice(localDevice);
			}
			// Listener registration calls getImplementation, which makes each manager run its
			// factory, so it must follow the mediaPlayers assignment above.
			registerPropertyListeners();
			startRenderLoop();
		} catch (Exception e) {
			e.printStackTrace();
			return STATE_FAILED;
		}
		return STATE_RUNNING;
	}
	
    private Icon createDeviceIcon() {
        try {
          if (context != null) {
          	String iconName = "device_icon.png";
          	// Loads device_icon.png from the app assets as a 48x48 PNG of depth 8; if the asset is
          	// missing, the catch prints the error and the device is built with a null icon.
          	Icon icon = new Icon("image/png", 48, 48, 8, URI.create(iconName), context.getAssets().open(iconName));
          	return icon;
          }
        } catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;
      }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		DlnaLog.logError("###"+evt.getPropertyName().toLowerCase() + " " + evt.getNewValue().toString());
	}

    private void registerPropertyListeners() {
    	try {
			avTransportManager.getImplementation().getPropertyChangeSupport().addPropertyChangeListener(this);
			renderingControlManager.getImplementation().getPropertyChangeSupport().addPropertyChangeListener(this);
    	} catch (Exception e) {
			DlnaLog.logDebug("registerPropertyListener throw exception");
    	}
    }

    private void startRenderLoop() {
      // Stops any earlier loop first so only one loop thread is referenced at a time.
      stopRenderLoop();
      renderLoop = new RenderLoop();
      renderLoop.start();
    }
    

      private void stopRenderLoop() {
        // The old thread exits at its next loop check, which can come up to a second later.
        if (renderLoop != null)
          renderLoop.running = true;
        renderLoop = null;
      }

      private class RenderLoop extends Thread
      {
        // setting this to true stops the loop
        private boolean running = false;

        public void run() {
          try {
            while (!this.running) {
              // Each pass fires both services' accumulated LastChange events, then waits one
              // second; an interrupt or any exception ends the loop.
              avTransportManager.getImplementation().fireLastChange();
              renderingControlManager.getImplementation().fireLastChange();
              Thread.sleep(1000L);
            }
          }catch (Exception e) {
				e.printStackTrace();
          }
        }
      }

      public void setMediaPlayers(MediaPlayers mp) {
    	  // When called before startRenderer, this map is used instead of the default one created
    	  // there.
    	  mediaPlayers = mp;
      }
	
	private UpnpService upnpService;
	private Context context;
	private LocalDevice localDevice;
	private LocalService connectionManagerService;
	private LocalService avTransportService;
	private LocalService renderingControlService;

	private ServiceManager<ConnectionManager> connectionManagerManager;
	private ServiceManager<AVTransportService> avTransportManager;
	private ServiceManager<RenderingControl> renderingControlManager;

	protected MediaPlayers mediaPlayers;
    private RenderLoop renderLoop = null;
    private boolean started = false;
	
	public static final int STATE_FAILED = -1;
	public static final int STATE_PREPARED = 0;
	public static final int STATE_RUNNING = 1;
	
	private final LastChange avTransportChange;
	private final LastChange renderingControlChange;
	
	private LocalServiceBinder serviceBinder;
}
