/*
 * Stand-in for the router's start: an embedded ActiveMQ broker takes the place of the router's
 * messaging side. It starts the broker on localhost, then the Swiftlets (trace, threadpool, timer,
 * topic manager, routing) through the SwiftletManager, then the management responder.
 * Settings (system properties): cyvalio.router.name (router1), cyvalio.router.port (4001),
 * cyvalio.routing.port (4002).
 */
package com.cyvalio.router;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.router.swiftlets.routing.RoutingSwiftletImpl;
import com.cyvalio.router.swiftlets.threadpool.ThreadpoolSwiftletImpl;
import com.cyvalio.router.swiftlets.timer.TimerSwiftletImpl;
import com.cyvalio.router.swiftlets.topic.TopicManagerImpl;
import com.cyvalio.swiftlet.Swiftlet;
import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.trace.TraceSwiftlet;

import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;

public class Router
{
  BrokerService broker = null;
  ManagementResponder responder = null;

  public void start() throws Exception
  {
    String name = System.getProperty("cyvalio.router.name", "router1");
    broker = new BrokerService();
    broker.setBrokerName(name);
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.setUseShutdownHook(false);
    broker.setPlugins(new BrokerPlugin[] {new DurableSubscriberPlugin()});
    broker.addConnector("tcp://localhost:"+Integer.getInteger("cyvalio.router.port", 4001));
    broker.start();
    broker.waitUntilStarted();

    SwiftletManager manager = SwiftletManager.getInstance();
    manager.setRouterName(name);
    Swiftlet[] swiftlets = {new TraceSwiftlet(), new ThreadpoolSwiftletImpl(), new TimerSwiftletImpl(), new TopicManagerImpl(), new RoutingSwiftletImpl()};
    for (int i = 0; i < swiftlets.length; i++)
    {
      Configuration config = swiftlets[i].getConfigurationTemplate();
      if (config.getName().equals("sys$routing"))
        config.getProperty("port").setValue(Integer.getInteger("cyvalio.routing.port", 4002));
      manager.startSwiftlet(swiftlets[i], config);
    }
    responder = new ManagementResponder(broker.getVmConnectorURI().toString(), name, manager.getConfigurations());
  }

  public void stop() throws Exception
  {
    responder.close();
    SwiftletManager.getInstance().shutdown();
    broker.stop();
    broker.waitUntilStopped();
  }

  public static void main(String[] args) throws Exception
  {
    if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null)
      System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
    final Router router = new Router();
    router.start();
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try
      {
        router.stop();
        System.out.println("Router stopped.");
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }));
    System.out.println("Router '"+SwiftletManager.getInstance().getRouterName()+"' is running. Ctrl-C stops it.");
    // The broker's threads are daemons: the main thread keeps the router alive until it is stopped.
    Thread.currentThread().join();
  }
}
