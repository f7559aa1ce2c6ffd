package com.cyvalio.mgmt;

/**
 * The root entity of a Swiftlet's configuration, named after its MetaData.
 */
public class Configuration extends Entity
{
  MetaData metaData = null;

  public Configuration(MetaData meta)
  {
    super(meta.getName(), meta.displayName, meta.description, null);
    this.metaData = meta;
  }
}
