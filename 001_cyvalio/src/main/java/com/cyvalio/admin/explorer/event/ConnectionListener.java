/*
 * Callback for changes of the Explorer's connection; a null connection means closed.
 */
package com.cyvalio.admin.explorer.event;

import java.util.EventListener;

public interface ConnectionListener extends EventListener
{
  public void performConnectionAction(ConnectionEvent evt);
}
