/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   the RenderingControl state variables that the app events, per channel. */
package org.teleal.cling.support.renderingcontrol.lastchange;

import org.teleal.cling.support.lastchange.EventedValue;

public class RenderingControlVariable {
    public static class Volume extends EventedValue<ChannelVolume> {
        public Volume(ChannelVolume value) {
            super(value);
        }

        @Override
        public String getChannel() {
            return value.getChannel().name();
        }

        @Override
        public String toString() {
            return String.valueOf(value.getVolume());
        }
    }

    public static class Mute extends EventedValue<ChannelMute> {
        public Mute(ChannelMute value) {
            super(value);
        }

        @Override
        public String getChannel() {
            return value.getChannel().name();
        }

        @Override
        public String toString() {
            return value.getMute() ? "1" : "0";
        }
    }
}
