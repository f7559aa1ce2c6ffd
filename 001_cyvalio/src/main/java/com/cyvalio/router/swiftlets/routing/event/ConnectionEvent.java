/*
 * Event carrying the RoutingConnection that a routing connection listener is told was added or
 * removed.
 */
package com.cyvalio.router.swiftlets.routing.event;

import com.cyvalio.router.swiftlets.routing.RoutingConnection;

import java.util.EventObject;

public class ConnectionEvent extends EventObject
{
  RoutingConnection connection = null;

  public ConnectionEvent(Object source, RoutingConnection connection)
  {
    super(source);
    this.connection = connection;
  }

  public RoutingConnection getConnection()
  {
    return connection;
  }
}
