/*
 * Advertises sink protocol info for each entry of SUPPORTED_MIME_TYPES; the static block fills
 * that list with one wildcard type before any instance is built, so one wildcard protocol entry is
 * registered.
 */
package com.pelvorix.dlna.render;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.connectionmanager.ConnectionManagerService;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.common.util.MimeType;

public class ConnectionManager extends ConnectionManagerService
{
  protected static final List<MimeType> SUPPORTED_MIME_TYPES = new ArrayList();
  
  public ConnectionManager()
  {
    registerSinkProtocols();
  }
  
  private void registerSinkProtocols()
  {
    for (MimeType mimeType : SUPPORTED_MIME_TYPES)
    {
      try
      {
        // An entry whose ProtocolInfo cannot be built is printed and skipped.
        this.sinkProtocolInfo.add(new ProtocolInfo(mimeType));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  static
  {
    SUPPORTED_MIME_TYPES.clear();
    SUPPORTED_MIME_TYPES.add(new MimeType("*", "*"));
  }
}
