/*
 * Implements the UPnP rendering-control mute and volume actions by delegating to the player
 * registered under each request's instance ID. Every action first checks that the channel is
 * Master, then looks up the player, and failures are raised as RenderingControlException through
 * sneakyThrow so the action methods need no throws clause.
 */
package com.pelvorix.dlna.render;

import app.analysis.DlnaLog;

import com.pelvorix.dlna.render.player.PlayerBase;

import java.util.Map;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.Channel;
import org.teleal.cling.support.renderingcontrol.AbstractAudioRenderingControl;
import org.teleal.cling.support.renderingcontrol.RenderingControlErrorCode;
import org.teleal.cling.support.renderingcontrol.RenderingControlException;

public class RenderingControl extends AbstractAudioRenderingControl {
	private final Map<UnsignedIntegerFourBytes, PlayerBase> players;
	public RenderingControl(LastChange lastChange, Map<UnsignedIntegerFourBytes, PlayerBase> players) {
		super(lastChange);
		this.players = players;
    }

	protected Map<UnsignedIntegerFourBytes, PlayerBase> getPlayers() {
		return players;
	    }
	  
	protected PlayerBase getPlayer(UnsignedIntegerFourBytes instanceId)
	  {
		try {
		    // An unknown instance ID yields INVALID_INSTANCE_ID; the catch rethrows that checked
		    // exception unchanged.
		    PlayerBase player = (PlayerBase)getPlayers().get(instanceId);
		    if (player == null) {
		      throw new RenderingControlException(RenderingControlErrorCode.INVALID_INSTANCE_ID);
		    }
			return player;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	  
   protected void checkChannel(String channelName)
   {
     try {
       // Only the Master channel is accepted; any exception from getChannel for an unrecognized
       // name is rethrown unchanged as well.
       if (!getChannel(channelName).equals(Channel.Master)) {
         throw new RenderingControlException(ErrorCode.ARGUMENT_VALUE_INVALID, "Unsupported audio channel: " + channelName);
       }
     } catch (Throwable t) {
       throw sneakyThrow(t);
     }
   }
	
   @UpnpAction
   public void setMute(@UpnpInputArgument(name="InstanceID") UnsignedIntegerFourBytes instanceId, @UpnpInputArgument(name="Channel") String channelName, @UpnpInputArgument(name="DesiredMute", stateVariable="Mute") boolean desiredMute)
   {
	   DlnaLog.log("setMute() -----> desiredMute:" + desiredMute);
     // The channel check sits outside the try, so a bad channel reaches the caller, while an
     // unknown instance ID or a player error is only logged.
     checkChannel(channelName);
     try {
    	 getPlayer(instanceId).setMute(desiredMute);
     } catch (Exception e) {
		 DlnaLog.log("setMute() throw exception " + e);
     }
   }

   @UpnpAction(out={@UpnpOutputArgument(name="CurrentMute", stateVariable="Mute")})
   public boolean getMute(@UpnpInputArgument(name="InstanceID") UnsignedIntegerFourBytes instanceId, @UpnpInputArgument(name="Channel") String channelName)
   {
	 DlnaLog.log("getMute");
     checkChannel(channelName);
     // Mute is derived from the volume: setMute(true) sets the volume to 0, so this reads true after
     // it.
     return getPlayer(instanceId).getVolume()==0;
   }

   @UpnpAction
   public void setVolume(@UpnpInputArgument(name="InstanceID") UnsignedIntegerFourBytes instanceId, @UpnpInputArgument(name="Channel") String channelName, @UpnpInputArgument(name="DesiredVolume", stateVariable="Volume") UnsignedIntegerTwoBytes desiredVolume)
   {
     checkChannel(channelName);
     // The unsigned two-byte value, 0 to 65535, is passed to the player without clamping.
     int value = desiredVolume.getValue().intValue();
     DlnaLog.log("setVolume = " + value);
     getPlayer(instanceId).setVolume(value);
   }

   @UpnpAction(out={@UpnpOutputArgument(name="CurrentVolume", stateVariable="Volume")})
   public UnsignedIntegerTwoBytes getVolume(@UpnpInputArgument(name="InstanceID") UnsignedIntegerFourBytes instanceId, @UpnpInputArgument(name="Channel") String channelName)
   {
   	checkChannel(channelName);
    int volume = getPlayer(instanceId).getVolume();
    DlnaLog.log("getVolume = " + volume+" channel = "+channelName);
     // The player's int volume is wrapped back into the two-byte unsigned type of the Volume state
     // variable.
     return new UnsignedIntegerTwoBytes(volume);
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
     // T is inferred as RuntimeException at each call site and the cast is erased, so the original
     // Throwable is thrown as is; the RuntimeException return type lets callers write throw
     // sneakyThrow(t).
     throw (T) thrown;
   }
}
