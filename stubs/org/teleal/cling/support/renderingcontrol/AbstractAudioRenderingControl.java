/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   the base of a RenderingControl service, with its LastChange events. */
package org.teleal.cling.support.renderingcontrol;

import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.Channel;

import java.beans.PropertyChangeSupport;

@UpnpServiceType("RenderingControl")
public abstract class AbstractAudioRenderingControl {
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final LastChange lastChange;

    protected AbstractAudioRenderingControl(LastChange lastChange) {
        this.lastChange = lastChange;
    }

    public LastChange getLastChange() {
        return lastChange;
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    public void fireLastChange() {
        lastChange.fire(propertyChangeSupport);
    }

    protected Channel getChannel(String channelName) throws RenderingControlException {
        try {
            return Channel.valueOf(channelName);
        } catch (RuntimeException e) {
            throw new RenderingControlException(RenderingControlErrorCode.INVALID_CHANNEL, "Unknown channel: " + channelName);
        }
    }
}
