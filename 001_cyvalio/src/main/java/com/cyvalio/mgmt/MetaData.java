package com.cyvalio.mgmt;

import java.io.Serializable;

/**
 * Describes a Swiftlet: who made it, its version, and the configuration and class it stands for.
 */
public class MetaData implements Serializable
{
  String displayName = null;
  String vendor = null;
  String version = null;
  String description = null;
  String name = null;
  String className = null;

  public MetaData(String displayName, String vendor, String version, String description)
  {
    this.displayName = displayName;
    this.vendor = vendor;
    this.version = version;
    this.description = description;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getClassName()
  {
    return className;
  }

  public void setClassName(String className)
  {
    this.className = className;
  }
}
