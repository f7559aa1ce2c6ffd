package com.cyvalio.mgmt;

import java.util.Map;

/**
 * The configurations of one router, as an entity named after the router.
 */
public class RouterConfigInstance extends Entity
{
  public RouterConfigInstance(String routerName)
  {
    super(routerName, routerName, "Router "+routerName, null);
  }

  /**
   * @return the map of configurations by name; getEntity(name) searches this map
   */
  public Map getConfigurations()
  {
    return entities;
  }
}
