package com.cyvalio.swiftlet;

import com.cyvalio.mgmt.Configuration;

/**
 * A part of the router, started and stopped by the SwiftletManager.
 */
public abstract class Swiftlet
{
  public abstract Configuration getConfigurationTemplate();

  protected abstract void startup(Configuration config) throws SwiftletException;

  protected abstract void shutdown() throws SwiftletException;
}
