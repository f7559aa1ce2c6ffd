package com.cyvalio.admin.protocol;

import java.io.Serializable;

/**
 * A change of a router's management model, sent to the Explorers: 0 add entity, 1 remove entity,
 * 2 property value, 3 add configuration, 4 remove configuration.
 */
public class MgmtUpdate implements Serializable
{
  int type = 0;
  String[] treePath = null;
  String name = null;
  Object value = null;

  /**
   * @param treePath names from the configuration down to the entity that changed
   * @param name name of the entity, property or configuration
   * @param value the property value or the configuration, else null
   */
  public MgmtUpdate(int type, String[] treePath, String name, Object value)
  {
    this.type = type;
    this.treePath = treePath;
    this.name = name;
    this.value = value;
  }

  public int getType()
  {
    return type;
  }

  public String[] getTreePath()
  {
    return treePath;
  }

  public String getName()
  {
    return name;
  }

  public Object getValue()
  {
    return value;
  }
}
