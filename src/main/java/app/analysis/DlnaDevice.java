/*
 * Wraps a UPnP remote device with the transport state, STOPPED at first, and the URI last recorded
 * for it. Equality, hash and ordering follow the wrapped device, so a new wrapper for the same
 * device matches one already held; without a device, equality and hash fall back to object
 * identity. setDevice swaps the device in place, and the refresh task uses equality to point
 * DlnaManager's current device at this instance.
 */
package app.analysis;

import com.pelvorix.android.dlna.DlnaManager;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.TransportState;

public class DlnaDevice implements Comparable {
     
     private Runnable refreshTask;
     private RemoteDevice device;
     private TransportState transportState;
     private String currentUri;


     public DlnaDevice(RemoteDevice device) {
          this.device = device;
          transportState = TransportState.STOPPED;
     }
     
     
     public RemoteDevice getDevice() {
          return device;
     }

     /**
      * Compares the manufacturer with a fixed string; a device lacking details or manufacturer
      * details yields an empty string and so false.
      */
     public boolean isEsDevice() {
          if (device != null) {
               return "ES".equals(getManufacturer());
          }
          return false;
     }


     private String getManufacturer() {
          if (device != null && device.getDetails() != null &&
                    device.getDetails().getManufacturerDetails() != null) {
               return device.getDetails().getManufacturerDetails().getManufacturer();
          }

          return "";
     }

     @Override
     public boolean equals(Object object) {
          if (device != null && object instanceof DlnaDevice) {
               DlnaDevice dlnaDevice = (DlnaDevice) object;

               // Only the wrapped device is compared, never transport state or URI.
               return device.equals(dlnaDevice.device);
          }

          return super.equals(object);
     }

     @Override
     public int hashCode() {
          // Matches equals, so hash collections treat wrappers of one device as one key.
          return device != null ? device.hashCode() : super.hashCode();
     }

     @Override
     public int compareTo(Object object) {
          if (device != null && object instanceof DlnaDevice) {
               DlnaDevice dlnaDevice = (DlnaDevice) object;

               // Returns 0 for equal devices and otherwise orders by the device UDN.
               if (dlnaDevice.device == null || device.equals(dlnaDevice.device)) {
                    return 0;
               }
               return device.getIdentity().getUdn().getIdentifierString()
                         .compareTo(dlnaDevice.device.getIdentity().getUdn().getIdentifierString());
          }

          // A device-less wrapper or a non-DlnaDevice argument compares as 0.
          return 0;
     }


     public TransportState getTransportState() {
          return transportState;
     }


     public void setTransportState(TransportState transportState) {
          this.transportState = transportState;
     }


     public String getFriendlyName() {
          if (device != null) {
               // Assumes getDetails() is non-null here, unlike getManufacturer which checks it.
               return device.getDetails().getFriendlyName();
          }

          return "Unknown";

     }

     public boolean isPlaying() {
          // Paused and transitioning devices count as playing, so getPlayingUri still returns
          // their URI.
          return transportState == TransportState.TRANSITIONING ||
                    transportState == TransportState.PLAYING ||
                    transportState == TransportState.PAUSED_PLAYBACK;
     }

     public String getPlayingUri() {
          if (!isPlaying()) {
               // The stored URI may still hold the last value set, but it is hidden behind an
               // empty string while not playing.
               return "";
          }

          return currentUri;
     }


     public boolean hasAvTransport() {
          if (device != null) {
               return device.findService(new UDAServiceType("AVTransport")) != null;
          }

          return false;
     }

     public void setCurrentUri(String currentUri) {
          this.currentUri = currentUri;
     }

     public synchronized Runnable getRefreshTask() {
          // Synchronized so concurrent first calls share one Runnable; every later call returns
          // that same object.
          if (refreshTask == null) {
               refreshTask = new Runnable() {
                    @Override
                    public void run() {
                         // Points the current cast target at this live instance when it is the same device.
                         DlnaManager controller = DlnaManager.getInstance();
                         if (DlnaDevice.this.equals(controller.getCurrentDevice())) controller.setCurrentDevice(DlnaDevice.this);
                    }
               };
          }
          return refreshTask;
     }

     public DlnaDevice setDevice(RemoteDevice device) {
          // Swaps the wrapped device but keeps state, URI and the cached refresh task; returns
          // this for chaining.
          this.device = device;

          return this;
     }
}
