/*
 * Callbacks for a routing connection being added or removed.
 */
package com.cyvalio.router.swiftlets.routing.event;

import java.util.EventListener;

public interface ConnectionListener extends EventListener
{
  public void connectionAdded(ConnectionEvent evt);

  public void connectionRemoved(ConnectionEvent evt);
}
