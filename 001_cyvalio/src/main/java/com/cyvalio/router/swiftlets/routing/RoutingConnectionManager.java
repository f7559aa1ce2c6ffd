/*
 * Keeps the routing connections to other routers in a list and in a map keyed by router name,
 * mirrors each connection as a dynamic entity in the usage list, and notifies registered listeners
 * when connections are added or removed. A router name is first reserved by registerRouterName,
 * which maps it to null, and addConnection later stores the real connection under it. The list and
 * the map share the connections lock, and listeners have their own lock. disconnect hands removal
 * to a pool task that calls removeConnection, which unregisters, closes and then fires
 * connectionRemoved.
 */
package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.router.swiftlets.routing.event.ConnectionEvent;
import com.cyvalio.router.swiftlets.routing.event.ConnectionListener;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.threadpool.AsyncTask;
import com.cyvalio.swiftlet.threadpool.ThreadPool;
import com.cyvalio.swiftlet.threadpool.ThreadpoolSwiftlet;
import com.cyvalio.swiftlet.trace.TraceSpace;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Manages the Routing Connections.
 */
public class RoutingConnectionManager 
{
  ThreadpoolSwiftlet threadpoolSwiftlet = null;
  ThreadPool myTP = null;
  TraceSwiftlet traceSwiftlet = null;
  TraceSpace traceSpace = null;
  String tracePrefix = null;  
  ArrayList connections = new ArrayList();
  HashMap connByName = new HashMap();
  ArrayList listeners = new ArrayList();
  EntityList usageList = null;
  String localRouterName = null;

  /**
   * Resolves the router name, the kernel trace space and the connection manager thread pool once,
   * so every later method relies on these being present.
   */
  RoutingConnectionManager(EntityList usageList) throws Exception
  {
    this.usageList = usageList;
    localRouterName = SwiftletManager.getInstance().getRouterName();
    traceSwiftlet = (TraceSwiftlet)SwiftletManager.getInstance().getSwiftlet("sys$trace");
    traceSpace = traceSwiftlet.getTraceSpace("kernel");
    tracePrefix = "RoutingConnectionManager: ";
    threadpoolSwiftlet = (ThreadpoolSwiftlet)SwiftletManager.getInstance().getSwiftlet("sys$threadpool");
    myTP = threadpoolSwiftlet.getPool("sys$routing/connection/mgr");
  }

  void registerRouterName(String routerName) throws Exception
  {
    synchronized(connections)
    {
      // containsKey also catches names that are only reserved with a null value, so a second
      // handshake for the same router fails before it gets a connection.
      if (routerName.equals(localRouterName) || connByName.containsKey(routerName))
        throw new Exception("Router '"+routerName+"' is already connected. Connection REJECTED!");
      // While only reserved, getConnection for this name returns null.
      connByName.put(routerName,null);
    }
  }
  
  /**
   * Add a routing connection to this manager.
   * 
   * @param connection routing connection instance
   * @throws Exception on error
   */
  void addConnection(RoutingConnection connection) throws Exception
  {
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"addConnection, begin: "+connection);
    synchronized(connections)
    {
      // The entity is built and added under the connections lock, so the list, the map and the
      // usage list change together as seen by other callers.
      Entity connectionEntity = usageList.createEntity();
      connections.add(connection);
      connByName.put(connection.getRouterName(),connection);
      connectionEntity.setName(connection.toString());
      connectionEntity.setDynamicObject(connection);
      connectionEntity.createCommands();
      Property prop = connectionEntity.getProperty("routername");
      // The property is unlocked just long enough to write the router name and then locked again,
      // so it stays read-only to management clients.
      prop.setReadOnly(false);
      prop.setValue(connection.getRouterName());
      prop.setReadOnly(true);
  
      prop = connectionEntity.getProperty("connecttime");
      prop.setValue(new Date().toString());
      prop.setReadOnly(true);
  
      usageList.addEntity(connectionEntity);
    }
    // Fired after the connections lock is released, so listeners do not run while holding it.
    fireConnectionEvent("connectionAdded",new ConnectionEvent(this,connection));
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"addConnection, end: "+connection);
  }

  /**
   * Returns a routing connection by router name.
   * 
   * @param routerName router name
   * @return connection
   */
  RoutingConnection getConnection(String routerName)
  {
    Object obj = null;
    synchronized(connections)
    {
      obj = connByName.get(routerName);
    }
    return (RoutingConnection)obj;
  }

  /**
   * Return all routing connections.
   * 
   * @return Routing connections
   */
  RoutingConnection[] getConnections()
  {
    RoutingConnection[] array = null;
    synchronized(connections)
    {
      // Returns a copy, so callers can loop over it without the lock while connections are added
      // or removed.
      array = new RoutingConnection[connections.size()];
      for (int i=0;i<array.length;i++)
        array[i] = (RoutingConnection)connections.get(i);
    }
    return array;
  }

  /**
   * Removes a routing connection from this manager.
   * 
   * @param connection Routing connection
   */
  void removeConnection(RoutingConnection connection)
  {
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"removeConnection, begin: "+connection);
    synchronized(connections)
    {
      // The usage entity is found by its dynamic object, the connection set at entity creation.
      usageList.removeDynamicEntity(connection);
      connections.remove(connection);
      connByName.remove(connection.getRouterName());
    }
    // Closing and event firing happen outside the connections lock.
    if (!connection.isClosed())
      connection.close();
    fireConnectionEvent("connectionRemoved",new ConnectionEvent(this,connection));
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"removeConnection, end: "+connection);
  }

  /**
   * Removes all routing connections from this manager.
   */
  void removeAllConnections()
  {
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"removeAllConnections, begin");
    synchronized(connections)
    {
      // Each open connection is closed while the lock is held. Unlike removeConnection, no
      // connectionRemoved events are fired here.
      for (int i=0;i<connections.size();i++)
      {
        RoutingConnection conn = (RoutingConnection)connections.get(i);
        if (conn != null && !conn.isClosed())
          conn.close();
      }
      connections.clear();
      connByName.clear();
    }
    // Under the listeners lock, as a connection event may be fired from a pool thread meanwhile.
    synchronized(listeners)
    {
      listeners.clear();
    }
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"removeAllConnections, end");
  }

  /**
   * Add a listener for Connection Events.
   * 
   * @param l Listener
   */
  void addConnectionListener(ConnectionListener l)
  {
    synchronized(listeners)
    {
      listeners.add(l);
    }
  }

  /**
   * Remove a listener for Connection Events.
   * 
   * @param l Listener
   */
  void removeConnectionListener(ConnectionListener l)
  {
    synchronized(listeners)
    {
      listeners.remove(l);
    }
  }

  /**
   * The listener method is chosen by name, and a name other than the two checked calls no
   * listener. Listeners run while the listeners lock is held.
   */
  private void fireConnectionEvent(String methodName, ConnectionEvent event)
  {
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"fireConnectionEvent, begin: "+methodName);
    synchronized(listeners)
    {
      for (int i=0;i<listeners.size();i++)
      {
        ConnectionListener l = (ConnectionListener)listeners.get(i);
        if (methodName.equals("connectionAdded"))
          l.connectionAdded(event);
        else
        if (methodName.equals("connectionRemoved"))
          l.connectionRemoved(event);
      }
    }
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"fireConnectionEvent, end: "+methodName);
  }

  /**
   * Disconnect a routing connection. The connection is closed and removed
   * from the internal structures.
   * 
   * @param connection Routing connection
   */
  public void disconnect(RoutingConnection connection)
  {
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"disconnect, begin: "+connection);
    // An already closed connection dispatches no task, so repeated disconnect calls on a closed
    // connection do nothing.
    if (!connection.isClosed())
      myTP.dispatchTask(new Disconnector(connection));
    if (traceSpace.enabled) traceSpace.trace("sys$routing",tracePrefix+"disconnect, end: "+connection);
  }



  /**
   * Pool task that performs the removal off the caller's thread, and checks the closed state again
   * when it runs because the connection may close meanwhile.
   */
  private class Disconnector implements AsyncTask
  {
    RoutingConnection connection = null;

    Disconnector(RoutingConnection connection)
    {
      this.connection = connection;
    }

    public boolean isValid()
    {
      // Lets the pool skip the task when the connection has closed before it was run.
      return !connection.isClosed();
    }

    public boolean isLongRunner()
    {
      return false;
    }

    public String getDispatchToken()
    {
      // The same string as the pool name looked up in the constructor.
      return "sys$routing/connection/mgr";
    }

    public String getDescription()
    {
      return "sys$routing/RoutingConnectionManager/Disconnector for Connection: "+connection;
    }

    public void stop()
    {
    }

    public void run()
    {
      if (!connection.isClosed())
        removeConnection(connection);
    }
  }

}
