/*
 * Stand-in for the routing network side of the router (sys$routing): the router's own routing
 * protocol is not part of this program. It accepts TCP connections from other routers on this
 * machine; a peer's first line names its router. The connections are kept by the program's own
 * RoutingConnectionManager and listed in the "usage" list of this configuration.
 */
package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletException;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.threadpool.AsyncTask;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class RoutingSwiftletImpl extends Swiftlet
{
  ServerSocket serverSocket = null;
  RoutingConnectionManager manager = null;
  ThreadpoolSwiftlet threadpoolSwiftlet = null;

  public Configuration getConfigurationTemplate()
  {
    MetaData meta = new MetaData("Routing Swiftlet", "IIT GmbH, Bremen/Germany", "2.1.3 Production", "Manages Routing Connections");
    meta.setName("sys$routing");
    meta.setClassName(getClass().getName());
    Configuration config = new Configuration(meta);
    try
    {
      Property prop = new Property("port");
      prop.setType(Integer.class);
      prop.setDisplayName("Listener Port");
      prop.setDescription("Port on this machine that accepts Routing Connections");
      prop.setMinValue(Integer.valueOf(0));
      prop.setDefaultValue(Integer.valueOf(4002));
      config.addProperty(prop.getName(), prop);
      Entity entity = new Entity("usage", "Routing Connection", "Active Routing Connection", null);
      prop = new Property("routername");
      prop.setType(String.class);
      prop.setDisplayName("Router Name");
      prop.setDescription("Name of the connected Router");
      prop.setReadOnly(true);
      entity.addProperty(prop.getName(), prop);
      prop = new Property("connecttime");
      prop.setType(String.class);
      prop.setDisplayName("Connect Time");
      prop.setDescription("Time the Connection was established");
      entity.addProperty(prop.getName(), prop);
      EntityList usage = new EntityList("usage", "Usage", "Active Routing Connections", null, entity);
      usage.setDynamic(true);
      config.addEntity(usage);
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return config;
  }

  protected void startup(Configuration config) throws SwiftletException
  {
    try
    {
      manager = new RoutingConnectionManager((EntityList)config.getEntity("usage"));
      int port = ((Integer)config.getProperty("port").getValue()).intValue();
      serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    } catch (Exception e)
    {
      throw new SwiftletException(e.toString());
    }
    threadpoolSwiftlet = (ThreadpoolSwiftlet)SwiftletManager.getInstance().getSwiftlet("sys$threadpool");
    threadpoolSwiftlet.dispatchTask(new Task("listener on "+serverSocket.getLocalSocketAddress(), null));
  }

  protected void shutdown()
  {
    try
    {
      serverSocket.close();
    } catch (Exception ignored)
    {
    }
    manager.removeAllConnections();
  }

  /**
   * Accepts peers (socket == null), or serves one peer until it goes away.
   */
  private class Task implements AsyncTask
  {
    String description = null;
    Socket socket = null;

    Task(String description, Socket socket)
    {
      this.description = description;
      this.socket = socket;
    }

    public boolean isValid()
    {
      return !serverSocket.isClosed();
    }

    public boolean isLongRunner()
    {
      return true;
    }

    public String getDispatchToken()
    {
      return "sys$routing/connection";
    }

    public String getDescription()
    {
      return "sys$routing/"+description;
    }

    public void stop()
    {
    }

    public void run()
    {
      try
      {
        if (socket == null)
        {
          for (;;)
          {
            Socket s = serverSocket.accept();
            threadpoolSwiftlet.dispatchTask(new Task("peer "+s.getRemoteSocketAddress(), s));
          }
        }
        serve();
      } catch (Exception e)
      {
        // The listener ends when its socket is closed at shutdown.
      }
    }

    private void serve() throws Exception
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
      String routerName = in.readLine();
      try
      {
        manager.registerRouterName(routerName);
      } catch (Exception e)
      {
        PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        out.println(e.getMessage());
        socket.close();
        return;
      }
      RoutingConnection connection = new RoutingConnection(socket, routerName);
      manager.addConnection(connection);
      try
      {
        while (in.readLine() != null)
          ;
      } catch (Exception ignored)
      {
      }
      manager.disconnect(connection);
    }
  }
}
