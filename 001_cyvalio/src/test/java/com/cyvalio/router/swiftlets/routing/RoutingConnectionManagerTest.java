/*
 * Checks RoutingConnectionManager on the usage list of a RoutingSwiftletImpl configuration
 * template, with trace and threadpool started first on the SwiftletManager singleton and shut down
 * after the test. A listener records each add and remove as "+name" and "-name" in one string, so
 * both the events and their order can be asserted.
 */
package com.cyvalio.router.swiftlets.routing;

import static org.junit.Assert.*;

import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.router.swiftlets.routing.event.ConnectionEvent;
import com.cyvalio.router.swiftlets.routing.event.ConnectionListener;
import com.cyvalio.router.swiftlets.threadpool.ThreadpoolSwiftletImpl;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;

public class RoutingConnectionManagerTest
{
  SwiftletManager mgr = SwiftletManager.getInstance();

  @After
  public void stop()
  {
    mgr.shutdown();
  }

  /**
   * Fails unless registerRouterName throws; any Exception counts as a refusal.
   */
  static void rejected(RoutingConnectionManager manager, String name)
  {
    try
    {
      manager.registerRouterName(name);
      fail(name + " accepted");
    } catch (Exception expected)
    {
    }
  }

  @Test
  public void registersAddsAndRemovesConnections() throws Exception
  {
    mgr.setRouterName("router1");
    TraceSwiftlet trace = new TraceSwiftlet();
    mgr.startSwiftlet(trace, trace.getConfigurationTemplate());
    ThreadpoolSwiftletImpl tp = new ThreadpoolSwiftletImpl();
    mgr.startSwiftlet(tp, tp.getConfigurationTemplate());
    EntityList usage = (EntityList)new RoutingSwiftletImpl().getConfigurationTemplate().getEntity("usage");
    RoutingConnectionManager manager = new RoutingConnectionManager(usage);
    StringBuilder events = new StringBuilder();
    manager.addConnectionListener(new ConnectionListener() {
      public void connectionAdded(ConnectionEvent evt) { events.append("+" + evt.getConnection()); }
      public void connectionRemoved(ConnectionEvent evt) { events.append("-" + evt.getConnection()); }
    });
    // The local router's own name must be refused, and so must a name that is already registered.
    rejected(manager, "router1");
    manager.registerRouterName("router2");
    rejected(manager, "router2");
    // An unconnected Socket is enough here, since the test only checks that it gets closed.
    RoutingConnection r2 = new RoutingConnection(new Socket(), "router2");
    manager.addConnection(r2);
    Entity entity = usage.getEntity("router2");
    assertEquals("router2", entity.getProperty("routername").getValue());
    assertNotNull(entity.getProperty("connecttime").getValue());
    // The routername property must reject writes.
    try
    {
      entity.getProperty("routername").setValue("x");
      fail("routername is writable");
    } catch (Exception expected)
    {
    }
    assertSame(r2, manager.getConnection("router2"));

    manager.disconnect(r2);
    // The removal event may come from another thread, so this waits up to 50 × 20 ms = 1 s for the
    // "-" before asserting.
    for (int i = 0; i < 50 && events.indexOf("-") < 0; i++)
      Thread.sleep(20);
    assertNull(usage.getEntity("router2"));
    assertTrue(r2.isClosed());
    assertEquals("+router2-router2", events.toString());

    manager.registerRouterName("router3");
    RoutingConnection r3 = new RoutingConnection(new Socket(), "router3");
    manager.addConnection(r3);
    // Must close every connection and leave none registered.
    manager.removeAllConnections();
    assertTrue(r3.isClosed());
    assertEquals(0, manager.getConnections().length);
  }
}
