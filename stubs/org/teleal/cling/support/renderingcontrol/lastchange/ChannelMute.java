/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   whether one channel is muted. */
package org.teleal.cling.support.renderingcontrol.lastchange;

import org.teleal.cling.support.model.Channel;

public class ChannelMute {
    private final Channel channel;
    private final Boolean mute;

    public ChannelMute(Channel channel, Boolean mute) {
        this.channel = channel;
        this.mute = mute;
    }

    public Channel getChannel() {
        return channel;
    }

    public Boolean getMute() {
        return mute;
    }
}
