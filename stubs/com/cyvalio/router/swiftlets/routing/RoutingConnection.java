/*
 * Stand-in: the router's own routing protocol is not part of this program. A routing
 * connection here is a plain TCP connection from another router on this machine.
 */
package com.cyvalio.router.swiftlets.routing;

import java.io.IOException;
import java.net.Socket;

public class RoutingConnection
{
  Socket socket = null;
  String routerName = null;
  volatile boolean closed = false;

  public RoutingConnection(Socket socket, String routerName)
  {
    this.socket = socket;
    this.routerName = routerName;
  }

  public String getRouterName()
  {
    return routerName;
  }

  public boolean isClosed()
  {
    return closed;
  }

  public void close()
  {
    closed = true;
    try
    {
      socket.close();
    } catch (IOException ignored)
    {
    }
  }

  public String toString()
  {
    return routerName;
  }
}
