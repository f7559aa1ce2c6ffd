package com.cyvalio.swiftlet;

import com.cyvalio.mgmt.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the Swiftlets of the router, holds them by the names of their configurations and stops
 * them in reverse order.
 */
public class SwiftletManager
{
  private static SwiftletManager instance = null;

  String routerName = null;
  Map swiftlets = Collections.synchronizedMap(new LinkedHashMap());
  Map configurations = Collections.synchronizedMap(new LinkedHashMap());

  private SwiftletManager()
  {
  }

  public static synchronized SwiftletManager getInstance()
  {
    if (instance == null)
      instance = new SwiftletManager();
    return instance;
  }

  public String getRouterName()
  {
    return routerName;
  }

  public void setRouterName(String routerName)
  {
    this.routerName = routerName;
  }

  public Swiftlet getSwiftlet(String name)
  {
    return (Swiftlet)swiftlets.get(name);
  }

  /**
   * Starts a Swiftlet with a configuration made from its template and registers it under the
   * configuration's name.
   */
  public void startSwiftlet(Swiftlet swiftlet, Configuration config) throws SwiftletException
  {
    swiftlets.put(config.getName(), swiftlet);
    configurations.put(config.getName(), config);
    try
    {
      swiftlet.startup(config);
    } catch (SwiftletException e)
    {
      swiftlets.remove(config.getName());
      configurations.remove(config.getName());
      throw e;
    }
  }

  /**
   * @return the configurations of the running Swiftlets, in start order
   */
  public List getConfigurations()
  {
    synchronized (configurations)
    {
      return new ArrayList(configurations.values());
    }
  }

  /**
   * Stops all Swiftlets, the last started first.
   */
  public void shutdown()
  {
    List names;
    synchronized (swiftlets)
    {
      names = new ArrayList(swiftlets.keySet());
    }
    for (int i = names.size() - 1; i >= 0; i--)
    {
      Swiftlet swiftlet = (Swiftlet)swiftlets.remove(names.get(i));
      configurations.remove(names.get(i));
      try
      {
        swiftlet.shutdown();
      } catch (SwiftletException e)
      {
        System.err.println("Shutdown of "+names.get(i)+" failed: "+e.getMessage());
      }
    }
  }
}
